/*
 * Wraps Constants.outPutPath as a File, so reading it also creates the folder.
 */
package com.ku.edit.ext

import android.content.Context
import com.ku.edit.tools.Constants
import java.io.File

object SdkConfig {
    /** The folder that the editors write their videos to. */
    fun getVideoDir(context: Context): File = File(Constants.outPutPath)
}
