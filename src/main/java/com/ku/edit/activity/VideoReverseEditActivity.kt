/*
 * Plays the video from the VIDEOPATH extra and, on a tap, runs FFmpeg to reverse both its picture
 * and its sound into a new file under Constants.outPutPath. onBaseCreate sets up the
 * ExoPlayer-backed preview and a loading dialog that cannot be dismissed by touching outside it.
 * It then wires the reverse and back buttons. The blocking FFmpeg call runs on the IO dispatcher,
 * and its exit code is turned into a toast on the main dispatcher after the dialog is cancelled.
 * onPause and onDestroy pause and release the preview.
 */
package com.ku.edit.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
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
import com.video.process.utils.LogUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoReverseEditActivity : LibBaseActivity() {
    private lateinit var mVideoPlayer: VideoPlayer
    lateinit var mMediaPath: String
    // 加载框
    lateinit var loadDialog: Dialog

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.activity_video_reverse
    }

    companion object {
        /**
         * The path must be passed under the VIDEOPATH key, because onBaseCreate reads it with !!
         * and throws if it is absent.
         */
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoReverseEditActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        mMediaPath = intent.getStringExtra("VIDEOPATH")!!
        //实例化VideoPlayer
        mVideoPlayer = VideoPlayerOfExoPlayer(findViewById<PlayerView>(R.id.playerView))
        mVideoPlayer.setupPlayer(this, mMediaPath)

        loadDialog = PopUpDialog.btmWrapLog(mContext, com.ku.edit.R.layout.popup_load, Gravity.CENTER)
        // Touching outside the dialog does not close it, so it stays up until one of the result
        // branches cancels it.
        loadDialog.setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.reverseClick).setOnClickListener {
            // The target path is built and logged on the main thread before the coroutine starts,
            // so the log shows where output was meant to go even if FFmpeg fails. The file name is
            // the current time in milliseconds.
            val file = Constants.outPutPath + "/" + System.currentTimeMillis() + ".mp4"
            LogUtils.e("outPutPath====" + file)
            loadDialog.show()
            lifecycleScope.launch(Dispatchers.IO) {
                // 视频和音频同时倒放
                val mCmd =
                    arrayOf("-i", mMediaPath, "-vf", "reverse", "-af", "areverse", "-preset", "superfast", file)
                // This call blocks until FFmpeg finishes and returns its exit code, so it is kept
                // off the main thread.
                val rc = FFmpeg.execute(mCmd)
                // 使用主调度器
                lifecycleScope.launch(Dispatchers.Main) {
                    // Exit code 0 counts as success and 255 as cancelled; every other code is a
                    // failure and its number is written to the error log.
                    when (rc) {
                        0 -> {
                            loadDialog.cancel()
                            ToastUtil.showShort(mContext, "文件已保存至相册..")
                        }
                        255 -> {
                            ToastUtil.showShort(mContext, "已取消..")
                            loadDialog.cancel()
                        }
                        else -> {
                            loadDialog.cancel()
                            ToastUtil.showShort(mContext, "处理失败，请稍后再试..")
                            Log.e(
                                "mobile-ffmpeg",
                                String.format(
                                    "Async command execution failed with returnCode=%d.",
                                    rc
                                )
                            )
                        }
                    }
                }
            }
        }

        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // This stops the preview from playing while the screen is not in the foreground; the
        // player itself is only freed in onDestroy.
        mVideoPlayer.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer.releasePlayer()
    }
}
