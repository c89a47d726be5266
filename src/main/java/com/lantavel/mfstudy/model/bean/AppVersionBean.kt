/*
 * Describes an app version response whose payload is one DataBean of version, download and share
 * fields.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class AppVersionBean : BaseResponseBean<AppVersionBean.DataBean>(), Serializable {

    /**
     * Only update_level is declared non-null, so any other field may be absent.
     */
    data class DataBean(val latest_version: String?, val depict: String?,
                        val update_level: String,
                        val download_url: String?,
                        val share_logo: String?,
                        val share_sub_title: String?,
                        val share_title: String?,
                        val share_url: String?
    ) : Serializable
}
