/*
 * Gives every screen one creation path. onCreate stores the activity as mContext before
 * onBaseCreate runs, so subclasses can use both mContext and the layout's views there.
 */
package com.base.lib_base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of every screen: sets the layout from getLayoutId, then hands over to onBaseCreate.
 */
abstract class LibBaseActivity : AppCompatActivity() {
    lateinit var mContext: Context

    abstract fun getLayoutId(): Int

    abstract fun onBaseCreate(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before onBaseCreate, so subclasses may read mContext there; being lateinit, reading
        // it any earlier throws.
        mContext = this
        setContentView(getLayoutId())
        onBaseCreate(savedInstanceState)
    }

    /** Dark status bar text over the light screens. */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }
}
