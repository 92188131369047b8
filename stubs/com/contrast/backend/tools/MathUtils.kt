// Part of the stand-in for the app's own server client (not served by any registry).
package com.contrast.backend.tools

import android.content.Context
import android.provider.Settings

object MathUtils {
    /** The device id (ANDROID_ID) that orders are made for. */
    @JvmStatic
    fun getBlueId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
