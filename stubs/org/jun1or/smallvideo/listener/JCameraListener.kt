// Device stand-in for the small-video camera library's listener (not served by any registry).
package org.jun1or.smallvideo.listener

import android.graphics.Bitmap

interface JCameraListener {
    fun captureSuccess(bitmap: Bitmap)

    fun recordSuccess(url: String, firstFrame: Bitmap)

    fun onReturn()
}
