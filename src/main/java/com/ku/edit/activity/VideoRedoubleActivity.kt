/*
 * Lets the user preview a video and export a copy at a different speed with FFmpeg. startActivity
 * passes the source path under the VIDEOPATH extra, and onBaseCreate reads it to set up the
 * ExoPlayer preview and the controls. Moving the tick seek bar stores a filter fragment in
 * speedCommand. The export click builds an FFmpeg filter graph from it on an IO coroutine and
 * reports the return code on the main thread. The player is paused in onPause and released in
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
import com.video.process.utils.LogUtils
import com.warkiz.tickseekbar.OnSeekChangeListener
import com.warkiz.tickseekbar.SeekParams
import com.warkiz.tickseekbar.TickSeekBar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoRedoubleActivity : LibBaseActivity() {
    var mMediaPath: String? = null

    /**
     * Holds the rest of the setpts expression plus the audio chain. It stays empty until the seek
     * bar reaches a tick from 1 to 4, and an empty value blocks export.
     */
    var speedCommand =""

    private var mVideoPlayer: VideoPlayer? = null

    var loadDialog: Dialog? = null

    companion object {
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoRedoubleActivity::class.java)
            // This key must match the one read back in onBaseCreate.
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()

        mMediaPath = intent.getStringExtra("VIDEOPATH")
        val playerView: PlayerView = findViewById(R.id.playeView)
        mVideoPlayer = VideoPlayerOfExoPlayer(playerView)
        mVideoPlayer!!.setupPlayer(this, mMediaPath!!)

        loadDialog =  PopUpDialog.btmWrapLog(mContext, com.ku.edit.R.layout.popup_load, Gravity.CENTER)

        findViewById<TextView>(R.id.extractClick).setOnClickListener {
            loadDialog!!.show()
            // The dialog is already showing at this point, so it is cancelled again when no speed
            // has been chosen.
            if (speedCommand.isBlank()){
                loadDialog!!.cancel()
                ToastUtil.showShort(mContext,"请选择倍速")
                return@setOnClickListener
            }
            lifecycleScope.launch (Dispatchers.IO){
                // Naming the file by the current milliseconds gives each export its own file under
                // Constants.outPutPath.
                val target = Constants.outPutPath + "/" + System.currentTimeMillis() + ".mp4"
                // With tick 1 the graph reads [0:v]setpts=2.0*PTS[v];[0:a]atempo=0.5[a], and the
                // two -map options select the labelled [v] and [a] outputs.
                val rc = FFmpeg.execute(arrayOf("-i", mMediaPath!!, "-filter_complex", "[0:v]setpts=${speedCommand}", "-map", "[v]", "-map", "[a]", target))
                // Switches back to the main thread because the dialog and the toasts are UI calls.
                lifecycleScope.launch (Dispatchers.Main){
                    // 0 means success, 255 means the command was cancelled
                    if (rc == 0) {
                        loadDialog!!.cancel()
                        ToastUtil.showShort(mContext, "文件已保存至相册..")
                    } else if (rc == 255) {
                        ToastUtil.showShort(mContext,"已取消..")
                        loadDialog!!.cancel()
                    } else {
                        loadDialog!!.cancel()
                        ToastUtil.showShort(mContext, "处理失败，请稍后再试..")
                        Log.e("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", rc))
                    }
                }
            }

        }
        findViewById<ImageView>(R.id.backClick).setOnClickListener{
            finish()
        }

        val seekBar = findViewById<TickSeekBar>(R.id.seekBar)
        seekBar.setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams) {
                // Each tick pairs a video rate with the matching audio rate. For example, tick 3
                // divides timestamps by 1.5 and speeds audio up by 1.5. Any other progress value
                // leaves speedCommand unchanged.
                when(seekParams.progress){
                    1 ->{
                        speedCommand = "2.0*PTS[v];[0:a]atempo=0.5[a]"
                    }
                    2 ->{
                        speedCommand = "1.0*PTS[v];[0:a]atempo=1.0[a]"
                    }
                    3 ->{
                        speedCommand = "PTS/1.5[v];[0:a]atempo=1.5[a]"
                    }
                    4 ->{
                        // Quartering the timestamps plays video four times faster, and two
                        // atempo=2.0 stages multiply to the same 4x for audio.
                        speedCommand = "0.25*PTS[v];[0:a]atempo=2.0,atempo=2.0[a]"
                    }
                }
                LogUtils.e("========${seekParams.progress}")
            }

            override fun onStartTrackingTouch(seekBar: TickSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: TickSeekBar?) {
            }
        })
    }


    override fun onPause() {
        super.onPause()
        mVideoPlayer!!.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player that onBaseCreate created.
        mVideoPlayer!!.releasePlayer()
    }

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.activity_video_redouble
    }

}
