/*
 * Plays a video passed in by path and, on request, extracts its audio to an MP3 file with FFmpeg.
 * The companion starter stores the path under the "VIDEOPATH" extra, which onBaseCreate reads to
 * set up the player and later passes to the FFmpeg command. Extraction runs on the IO dispatcher
 * while a loading dialog is shown, then switches to the main thread to close the dialog and report
 * the result. Success also closes the screen. The player is paused in onPause and released in
 * onDestroy.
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

/**
 * description：提取音频文件
 */
class VideoExtractActivity : LibBaseActivity() {

    private var mVideoPlayer: VideoPlayer? = null
    var mMediaPath: String? = null//视频路径
    var loadDialog: Dialog? = null

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        mMediaPath = intent.getStringExtra("VIDEOPATH")
        // onPause and onDestroy unwrap this player with !!, so they rely on this line having run.
        mVideoPlayer = VideoPlayerOfExoPlayer(findViewById<PlayerView>(R.id.playeView)!!)
        mVideoPlayer!!.setupPlayer(this, mMediaPath!!)

        // The dialog stays up for the whole extraction, and touches outside it cannot close it, so
        // only the result handler below closes it.
        loadDialog = PopUpDialog.btmWrapLog(mContext, com.ku.edit.R.layout.popup_load, Gravity.CENTER)
        loadDialog!!.setCanceledOnTouchOutside(false)

        findViewById<TextView>(R.id.extractClick).setOnClickListener {
            loadDialog!!.show()
            lifecycleScope.launch(Dispatchers.IO) {

                // Naming the file by the current millisecond means each run normally writes a new
                // file instead of overwriting an earlier one.
                val fos = File(Constants.musicPath + "/" +  System.currentTimeMillis() + ".mp3")
                // "-map a" keeps only audio streams and "-q:a 0" asks for the highest variable
                // audio quality. The .mp3 extension sets the output format.
                val cmd = arrayOf("-i", mMediaPath!!, "-q:a", "0", "-map", "a", fos.absolutePath)
                val rc = FFmpeg.execute(cmd)

                // Dismissing the dialog, showing toasts and calling finish are UI work, so the
                // result is handed back to the main thread.
                lifecycleScope.launch(Dispatchers.Main) {
                    // 0 = success, 255 = cancelled
                    if (rc == 0) {
                        loadDialog!!.cancel()
                        ToastUtil.showShort(mContext, "文件已保存至Music文件夹..")
                        finish()
                    } else if (rc == 255) {
                        ToastUtil.showShort(mContext, "已取消..")
                        loadDialog!!.cancel()
                    } else {
                        loadDialog!!.cancel()
                        ToastUtil.showShort(mContext, "处理失败，请稍后再试..")
                        Log.e("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", rc))
                    }

                }
            }
        }

        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    override fun onPause() {
        super.onPause()
        mVideoPlayer!!.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer!!.releasePlayer()
    }

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.activity_video_extract
    }

    companion object {
        /**
         * onBaseCreate unwraps the extra with !!, so callers must pass a real path.
         */
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoExtractActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }
}
