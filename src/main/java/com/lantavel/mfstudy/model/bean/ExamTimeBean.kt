/*
 * Response wrapper whose data holds nullable exam_time and exam_notice strings for display.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * 考试时间bean
 */
class ExamTimeBean : BaseResponseBean<ExamTimeBean.DataBean>(), Serializable {
	data class DataBean(
			val exam_time: String?,
			val exam_notice: String?
	): Serializable
}
