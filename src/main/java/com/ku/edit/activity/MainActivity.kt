/*
 * Hosts a home fragment and a mine fragment in a single frame, switched by two tab views whose
 * highlight follows the shown fragment. Fragments are created on first selection, kept in fields,
 * and afterwards only hidden or shown, so their state survives switching. On first start a modal
 * dialog records the user's agreement to the terms, and that answer is later checked before login
 * and code requests. Exiting takes two back presses within three seconds.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.R
import com.ku.edit.fragment.HomeFragment
import com.ku.edit.fragment.MineFragment
import com.ku.edit.tools.ActivityManager
import com.ku.edit.tools.PopUpDialog
import kotlinx.android.synthetic.main.act_main_layout.*

class MainActivity :LibBaseActivity(){
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        ActivityManager.addActivity(this)
        // After a recreation the restored fragments are taken up again rather than added twice.
        mHomeFragment = supportFragmentManager.fragments.filterIsInstance<HomeFragment>().firstOrNull()
        mMineFragment = supportFragmentManager.fragments.filterIsInstance<MineFragment>().firstOrNull()
        // Home is the first tab shown; no setDefView call is needed because neither tab is
        // highlighted yet.
        setFragment(1)
        initClick()
        // Only a missing value shows the dialog; once either button saves "1" or "0", it does not
        // appear again.
        if (SPUtil.getString(this, "one", "one_key") == null) showConsent()
    }

    // First start: the consent that login and code requests read, stored as "1" or "0".
    private fun showConsent() {
        val dialog = PopUpDialog.btmWrapLog(this, R.layout.popup_consent, Gravity.CENTER)
        // The dialog cannot be cancelled, so it closes only through agree or disagree; the two
        // document links open PrivacyActivity with 1 or 0 and leave it open.
        dialog.setCancelable(false)
        dialog.findViewById<View>(R.id.xieyiClick).setOnClickListener { PrivacyActivity.startActivity(this, 1) }
        dialog.findViewById<View>(R.id.zhengceClick).setOnClickListener { PrivacyActivity.startActivity(this, 0) }
        dialog.findViewById<View>(R.id.agreeClick).setOnClickListener { SPUtil.save(this, "one", "one_key", "1"); dialog.dismiss() }
        dialog.findViewById<View>(R.id.disagreeClick).setOnClickListener { SPUtil.save(this, "one", "one_key", "0"); dialog.dismiss() }
        dialog.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.act_main_layout
    }
    private fun  initClick(){
        homeClick.setOnClickListener {
            setDefView()
            setFragment(1)
        }
        mineClick.setOnClickListener {
            setDefView()
            setFragment(2)
        }
    }

    // Both highlights are cleared before setFragment paints the chosen one, so only one tab looks
    // selected.
    private fun setDefView() {
        homeView.setBackgroundResource(0)
        mineView.setBackgroundResource(0)
    }

    // Stays null until the tab is first selected or a restored instance is found in onBaseCreate.
    private var mMineFragment: MineFragment?=null
    private var mHomeFragment:HomeFragment?=null

    // Each call hides every existing fragment in one transaction, then adds or shows the chosen
    // one. Example: setFragment(1) creates and adds home; setFragment(2) hides home and adds mine;
    // setFragment(1) again hides mine and shows home.
    private fun setFragment(indexId: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (mHomeFragment != null) fragmentTransaction.hide(mHomeFragment!!)
        if (mMineFragment != null) fragmentTransaction.hide(mMineFragment!!)
        // An index other than 1 or 2 leaves both fragments hidden.
        when (indexId) {
            1 -> {
                homeView.setBackgroundResource(R.drawable.corners_corners_green_4)
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment()
                    fragmentTransaction.add(R.id.mainFrg, mHomeFragment!!)
                } else {
                    fragmentTransaction.show(mHomeFragment!!)
                }
            }
            2 -> {
                mineView.setBackgroundResource(R.drawable.corners_corners_green_4)
                if (mMineFragment == null) {
                    mMineFragment = MineFragment()
                    fragmentTransaction.add(R.id.mainFrg, mMineFragment!!)
                } else {
                    fragmentTransaction.show(mMineFragment!!)
                }
            }
        }
        fragmentTransaction.commit()
    }
    // Set by the first back press and cleared by a post 3000 ms later; a second press while it is
    // set finishes the activity.
    private var hasPressedBack = false

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // 判断按下了返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hasPressedBack) {
                finish()
                return true
            } else {
                hasPressedBack = true
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_LONG).show()
                // Example: a press at 0 s shows the toast, and a second at 2 s exits; if the
                // second comes at 4 s, the flag is already clear and the toast shows again.
                Handler().postDelayed({ hasPressedBack = false }, 3000)
                return true
            }
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event)
    }
    companion object{
        @JvmStatic
        fun startActivity(context: Context){
            context.startActivity(Intent(context,MainActivity::class.java))
        }
    }
}
