/*
 * Builds KuEdit folders under the shared DCIM and Music directories; each read calls mkdirs, which
 * does nothing when the folder already exists.
 */
package com.ku.edit.tools

import android.os.Environment
import java.io.File

/** Output folders; each is created when read, since ffmpeg does not create folders. */
object Constants {
    val outPutPath: String
        get() = folder(Environment.DIRECTORY_DCIM)

    val musicPath: String
        get() = folder(Environment.DIRECTORY_MUSIC)

    private fun folder(type: String): String {
        val dir = File(Environment.getExternalStoragePublicDirectory(type), "KuEdit")
        dir.mkdirs()
        return dir.absolutePath
    }
}
