/*
 * Filter screen: maps the checked radio button to an ffmpeg video filter string and passes it as
 * -vf, so VideoEditActivity re-encodes the whole video with it.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.widget.RadioGroup
import com.base.lib_base.utils.ToastUtil
import com.ku.edit.demo.R

/** 滤镜: writes the whole video through the chosen colour filter. */
class VideoFilterActivity : VideoEditActivity() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.activity_video_filter

    override fun editArgs(): Array<String>? {
        // checkedRadioButtonId is -1 when nothing is checked, which falls to the else branch.
        val filter = when (findViewById<RadioGroup>(R.id.filterGroup).checkedRadioButtonId) {
            R.id.grayRb -> "hue=s=0"
            R.id.sepiaRb -> "colorchannelmixer=.393:.769:.189:0:.349:.686:.168:0:.272:.534:.131"
            R.id.negateRb -> "negate"
            else -> {
                ToastUtil.showShort(mContext, "请选择滤镜")
                // This return leaves editArgs itself, not just the when, so no option array is
                // built.
                return null
            }
        }
        return arrayOf("-vf", filter)
    }

    companion object {
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoFilterActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }
}
