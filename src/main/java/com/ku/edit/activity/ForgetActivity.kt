/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits the phone, code and new password. Both requests are blocked with a toast unless the
 * consent value stored under "one"/"one_key" is set and not "0". The code request calls
 * ContrastBackend on the IO dispatcher and then posts message 1 to the handler. That message
 * starts a countdown on the code button. The reset request also runs on IO, then shows the reply
 * and closes the screen on the main dispatcher.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.base.lib_base.utils.ToastUtil
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.R
import com.luck.picture.lib.tools.ToastUtils
import kotlinx.android.synthetic.main.act_forget_layout.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ForgetActivity :LibBaseActivity(){
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        getCodeClick.setOnClickListener {
            val one_key = SPUtil.getString(mContext, "one", "one_key")
            // A null, blank or "0" value all count as refusal; any other stored value lets the
            // request go ahead.
            if(one_key.isNullOrBlank()||one_key=="0"){
                ToastUtil.showShort(mContext,"您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                getCode()
            }
        }
        backClick.setOnClickListener { finish() }
        pushClick.setOnClickListener {
            val one_key = SPUtil.getString(mContext, "one", "one_key")
            if(one_key.isNullOrBlank()||one_key=="0") {
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                pushData()
            }
        }
    }
    /**
     * Seconds left before the code button works again; the handler lowers it and puts it back to
     * 120 at zero, so each countdown starts fresh.
     */
    private var second= 120

    // Counts down the resend delay on the code button once per second
    var handler: Handler =object: Handler(){
        override fun  handleMessage(msg: Message) {
            if(msg.what==1){
                getCodeClick.isClickable=false
                // Example: the first message at 120 shows 119 and reschedules; after 120 ticks
                // second is 0, and the next message restores the label and clickability.
                if(second>0){
                    second-=1
                    getCodeClick.text=second.toString()
                    // Re-posting message 1 with a 1000 ms delay is what keeps the countdown
                    // ticking once it has started.
                    val msg1 = obtainMessage(1)
                    sendMessageDelayed(msg1,1000)
                }else{
                    second= 120
                    getCodeClick.text=mContext.resources.getString(R.string.huoqu)
                    getCodeClick.isClickable=true
                }
            }
        }
    }
    private fun getCode() {
        val phone = phoneEdit.text.toString()
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurushouji))
            return
        }
        lifecycleScope.launch(Dispatchers.IO) {
            val response=ContrastBackend.getInstance(mContext)
                .sendCode(phone)
            // The countdown starts once sendCode returns, whatever the response says.
            handler.sendEmptyMessage(1)
            ToastUtil.showShort(mContext,response.message)
        }
    }

    private fun pushData() {
        val phone = phoneEdit.text.toString()
        val password = passwordEdit.text.toString()
        val code = codeEdit.text.toString()
        // The fields are checked in the order phone, password, code, and only the first empty one
        // is reported.
        if(TextUtils.isEmpty(phone)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurushouji))
            return
        }
        if(TextUtils.isEmpty(password)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shurumima))
            return
        }
        if(TextUtils.isEmpty(code)){
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.shuruyanzheng))
            return
        }
        lifecycleScope.launch(Dispatchers.IO){
            val response=ContrastBackend.getInstance(mContext)
                .changePassword(phone,code,password)
            // The screen closes after showing the server message, whether or not the change
            // succeeded.
            lifecycleScope.launch(Dispatchers.Main) {
                ToastUtils.s(mContext,response.message)
                finish()
            }
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.act_forget_layout
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing pending message 1 ends the self-rescheduling countdown so no tick touches views
        // after destruction.
        handler.removeMessages(1)
    }

    companion object{
        fun  startActivity(context: Context){
            context.startActivity(Intent(context,ForgetActivity::class.java))
        }
    }
}
