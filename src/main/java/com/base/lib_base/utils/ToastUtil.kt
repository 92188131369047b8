/*
 * Shows short toasts from any thread by posting to the main looper.
 */
package com.base.lib_base.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtil {
    /** Posted to the main thread, so callers on a background thread may use it too. */
    fun showShort(context: Context?, text: String?) {
        // The application context outlives the caller, so a toast posted after an activity
        // finishes still has a valid context.
        val appContext = context!!.applicationContext
        Handler(Looper.getMainLooper()).post { Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show() }
    }
}
