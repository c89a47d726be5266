/*
 * Response model for an image upload whose payload holds one nullable file string.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class UploadImgBean : BaseResponseBean<UploadImgBean.DataBean>(), Serializable {
    data class DataBean(val file: String?) : Serializable
}
