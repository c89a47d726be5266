/*
 * Holds the permission lists the app uses: a base set for storage, camera and audio recording, and
 * a separate set that asks to install packages. Each set is also exposed through a getter
 * property.
 */
package com.lantavel.mfstudy.download

import android.Manifest

class Permissions {

    companion object {

        val basePermissions = arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO
        )

        val installPermissions = arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES)

        /**
         * Returns the same array object as basePermissions, not a copy, so a change to an element
         * through either name shows in both.
         */
        val baseArray: Array<String>
            get() = basePermissions

        val installArray: Array<String>
            get() = installPermissions
    }

}
