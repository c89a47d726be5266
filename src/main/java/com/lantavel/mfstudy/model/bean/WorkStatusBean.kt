/*
 * Response wrapper carrying a single work status string.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

class WorkStatusBean : BaseResponseBean<WorkStatusBean.DataBean>() , Serializable {
	data class DataBean(val work_status: String?): Serializable {
		/**
		 * True only when the status is "1"; null gives false.
		 */
		fun hadWork(): Boolean = work_status?.let { it == "1" } ?: false
	}
}
