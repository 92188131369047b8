/*
 * Static agreement page: its only behaviour is the immersive status bar and a back button that
 * finishes it.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R

/** The payment agreement, shown from PayActivity. */
class PayProtocolActivity : LibBaseActivity() {

    override fun getLayoutId(): Int = com.ku.edit.R.layout.act_pay_protocol_layout

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener { finish() }
    }

    companion object {
        /**
         * Takes no extras, because the page needs nothing from its caller.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, PayProtocolActivity::class.java))
        }
    }
}
