/*
 * View contract for an exercise screen receiving subject titles, one exercise record and adverts,
 * all non-null; titles and adverts share bean types with CourseDetailCallback.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.SubjectTitleBean

interface ExerciseListCallback {
    interface Callback : BaseView {
        fun onExerciseTitles(exerciseTitles: ArrayList<SubjectTitleBean.DataBean>)
        fun onExercise(exercise: ExerciseListBean.DataBean)
        fun onExerciseAdverts(exerciseAdverts: ArrayList<AdvertBean.AdvertItemBean>)
    }
}
