/*
 * Empties the app's cache dir, and a null context throws; listFiles returning null leaves
 * everything as it is.
 */
package com.base.lib_base.utils

import android.content.Context

object CacheUtils {
    /** Deletes everything under the app's cache dir, keeping the dir itself. */
    fun cleanInternalCache(context: Context?) {
        context!!.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }
}
