// Replacement for mobile-ffmpeg's FFmpeg class (not served by any registry): runs Debian's ffmpeg
// program with the given arguments and returns its exit code.
package com.mobile.ffmpeg

import android.util.Log
import java.io.File

object FFmpeg {
    /** Blocks until ffmpeg exits; 0 is success. Its input is closed and its output logged. */
    @JvmStatic
    fun execute(arguments: Array<String>): Int {
        val process = ProcessBuilder(listOf("ffmpeg") + arguments)
            .redirectInput(File("/dev/null"))
            .redirectErrorStream(true)
            .start()
        process.inputStream.bufferedReader().forEachLine { Log.i("mobile-ffmpeg", it) }
        return process.waitFor()
    }
}
