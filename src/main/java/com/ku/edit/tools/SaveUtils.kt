/*
 * Saves a bitmap as a JPEG at quality 90 in Constants.outPutPath, asks the media scanner to index
 * it, and toasts the full path.
 */
package com.ku.edit.tools

import android.content.Context
import android.graphics.Bitmap
import com.base.lib_base.utils.ToastUtil
import java.io.File

object SaveUtils {
    /** Writes the bitmap as name.jpg into the app's DCIM folder and tells the gallery. */
    fun savePhotoToSDCard(context: Context, bitmap: Bitmap, name: String) {
        val file = File(Constants.outPutPath, "$name.jpg")
        // use closes the stream even if compress throws; an existing file with the same name is
        // overwritten.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        Tools.refreshDcim(file.absolutePath, context)
        ToastUtil.showShort(context, "已保存至：" + file.absolutePath)
    }
}
