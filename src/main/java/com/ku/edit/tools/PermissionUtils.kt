/*
 * Checks storage, camera and audio permissions together. When any is missing, it requests only
 * those through the fragment, whose permission-result callback receives the answer.
 */
package com.ku.edit.tools

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

object PermissionUtils {
    private val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    )

    /** True when all are granted; otherwise the fragment asks for the missing ones. */
    fun judgePermission(context: Context?, fragment: Fragment): Boolean {
        val missing = PERMISSIONS.filter {
            // context must not be null, since it is dereferenced on the first check.
            ContextCompat.checkSelfPermission(context!!, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) return true
        // The request is asynchronous: false means not granted yet, and the caller has to act
        // again after the result arrives.
        fragment.requestPermissions(missing.toTypedArray(), 100)
        return false
    }
}
