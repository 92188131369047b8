/*
 * Builds a plain Dialog from a layout, sized to its content and placed by gravity, without showing
 * it.
 */
package com.ku.edit.tools

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup

object PopUpDialog {
    /** A dialog of that layout, wrapping its content at that gravity; the caller shows it. */
    fun btmWrapLog(context: Context?, layoutId: Int, gravity: Int): Dialog {
        val dialog = Dialog(context!!)
        dialog.setContentView(layoutId)
        // WRAP_CONTENT in both directions keeps the dialog only as big as its layout.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window!!.setGravity(gravity)
        return dialog
    }
}
