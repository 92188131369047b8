/*
 * Wraps MediaScannerConnection.scanFile for one path, with no MIME type and no completion
 * callback.
 */
package com.ku.edit.tools

import android.content.Context
import android.media.MediaScannerConnection

object Tools {
    /** Has the media scanner index the file, so the gallery shows it. */
    fun refreshDcim(path: String, activity: Context) {
        MediaScannerConnection.scanFile(activity, arrayOf(path), null, null)
    }
}
