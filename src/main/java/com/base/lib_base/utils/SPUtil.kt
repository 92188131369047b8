/*
 * Single string entries in private preferences files; getString returns null for a missing key,
 * the same state that save with a null value leaves.
 */
package com.base.lib_base.utils

import android.content.Context

/** Strings kept in the SharedPreferences file named by `file`. */
object SPUtil {
    fun getString(context: Context?, file: String, key: String): String? =
        context!!.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null)

    /** A null value removes the key. */
    fun save(context: Context?, file: String, key: String, value: String?) {
        val editor = context!!.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        if (value == null) editor.remove(key) else editor.putString(key, value)
        // apply updates memory at once and writes to disk later, so an immediate getString already
        // sees the new value.
        editor.apply()
    }
}
