/*
 * Fragment counterpart of the activity base. mContext is filled in onAttach, the view is inflated
 * from getLayoutId, and viewCreated receives that view after the platform's own onViewCreated has
 * run.
 */
package com.base.lib_base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.gyf.immersionbar.ImmersionBar

/**
 * Base of the tab fragments: inflates getLayoutId and calls viewCreated with the inflated view.
 */
abstract class LibBaseFragment : Fragment() {
    /**
     * Null until onAttach runs; nothing in this class clears it again.
     */
    var mContext: Context? = null

    abstract fun getLayoutId(): Int

    abstract fun viewCreated(rootView: View, savedInstanceState: Bundle?)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Inflated with attachToRoot false, because the fragment manager adds the returned view to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewCreated(view, savedInstanceState)
    }

    /** Dark status bar text over the light screens. */
    fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }
}
