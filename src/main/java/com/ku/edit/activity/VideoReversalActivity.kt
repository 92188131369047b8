/*
 * Plays the video whose path arrives in the VIDEOPATH extra and, on a tap, runs an FFmpeg command
 * that mirrors the picture left to right into a new file. onBaseCreate reads the path, sets up the
 * ExoPlayer-backed preview and wires both buttons. The FFmpeg work runs on the IO dispatcher, and
 * its exit code is handled on the main dispatcher, which closes the loading dialog and shows a
 * toast. onPause pauses the preview and onDestroy releases it.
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

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoReversalActivity : LibBaseActivity() {
    private lateinit var mVideoPlayer: VideoPlayer
    lateinit var mMediaPath: String
    // 加载框
    lateinit var loadDialog: Dialog

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.activity_video_reversal
    }

    companion object {
        /**
         * Callers should start the screen through this helper so the path is stored under the
         * VIDEOPATH key that onBaseCreate reads; if that extra is missing, the !! there throws.
         */
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoReversalActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        mMediaPath = intent.getStringExtra("VIDEOPATH")!!
        //实例化VideoPlayer
        mVideoPlayer = VideoPlayerOfExoPlayer(findViewById<PlayerView>(R.id.playeView))
        mVideoPlayer.setupPlayer(this, mMediaPath)

        loadDialog = PopUpDialog.btmWrapLog(mContext, com.ku.edit.R.layout.popup_load, Gravity.CENTER)
        findViewById<TextView>(R.id.extractClick).setOnClickListener {
            loadDialog.show()
            lifecycleScope.launch(Dispatchers.IO) {
                // Each tap writes a new file named by the current time in milliseconds under
                // Constants.outPutPath, so earlier results are not overwritten.
                val file = File(Constants.outPutPath + "/" + System.currentTimeMillis() + ".mp4")
                // 水平镜像翻转
                val mCmd = arrayOf("-i", mMediaPath, "-b:v", "2048k", "-vf", "hflip", file.absolutePath)
                // FFmpeg.execute blocks until the command ends and returns its exit code, which is
                // why it runs on the IO dispatcher and not the main thread.
                val rc = FFmpeg.execute(mCmd)
                // The dialog and toast touch views, so the result is handled on the main
                // dispatcher, and every branch cancels the dialog.
                lifecycleScope.launch(Dispatchers.Main) {
                    // Exit code 0 is shown as success and 255 as cancelled; any other code is
                    // logged with its value and shown as a failure.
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
                            Log.e("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", rc))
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
        mVideoPlayer.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer.releasePlayer()
    }
}
