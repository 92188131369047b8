/*
 * Shows one of two text pages on a single screen, chosen by the int extra "id". A value of 0 gives
 * the zhengce title and tv1. Any other value, including a missing extra that reads as -1, gives
 * the xieyi title and tv2. Back closes the screen.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.ku.edit.demo.R

class PrivacyActivity : LibBaseActivity(){

    override fun getLayoutId(): Int {
        return com.ku.edit.R.layout.act_privacy_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        findViewById<ImageView>(R.id.backClick).setOnClickListener {
            finish()
        }
        // For example, startActivity(ctx, 0) shows tv1 and hides tv2, while startActivity(ctx, 1),
        // or an intent without the extra (which defaults to -1), takes the else branch.
        if (intent.getIntExtra("id",-1)==0){
            findViewById<TextView>(R.id.titleTv).setText(mContext.resources.getString(com.ku.edit.R.string.zhengce))
            findViewById<TextView>(R.id.tv1).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv2).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.titleTv).setText(mContext.resources.getString(com.ku.edit.R.string.xieyi))
            findViewById<TextView>(R.id.tv1).visibility = View.GONE
            findViewById<TextView>(R.id.tv2).visibility = View.VISIBLE
        }
    }

    companion object{
        /**
         * The caller picks the page through id; only 0 is told apart from all other values.
         */
        fun startActivity(context: Context,id:Int){
            val intent = Intent(context, PrivacyActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }
}
