/*
 * Wraps a response carrying a video key and a playAuth value, both declared non-null.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoPlayInfoBean : BaseResponseBean<ShortVideoPlayInfoBean.DataBean>(), Serializable {
    data class DataBean(
            val video_key: String,
            val playAuth: String
    ) : Serializable
}
