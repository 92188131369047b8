// Replacement for the video-process library's LogUtils (not served by any registry).
package com.video.process.utils

import android.util.Log

object LogUtils {
    @JvmStatic
    fun e(msg: String) {
        Log.e("VideoProcess", msg)
    }
}
