/*
 * Clip screen: reads whole-second start and end values and turns them into ffmpeg -ss and -to
 * options, which VideoEditActivity places after the input file.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.widget.EditText
import com.base.lib_base.utils.ToastUtil
import com.ku.edit.demo.R

/** 剪辑: keeps the span from the start second to the end second. */
class VideoClipActivity : VideoEditActivity() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.activity_video_clip

    override fun editArgs(): Array<String>? {
        // toIntOrNull yields null for empty, decimal or non-numeric text, which the next check
        // reports as missing.
        val start = findViewById<EditText>(R.id.startEt).text.toString().toIntOrNull()
        val end = findViewById<EditText>(R.id.endEt).text.toString().toIntOrNull()
        if (start == null || end == null) {
            ToastUtil.showShort(mContext, "请输入开始和结束时间")
            return null
        }
        if (end <= start) {
            ToastUtil.showShort(mContext, "结束时间需晚于开始时间")
            return null
        }
        // For start 5 and end 12 this gives -ss 5 -to 12, keeping seconds 5 to 12 of the input.
        return arrayOf("-ss", start.toString(), "-to", end.toString())
    }

    companion object {
        fun startActivity(context: Context, path: String) {
            val intent = Intent(context, VideoClipActivity::class.java)
            intent.putExtra("VIDEOPATH", path)
            context.startActivity(intent)
        }
    }
}
