/*
 * Login screen: rejects an empty phone or password with a toast, then sends both to
 * ContrastBackend off the main thread and toasts the reply's message. Only a successful reply
 * stores response.data as the token, closes the activities that ActivityManager holds and opens
 * MainActivity.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.base.lib_base.utils.ToastUtil
import com.contrast.backend.ContrastBackend
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R
import com.ku.edit.tools.ActivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginActivity : LibBaseActivity() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.act_login_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
        findViewById<TextView>(R.id.forgetClick).setOnClickListener { ForgetActivity.startActivity(mContext) }
        findViewById<Button>(R.id.loginClick).setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEdit).text.toString()
            val password = findViewById<EditText>(R.id.passwordEdit).text.toString()
            // Phone is checked before password, so with both fields empty only the phone prompt
            // appears.
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurushouji))
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurumima))
                return@setOnClickListener
            }
            // The backend call runs on the IO dispatcher; lifecycleScope cancels it if the screen
            // is destroyed first.
            lifecycleScope.launch(Dispatchers.IO) {
                val response = ContrastBackend.getInstance(mContext).login(phone, password)
                // Toast and navigation return to the main thread; the message is shown whether or
                // not the login succeeded.
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, response.message)
                    if (response.success) {
                        // As logout does: the app restarts, and the mine tab reads the new token.
                        SPUtil.save(mContext, "apptoken", "apptoken_key", response.data)
                        // Registered activities close first, then a fresh MainActivity starts;
                        // finish ends this screen in any case.
                        ActivityManager.exit()
                        MainActivity.startActivity(mContext)
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
