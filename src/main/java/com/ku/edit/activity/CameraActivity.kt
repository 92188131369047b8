/*
 * Hosts a JCameraView that takes photos and records video, and closes itself once a result is
 * handled or the user backs out. onBaseCreate sets the view's save path, features and quality,
 * then installs a listener. A photo is saved under the current time in milliseconds as its name. A
 * video path is passed to Tools.refreshDcim. Each callback ends with finish(), and onResume and
 * onPause forward the activity lifecycle to the view.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView

import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R
import com.ku.edit.tools.SaveUtils
import com.ku.edit.tools.Tools

import java.io.File

import org.jun1or.smallvideo.JCameraView
import org.jun1or.smallvideo.listener.JCameraListener

class CameraActivity : LibBaseActivity() {

    companion object {

        /**
         * Launches with a plain intent that carries no extras, so the screen receives no input
         * from its caller.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CameraActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.act_camera_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()

        //设置视频保存路径
        findViewById<JCameraView>(R.id.jCameraView).setSaveVideoPath(cacheDir.toString() + File.separator + "JCamera")

        // 259: capture and record both enabled
        findViewById<JCameraView>(R.id.jCameraView).setFeatures(259)
        findViewById<JCameraView>(R.id.jCameraView).setMediaQuality(2400000)
        findViewById<JCameraView>(R.id.jCameraView).setJCameraLisenter(object : JCameraListener {
            override fun captureSuccess(bitmap: Bitmap) {
                SaveUtils.savePhotoToSDCard(mContext, bitmap, System.currentTimeMillis().toString())
                finish()
            }

            override fun recordSuccess(url: String, firstFrame: Bitmap) {
                Tools.refreshDcim(url, this@CameraActivity)
                ToastUtil.showShort(mContext, "已保存至相册..")
                finish()
            }

            override fun onReturn() {
                finish()
            }
        })

        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        // The view's own onResume and onPause run after the superclass calls, so the view's
        // lifecycle follows the activity's.
        findViewById<JCameraView>(R.id.jCameraView)!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<JCameraView>(R.id.jCameraView)!!.onPause()
    }
}
