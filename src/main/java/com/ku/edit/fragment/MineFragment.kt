/*
 * Builds the profile screen: account actions (log in, log out, delete account), cache clearing,
 * info pages and a store link. initClick wires the buttons once when the view is created. initData
 * runs on every onResume and shows either the login button or the logout and delete buttons, based
 * on the stored token. Logout and account deletion end the same way. Deletion first calls the
 * backend and then clicks the logout button in code, which clears the token, resets the pay status
 * and starts MainActivity.
 */
package com.ku.edit.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.CacheUtils
import com.base.lib_base.utils.SPUtil
import com.base.lib_base.utils.ToastUtil
import com.contrast.backend.ContrastBackend
import com.ku.edit.activity.FeedBackActivity
import com.ku.edit.activity.LoginActivity
import com.ku.edit.activity.MainActivity
import com.ku.edit.activity.PrivacyActivity
import com.ku.edit.activity.VersionActivity
import com.ku.edit.demo.R
import com.ku.edit.tools.ActivityManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MineFragment : LibBaseFragment() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.frg_mine_layout

    override fun viewCreated(rootView: View, savedInstanceState: Bundle?) {
        initClick()
    }

    private fun initClick(){
        requireView().findViewById<Button>(R.id.loOutClick).setOnClickListener {
            // The token is cleared and the pay status reset to "0" before MainActivity restarts.
            // HomeFragment then reads "0" and shows the VIP icon again.
            SPUtil.save(mContext, "apptoken", "apptoken_key", null)
            SPUtil.save(mContext, "pay_status", "pay_status_key", "0")
            // exit runs before MainActivity is started, so the restart is the last step and sees
            // the values just saved.
            ActivityManager.exit()
            MainActivity.startActivity(mContext!!)
        }

        requireView().findViewById<LinearLayout>(R.id.clearClick).setOnClickListener {
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext, "清理成功")
        }

        requireView().findViewById<LinearLayout>(R.id.aboutUsClick).setOnClickListener {
            VersionActivity.startActivity(mContext!!)
        }

        requireView().findViewById<LinearLayout>(R.id.feedbackClick).setOnClickListener {
            FeedBackActivity.startActivity(mContext!!)
        }

        requireView().findViewById<LinearLayout>(R.id.encourageClick).setOnClickListener {
            // The empty market package means no store app is forced, so any app that handles
            // market links can open the page.
            startPackageName(mContext!!, "com.example.ppt", "")
        }

        requireView().findViewById<LinearLayout>(R.id.privacyClick).setOnClickListener {
            PrivacyActivity.startActivity(mContext!!, 0)
        }

        requireView().findViewById<Button>(R.id.loginClick).setOnClickListener {

            // Login opens only when the one/one_key entry holds something other than blank or "0".
            // Otherwise a toast is shown instead.
            val consent = SPUtil.getString(mContext, "one", "one_key")
            if (consent.isNullOrBlank() || consent == "0"){
                ToastUtil.showShort(mContext, "您不同意用户协议与隐私政策，部分功能无法使用")
            }else{
                LoginActivity.startActivity(mContext!!)
            }
        }

        requireView().findViewById<TextView>(R.id.diSsMissClick).setOnClickListener {
            //注销: the backend removes the account behind the token, then as logout
            lifecycleScope.launch(Dispatchers.IO) {
                val response = ContrastBackend.getInstance(mContext!!)
                    .cancelAccount(SPUtil.getString(mContext, "apptoken", "apptoken_key"))
                lifecycleScope.launch(Dispatchers.Main) {
                    ToastUtil.showShort(mContext, response.message)
                    // Clicking the logout button in code reuses its handler, so deletion ends with
                    // the same token clearing and restart. The toast shows whatever message the
                    // backend returned.
                    requireView().findViewById<Button>(R.id.loOutClick).performClick()
                }
            }
        }
    }

    /**
     * An empty or missing token shows only the login button. Any stored token shows logout and
     * delete instead, so exactly one group is visible at a time.
     */
    private fun initData() {
        val token = SPUtil.getString(mContext, "apptoken", "apptoken_key")
        if (token.isNullOrBlank()){
            requireView().findViewById<Button>(R.id.loOutClick).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.diSsMissClick).visibility = View.GONE
            requireView().findViewById<Button>(R.id.loginClick).visibility = View.VISIBLE
        }else{
            requireView().findViewById<Button>(R.id.loginClick).visibility = View.GONE
            requireView().findViewById<Button>(R.id.loOutClick).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.diSsMissClick).visibility = View.VISIBLE
        }
    }

    /**
     * Calling initData here rather than in viewCreated refreshes the buttons each time the
     * fragment comes back to the foreground, for example after LoginActivity closes.
     */
    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun startPackageName(context: Context, appPkg: String , marketPkg: String) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
