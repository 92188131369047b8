/*
 * Lets the user replace a video's soundtrack with an audio file picked from the device, then
 * preview and keep the result. The picker callback measures both files in whole seconds. An audio
 * file longer than the video is first trimmed by FFmpeg. The merge then copies the video stream
 * and re-encodes the audio as AAC. Each FFmpeg run happens on the IO dispatcher, and its result is
 * handled back on the main dispatcher. There a successful merge sets outputFile and reloads the
 * preview with it. The loading dialog is shown before the chain starts and dismissed where the
 * chain ends, and the next button only registers the merged file with the gallery.
 */
package com.ku.edit.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.GlideEngine
import com.base.lib_base.utils.ToastUtil
import com.google.android.exoplayer2.ui.PlayerView
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.R
import com.ku.edit.ext.SdkConfig
import com.ku.edit.tools.Constants
import com.ku.edit.tools.PopUpDialog
import com.ku.edit.tools.Tools
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.mobile.ffmpeg.FFmpeg
import com.video.player.player.VideoPlayer
import com.video.player.player.VideoPlayerOfExoPlayer
import com.video.process.VideoProcessorManager
import com.video.process.utils.LogUtils
import android.app.Dialog
import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoAudioFilterActivity : LibBaseActivity() {
    /** Path of the video to edit. */
    lateinit var videoPath: String
    /** Player used to preview the video. */
    lateinit var mVideoPlayer: VideoPlayer
    /**
     * Real path of the chosen audio; the next button refuses to save while it is blank.
     */
    private var audioPath: String = ""
    private var mSaveDir: String?= null
    /**
     * Path of the last successful merge, set only in compound and cleared on each new pick.
     */
    var outputFile = ""
    /**
     * Holds the MediaPlayer last used to read an audio length; getAudioDuration releases the
     * previous one before replacing it, and onDestroy releases the last one.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Progress dialog created in onBaseCreate; the picker callback shows it, so it must exist
     * before any pick.
     */
    lateinit var loadDialog: Dialog
    /**
     * Bitrate metadata as text; if extractMetadata returns null, toString turns it into the text
     * "null".
     */
    private var bitRate = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_audio_filter
    }

    companion object {
        /**
         * The screen requires the VIDEOPATH extra, because onBaseCreate reads it with a non-null
         * assertion.
         */
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoAudioFilterActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        videoPath = intent.getStringExtra("VIDEOPATH")!!
        mSaveDir = SdkConfig.getVideoDir(this).absolutePath
        VideoProcessorManager.getInstance().initContext(this)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        // The retriever reads only the local file's metadata and is released right after the
        // bitrate is read.
        mediaMetadataRetriever.setDataSource(videoPath)
        //码率
        bitRate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE).toString()
        mediaMetadataRetriever.release()

        loadDialog = PopUpDialog.btmWrapLog(mContext, R.layout.popup_load, Gravity.CENTER)
        // Outside touches cannot dismiss the dialog, so it stays up until the FFmpeg chain reports
        // back.
        loadDialog.setCanceledOnTouchOutside(false)

        val playerView = this.findViewById<PlayerView>(com.ku.edit.demo.R.id.player_view)
        // The preview first plays the original video; a successful compound reloads it with the
        // merged file.
        mVideoPlayer = VideoPlayerOfExoPlayer(playerView)
        mVideoPlayer.setupPlayer(
            this,
            videoPath
        )
        this.initClick()
    }

    private fun initClick() {
        findViewById<ImageView>(com.ku.edit.demo.R.id.backClick).setOnClickListener {
            finish()
        }

        findViewById<TextView>(com.ku.edit.demo.R.id.tv_video_music).setOnClickListener {
            selAudio()
        }
        findViewById<TextView>(com.ku.edit.demo.R.id.tv_next).setOnClickListener {
            // Saving needs a chosen audio track and its finished merge. It does no processing
            // itself: it only registers outputFile with the gallery and closes the screen.
            if (audioPath.isBlank() || outputFile.isBlank()) {
                ToastUtil.showShort(mContext,"请选择要替换的音频喔..")
                return@setOnClickListener
            }
            // The toast and finish run on the main dispatcher, which is the UI thread.
            lifecycleScope.launch(Dispatchers.Main) {
                Tools.refreshDcim(outputFile,this@VideoAudioFilterActivity)
                ToastUtil.showShort(mContext,"文件已保存至："+outputFile)
                finish()
            }
        }
    }
    /**
     *
     * 获取音频时长
     * @param audiopath
     */
    private fun getAudioDuration(audiopath:String): Int {
        // A freshly prepared player yields the length in milliseconds, truncated to seconds: 95800
        // gives 95. If setDataSource or prepare throws, the exception reaches the picker callback.
        val player = MediaPlayer()
        mediaPlayer?.release()
        mediaPlayer = player
        player.setDataSource(audiopath)
        player.prepare()
        return player.duration / 1000
    }

    /**
     * 将视频和音频合成
     */
    fun compound(localVideo:String,localAudio:String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // A millisecond timestamp gives each merge its own file under Constants.outPutPath.
            val target = Constants.outPutPath+"/"+System.currentTimeMillis()+".mp4"
            // Takes the first video stream of the first input unchanged and the first audio stream
            // of the second input as AAC. Mapping only these two streams drops the video's own
            // audio track.
            val rc = FFmpeg.execute(
                arrayOf(
                    "-i", localVideo,
                    "-i", localAudio,
                    "-c:v", "copy",
                    "-c:a", "aac",
                    "-strict", "experimental",
                    "-map", "0:v:0",
                    "-map", "1:a:0",
                    target
                )
            )
            // Result handling returns to the main dispatcher because it touches the dialog, the
            // player and toasts.
            lifecycleScope.launch(Dispatchers.Main) {
                loadDialog.cancel()
                // 0: success, 255: cancelled
                when (rc) {
                    0 -> {
                        // Only a finished merge can be saved. The current player is released
                        // before the preview is rebuilt from the merged file.
                        outputFile = target
                        mVideoPlayer.releasePlayer()
                        mVideoPlayer.setupPlayer(
                            mContext,
                            outputFile
                        )
                    }
                    255 -> {
                        ToastUtil.showShort(mContext,"已取消..")
                    }
                    else -> {
                        ToastUtil.showShort(mContext,"处理失败，请稍后再试..")
                        Log.e("mobile-ffmpeg", String.format("Async command execution failed with returnCode=%d.", rc))
                    }
                }
                loadDialog.cancel()
            }
        }
    }

    /**
     *
     * 剪切音频
     * @param srcFile
     * @param duration
     */
    fun cutAudio(srcFile:String,duration:Int){
        LogUtils.e("srcFile======="+srcFile)
        // The trimmed copy is written as a new timestamped .mp3 under Constants.musicPath, so the
        // picked file itself is left unchanged.
        val dstFile = Constants.musicPath + "/" + System.currentTimeMillis() + ".mp3"
        LogUtils.e("srcFile======="+dstFile)
        lifecycleScope.launch(Dispatchers.IO) {
            // Keeps the first duration seconds from the start: with a 30 s video and a 95 s track,
            // this gives a 30 s clip.
            val cut = FFmpeg.execute(
                arrayOf(
                    "-i", srcFile,
                    "-ss", "0",
                    "-t", duration.toString(),
                    dstFile
                )
            )
            lifecycleScope.launch(Dispatchers.Main) {
                // 0: success, 255: cancelled. The dialog stays up through the merge that follows.
                when (cut) {
                    0 -> {
                        // Hands the trimmed clip to the merge, which dismisses the dialog when it
                        // finishes.
                        compound(videoPath,dstFile)
                    }
                    255 -> {
                        ToastUtil.showShort(mContext,"处理失败，请稍后再试..")
                    }
                    else -> {
                        ToastUtil.showShort(mContext,"处理失败，请检查音频文件名是否包含特殊字符或空格")
                    }
                }
                if (cut != 0) loadDialog.cancel()
            }
        }
    }

    /**
     *
     *获取视频时长
     * @param filePath
     * @return
     */
    fun getVideoDuration(filePath: String): Int {
        // Any exception returns 0, and that includes a missing duration key, since the non-null
        // assertion turns it into an exception.
        try {
            val mmr = MediaMetadataRetriever()
            mmr.setDataSource(filePath) // filePath 本地视频的路径
            // 时长(毫秒)
            val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)!!.toInt()
            mmr.release()
            // Milliseconds are truncated to whole seconds: 30500 gives 30.
            return duration / 1000

        } catch (e: Exception) {
            e.printStackTrace()
            return 0
        }
    }

    /** 选择音频 */
    private fun selAudio() {
        // The audio-only gallery allows exactly one item, with direct return in single mode.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofAudio())
            .imageEngine(GlideEngine.createGlideEngine())
            .theme(R.style.picture_default_style)
            .isWeChatStyle(true)// 是否WeChat微信风格
            .maxSelectNum(1)// 最多选择张数
            .minSelectNum(1)// 最少张数
            .imageSpanCount(4)// 每行显示多少张图片
            .isReturnEmpty(false)// 没有选择图片时是否点击确定
            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)// 横屏 OR 竖屏
            .selectionMode(PictureConfig.SINGLE)// 单选 or 多选
            .isSingleDirectReturn(true)// 单选情况下是否直接返回
            .isCamera(false)// 是否显示拍照按钮
            .isZoomAnim(true)// 图片列表点击 缩放效果
            .isEnableCrop(false)// 是否裁剪
            .isCompress(true)// 是否压缩
            .synOrAsy(true)//同步true或异步false 压缩
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
            .circleDimmedLayer(false)// 是否圆形裁剪
            .cutOutQuality(50)// 裁剪输出质量
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {

                    // Loops over the result, though the one-item limit keeps it to a single entry;
                    // each non-blank realPath starts a merge.
                    for ( i in result){
                        audioPath = i.realPath
                        if (!audioPath.isBlank()){
                            // Clearing outputFile first stops the next button from saving an
                            // earlier merge while this one runs.
                            outputFile = ""
                            loadDialog.show()

                            val videoDuration = getVideoDuration(videoPath)
                            val audioDuration = getAudioDuration(audioPath)
                            LogUtils.e("videoDuration====="+videoDuration)
                            LogUtils.e("audioDuration====="+audioDuration)
                            // Only audio longer than the video is trimmed. For example, with a 30
                            // s video a 95 s track calls cutAudio(path, 30), while a 20 s or 30 s
                            // track goes straight to compound.
                            if (videoDuration < audioDuration){
                                cutAudio(audioPath,videoDuration)
                            }else{
                                compound(videoPath,audioPath)
                            }

                        }
                    }

                }

                override fun onCancel() {
                    // Cancelling leaves audioPath and outputFile at their earlier values.
                    ToastUtil.showShort(mContext,"请选择文件")
                }})
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses whenever the screen leaves the foreground.
        mVideoPlayer.pausePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoPlayer.pausePlayer()
        // Frees the preview player and then the MediaPlayer kept from the last duration read.
        mVideoPlayer.releasePlayer()
        mediaPlayer?.release()
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back from the stopped state sets the player up again with the original videoPath,
        // not outputFile.
        mVideoPlayer.setupPlayer(this@VideoAudioFilterActivity, videoPath)
    }



}
