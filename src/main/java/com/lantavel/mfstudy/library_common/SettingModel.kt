package com.lantavel.mfstudy.library_common

import android.content.Context
import com.lantavel.mfstudy.R

/**
 * Settings that push links read: the web pages' base URL, on the same server setting as
 * ContentFormatter.
 */
class SettingModel {
    companion object {
        /**
         * Same prefix as ContentFormatter's webUrl (base + "web/"). Change both together.
         */
        fun getWebBaseUrl(context: Context): String = context.getString(R.string.server_base_url) + "web/"
    }
}
