/*
 * Shows Camera2BasicFragment inside the container of its layout and has no logic of its own beyond
 * that.
 */
package com.ku.edit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.base.lib_base.LibBaseActivity
import com.ku.edit.R
import com.ku.edit.view.Camera2BasicFragment

class CameraEffectActivity : LibBaseActivity() {

    companion object {

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CameraEffectActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.camera_effect_activity_layout
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and a replace would swap in a new instance.
        if (null == savedInstanceState) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, Camera2BasicFragment.newInstance())
                    .commit()
        }
    }
}
