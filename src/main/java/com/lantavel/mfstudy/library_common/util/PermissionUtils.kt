package com.lantavel.mfstudy.library_common.util

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.lantavel.mfstudy.App

/**
 * Runtime permission checks against the application context.
 */
object PermissionUtils {

    /** Whether reading external storage has been granted. */
    @JvmStatic
    fun hasStoragePermission(): Boolean =
            ContextCompat.checkSelfPermission(App.context, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED
}
