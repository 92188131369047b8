// Device stand-in for the small-video camera library's JCameraView (not served by any registry; no
// camera here): its capture button hands on a solid frame, its record button a short test-pattern
// clip made with FFmpeg, its return button onReturn. The buttons work only while resumed.
package org.jun1or.smallvideo

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.mobile.ffmpeg.FFmpeg
import org.jun1or.smallvideo.listener.JCameraListener
import java.io.File

class JCameraView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val captureButton = Button(context).apply { text = "拍照" }
    private val recordButton = Button(context).apply { text = "录像" }
    private val returnButton = Button(context).apply { text = "返回" }
    private var saveVideoPath = context.cacheDir.absolutePath
    private var mediaQuality = 1600000
    private var listener: JCameraListener? = null

    init {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        setBackgroundColor(Color.DKGRAY)
        listOf(captureButton, recordButton, returnButton).forEach { addView(it) }
        // Hands on a solid gray bitmap of the view's size, at least 1x1, where the library's view
        // would take a camera photo.
        captureButton.setOnClickListener { listener?.captureSuccess(frame()) }
        recordButton.setOnClickListener { record() }
        returnButton.setOnClickListener { listener?.onReturn() }
    }

    fun setSaveVideoPath(path: String) {
        saveVideoPath = path
    }

    /** 257 capture only, 258 record only, 259 both. */
    fun setFeatures(state: Int) {
        captureButton.visibility = if (state and 1 != 0) VISIBLE else GONE
        recordButton.visibility = if (state and 2 != 0) VISIBLE else GONE
    }

    fun setMediaQuality(quality: Int) {
        mediaQuality = quality
    }

    fun setJCameraLisenter(listener: JCameraListener) {
        this.listener = listener
    }

    fun onResume() = setButtonsEnabled(true)

    fun onPause() = setButtonsEnabled(false)

    private fun setButtonsEnabled(enabled: Boolean) {
        listOf(captureButton, recordButton).forEach { it.isEnabled = enabled }
    }

    private fun frame(): Bitmap =
        Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            .apply { eraseColor(Color.GRAY) }

    /**
     * Uses no camera: ffmpeg writes a one-second test pattern at the mediaQuality bitrate, and
     * recordSuccess follows only on exit code 0.
     */
    private fun record() {
        val url = File(saveVideoPath, "${System.currentTimeMillis()}.mp4").apply { parentFile!!.mkdirs() }.absolutePath
        Thread {
            val rc = FFmpeg.execute(arrayOf("-f", "lavfi", "-i", "testsrc=duration=1:size=320x240:rate=10",
                "-b:v", mediaQuality.toString(), url))
            Handler(Looper.getMainLooper()).post { if (rc == 0) listener?.recordSuccess(url, frame()) }
        }.start()
    }
}
