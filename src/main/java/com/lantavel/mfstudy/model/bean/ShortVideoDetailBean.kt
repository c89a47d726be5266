/*
 * Response whose data payload reuses ShortVideoListBean.DataBean, adding no members.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class ShortVideoDetailBean : BaseResponseBean<ShortVideoListBean.DataBean>(), Serializable {
}
