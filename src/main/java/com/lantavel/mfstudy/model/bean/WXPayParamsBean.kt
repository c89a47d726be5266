/*
 * Response wrapper whose typed payload holds a set of payment parameters, all nullable strings.
 */
package com.lantavel.mfstudy.model.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class WXPayParamsBean : BaseResponseBean<WXPayParamsBean.DataBean>() , Serializable {
	/**
	 * Gson fills pack from the JSON key named package.
	 */
	data class DataBean(
			val appid: String?,
			val noncestr: String?,
			@SerializedName("package") val pack: String?,
			val partnerid: String?,
			val prepayid: String?,
			val sign: String?,
			val timestamp: String?
	): Serializable
}
