/*
 * Shows a feedback form plus two contact shortcuts. Submit reads the phone and content fields and
 * stops with a prompt at the first empty one. Otherwise it shows a success toast and closes. The
 * chat button copies a fixed ID and opens the app of a fixed package when isAppInstalled finds it.
 * The other button opens a chat URI with ACTION_VIEW.
 */
package com.ku.edit.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.ToastUtil
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R

import kotlin.jvm.JvmStatic

/**
 *反馈
 */
class FeedBackActivity : LibBaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, FeedBackActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.act_feedback_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEt)!!.text.toString()
            val content = findViewById<EditText>(R.id.contentEt)!!.text.toString()
            // Phone is checked first, so when both fields are empty only the phone prompt shows.
            // Text made only of spaces passes, since isEmpty checks length alone.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mContext, "请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(content)) {
                ToastUtil.showShort(mContext, "请输入您宝贵的意见")
                return@setOnClickListener
            }

            ToastUtil.showShort(mContext, "提交成功")
            finish()
        }

        findViewById<Button>(R.id.wxClick).setOnClickListener { copyContentToClipboard("demo_wechat_id") }
        findViewById<Button>(R.id.qqClick).setOnClickListener {
            // Sent with ACTION_VIEW, so whichever installed app handles this scheme receives the
            // uin and chat parameters.
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    /**
     * 复制内容到剪贴板
     * @param content
     */
    fun copyContentToClipboard(content: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        val clipData = ClipData.newPlainText("Label", content)
        //把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clipData)

        ToastUtil.showShort(this.mContext, "微信号已复制到剪切板")
        // The clipboard is set and the toast shown before the install check, so the ID stays
        // copied even when the app is missing.
        if (isAppInstalled(mContext, "com.tencent.mm")) {
            val camera = packageManager.getLaunchIntentForPackage("com.tencent.mm")
            startActivity(camera)
        } else {
            ToastUtil.showShort(this.mContext, "请先安装微信")
        }
    }

    /**
     * 判断app是否已安装
     * @param context
     * @param uri 包名，如 com.tencent.mm
     */
    fun isAppInstalled(context: Context, uri: String?): Boolean {
        val pm = context.packageManager
        var isInstalled = false

        try {
            // Only whether this call throws matters, since GET_ACTIVITIES just fills extra fields.
            // A missing package throws NameNotFoundException, which becomes false. A null name
            // fails at !! and is not caught.
            pm.getPackageInfo(uri!!, PackageManager.GET_ACTIVITIES)
            isInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
            isInstalled = false
        }

        return isInstalled
    }
}
