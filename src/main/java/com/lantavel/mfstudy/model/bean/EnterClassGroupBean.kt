/*
 * Response wrapper whose data carries nullable chapter_id, content and weixin_code strings,
 * matching the sample JSON below.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class EnterClassGroupBean :BaseResponseBean<EnterClassGroupBean.DataBean>(), Serializable {

	// "data":{"chapter_id":"7","weixin_code":"...","content":"恭喜你，你已上线VIP学习"}
	data class DataBean(
			val chapter_id: String?,
			val content: String?,
			val weixin_code: String?
	): Serializable
}
