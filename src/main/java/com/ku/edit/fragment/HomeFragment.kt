/*
 * Shows the home screen's editing shortcuts: each one opens a picker for a single video and then
 * passes the chosen file's path to the matching editor activity. viewCreated gives every editing
 * button one of the request constants and calls selVideo with it. selVideo carries that constant
 * into the picker's result callback, where a when block maps it to an activity. The camera and VIP
 * buttons skip the picker. The camera button uses the same permission gate, and the VIP button
 * reads the stored pay status to choose between the payment screen and a toast.
 */
package com.ku.edit.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.GlideEngine
import com.base.lib_base.utils.SPUtil
import com.base.lib_base.utils.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.activity.CameraActivity
import com.ku.edit.activity.PayActivity
import com.ku.edit.activity.VideoAudioFilterActivity
import com.ku.edit.activity.VideoClipActivity
import com.ku.edit.activity.VideoExtractActivity
import com.ku.edit.activity.VideoFilterActivity
import com.ku.edit.activity.VideoRedoubleActivity
import com.ku.edit.activity.VideoReversalActivity
import com.ku.edit.activity.VideoReverseEditActivity
import com.ku.edit.demo.R
import com.ku.edit.tools.PermissionUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener

class HomeFragment : LibBaseFragment() {


    /**
     * These codes are never handed to the system as request codes. They only travel as selVideo's
     * type argument into the result callback's when, so each must be distinct and have its own
     * branch there. A code with no branch still opens the picker, but nothing starts after a video
     * is chosen.
     */
    private val REQUEST_PICK_CLIP_CODE = 1001
    private val REQUEST_PICK_EDIT_CODE = 1002
    private val REQUEST_PICK_AUDIO_CODE = 1003
    private val REQUEST_PICK_VIDEO_REVERSE = 1004
    private val REQUEST_PICK_VIDEO_EXTRACT = 1005
    private val REQUEST_PICK_VIDEO_REVERSAL = 1006
    private val REQUEST_PICK_VIDEO_REDOUBLE = 1007

    override fun getLayoutId(): Int = com.ku.edit.R.layout.frg_home_layout

    override fun viewCreated(rootView: View, savedInstanceState: Bundle?) {
        // Every view lookup below goes through it, the fragment's root view, so all listeners are
        // bound once per view creation.
        requireView().let {
            ImmersionBar.with(this).init()
            setStatusBar()
            //判断是否显示VIP
            val payStatus = SPUtil.getString(mContext, "pay_status", "pay_status_key")
            // A missing, blank or "0" pay status shows the VIP icon, and any other value hides it.
            // The click handler below uses the same test.
            if (payStatus.isNullOrBlank() || payStatus == "0"){
                it.findViewById<ImageView>(R.id.vipClick).visibility = View.VISIBLE
            }else{
                it.findViewById<ImageView>(R.id.vipClick).visibility = View.GONE
            }

            // Each editing button passes its own code. The three reverse-related entries are
            // looked up as LinearLayout, not ImageView, so the generic type must match the widget
            // in the layout or the cast fails.
            it.findViewById<ImageView>(R.id.cutClick).setOnClickListener {
                selVideo(REQUEST_PICK_CLIP_CODE)
            }

            it.findViewById<ImageView>(R.id.filterClick).setOnClickListener {
                selVideo(REQUEST_PICK_EDIT_CODE)
            }

            it.findViewById<ImageView>(R.id.audioClick).setOnClickListener {
                selVideo(REQUEST_PICK_AUDIO_CODE)
            }

            it.findViewById<ImageView>(R.id.extractClick).setOnClickListener {
                selVideo(REQUEST_PICK_VIDEO_EXTRACT)
            }

            it.findViewById<LinearLayout>(R.id.reverseClick).setOnClickListener {
                selVideo(REQUEST_PICK_VIDEO_REVERSE)
            }

            it.findViewById<LinearLayout>(R.id.revercalClick).setOnClickListener {
                selVideo(REQUEST_PICK_VIDEO_REVERSAL)
            }

            it.findViewById<LinearLayout>(R.id.revercalClick2).setOnClickListener {
                selVideo(REQUEST_PICK_VIDEO_REDOUBLE)
            }

            it.findViewById<ImageView>(R.id.cameraClick).setOnClickListener {
                // If judgePermission returns false, the tap ends here with nothing opened.
                // selVideo is guarded by the same call.
                if (PermissionUtils.judgePermission(mContext, this)){
                    CameraActivity.startActivity(mContext!!)
                }
            }

            // The pay status is read again on every tap instead of reusing the value from view
            // creation. A change saved after the view was built, such as a reset by logout, is
            // therefore honoured here.
            it.findViewById<ImageView>(R.id.vipClick).setOnClickListener {
                //判断是否显示VIP
                val payStatus1 = SPUtil.getString(mContext, "pay_status", "pay_status_key")
                if (payStatus1.isNullOrBlank() || payStatus1 == "0"){
                    PayActivity.startActivity(mContext!!)
                }else{
                    ToastUtil.showShort(mContext, "您已经是VIP，无需重复购买")
                }
            }
        }
    }

    /**
     * type is not used by the picker itself. It is captured by the anonymous listener and read
     * only when a result comes back. The builder limits the gallery to videos with the camera off,
     * single mode, and exactly one item, and a tap returns at once.
     */
    private fun selVideo(type:Int){
        if (PermissionUtils.judgePermission(mContext, this)){
            PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(GlideEngine.createGlideEngine())
                .theme(com.ku.edit.R.style.picture_default_style)
                .isWeChatStyle(true)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(false)
                .selectionMode(PictureConfig.SINGLE)
                .isSingleDirectReturn(true)
                .isCamera(false)
                .isZoomAnim(true)
                .isEnableCrop(true)
                .isCompress(true)
                .synOrAsy(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(true)
                .cutOutQuality(10)
                .minimumCompressSize(100)

                .forResult(object :OnResultCallbackListener<LocalMedia>{
                    // With maxSelectNum(1) and single mode, result holds at most one item, so the
                    // loop starts at most one activity. Each activity receives the item's realPath
                    // string.
                    override fun onResult(result: MutableList<LocalMedia>) {
                        for (item in result){
                            val path = item.realPath
                            // Worked case: tapping extractClick calls selVideo(1005). Once a clip
                            // is picked, the REQUEST_PICK_VIDEO_EXTRACT branch launches
                            // VideoExtractActivity with that clip's path.
                            when(type){
                                REQUEST_PICK_CLIP_CODE ->{
                                    VideoClipActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_EDIT_CODE ->{
                                    VideoFilterActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_AUDIO_CODE ->{
                                    VideoAudioFilterActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_VIDEO_EXTRACT ->{
                                    VideoExtractActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_VIDEO_REVERSE ->{
                                    VideoReverseEditActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_VIDEO_REVERSAL ->{
                                    VideoReversalActivity.startActivity(mContext!!, path)
                                }
                                REQUEST_PICK_VIDEO_REDOUBLE ->{
                                    VideoRedoubleActivity.startActivity(mContext!!, path)
                                }
                            }
                        }
                    }

                    // Closing the picker starts nothing and leaves the home screen as it was.
                    override fun onCancel() {}

                })
        }
    }

}
