/*
 * Shared flow for the edit screens. onBaseCreate reads the path, sets up the player and the
 * loading dialog, and wires extractClick. A click asks the subclass's editArgs, shows the dialog,
 * runs ffmpeg on the IO dispatcher and reports the return code on the main thread. onPause pauses
 * the player and onDestroy releases it.
 */
package com.ku.edit.activity

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.ToastUtil
import com.google.android.exoplayer2.ui.PlayerView
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R
import com.ku.edit.tools.Constants
import com.ku.edit.tools.PopUpDialog
import com.mobile.ffmpeg.FFmpeg
import com.video.player.player.VideoPlayer
import com.video.player.player.VideoPlayerOfExoPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Base of the clip and filter screens: previews the "VIDEOPATH" video, and extractClick writes it
 * through ffmpeg, with the options that editArgs gives, into a new .mp4 in Constants.outPutPath.
 */
abstract class VideoEditActivity : LibBaseActivity() {
    private lateinit var mVideoPlayer: VideoPlayer
    lateinit var mMediaPath: String
    lateinit var loadDialog: Dialog

    /** The ffmpeg output options, or null after a toast when the user's choice is missing. */
    abstract fun editArgs(): Array<String>?

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        // The extra is required: starting without VIDEOPATH throws here, before any view is wired.
        mMediaPath = intent.getStringExtra("VIDEOPATH")!!
        mVideoPlayer = VideoPlayerOfExoPlayer(findViewById<PlayerView>(R.id.playeView))
        mVideoPlayer.setupPlayer(this, mMediaPath)

        loadDialog = PopUpDialog.btmWrapLog(mContext, com.ku.edit.R.layout.popup_load, Gravity.CENTER)
        // Touching outside cannot dismiss it, so the dialog stays up until ffmpeg returns.
        loadDialog.setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.extractClick).setOnClickListener {
            val args = editArgs() ?: return@setOnClickListener
            loadDialog.show()
            lifecycleScope.launch(Dispatchers.IO) {
                // Named by the current time in milliseconds, so each run writes a new file next to
                // earlier ones.
                val target = Constants.outPutPath + "/" + System.currentTimeMillis() + ".mp4"
                // Order matters to ffmpeg: the input, then output options, then the output path.
                // Because of this, the editArgs options apply to the output.
                val rc = FFmpeg.execute(arrayOf("-i", mMediaPath) + args + target)
                lifecycleScope.launch(Dispatchers.Main) {
                    loadDialog.cancel()
                    // 0 means success, 255 means the command was cancelled
                    when (rc) {
                        0 -> ToastUtil.showShort(mContext, "文件已保存至相册..")
                        255 -> ToastUtil.showShort(mContext, "已取消..")
                        else -> {
                            ToastUtil.showShort(mContext, "处理失败，请稍后再试..")
                            Log.e("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", rc))
                        }
                    }
                }
            }
        }
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    /**
     * Pausing when the screen leaves stops playback in the background; the player itself is kept
     * until onDestroy.
     */
    override fun onPause() {
        super.onPause()
        mVideoPlayer.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer.releasePlayer()
    }
}
