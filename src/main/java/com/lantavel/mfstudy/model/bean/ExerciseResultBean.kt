/*
 * Response wrapper for an exercise submission whose data returns only a non-null id.
 */
package com.lantavel.mfstudy.model.bean

import java.io.Serializable

/**
 * 课后练习提交
 */
class ExerciseResultBean : BaseResponseBean<ExerciseResultBean.DataBean>() , Serializable{
	data class DataBean(
			val id:String
	) : Serializable
}
