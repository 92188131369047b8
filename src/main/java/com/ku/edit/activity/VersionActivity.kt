/*
 * Shows the app label and the versionName, both read from the package manager once at creation,
 * plus a back button.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R

/** 关于我们: the app's name and version. */
class VersionActivity : LibBaseActivity() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.act_version_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        // loadLabel gives the manifest's application label, the same name the launcher shows.
        findViewById<TextView>(R.id.nameTv).text = applicationInfo.loadLabel(packageManager)
        // Looks up the app's own package with flags 0; only versionName is used, prefixed by the
        // version label.
        findViewById<TextView>(R.id.versionTv).text = "版本号：" + packageManager.getPackageInfo(packageName, 0).versionName
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, VersionActivity::class.java))
        }
    }
}
