/*
 * Response wrapper whose data holds the edited nickname, sex and avatar, all nullable.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class EditUserInfoBean :BaseResponseBean<EditUserInfoBean.DataBean>(), Serializable {
	data class DataBean(
			val nickname: String?,
			val sex: String?,
			val avatar: String?
	):Serializable
}
