/*
 * Screen contract that takes share info, one exercise, a URL and a list of adverts. Every argument
 * is non-null, so callers must check their data before calling.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean

interface ShareView {

    interface View2 : BaseView {
        fun showShareInfo(shareInfo: ShareInfoBean.DataBean)
        fun showExercise(exercise: ExerciseListBean.DataBean)
        fun showUrl(url: String)
        fun showAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>)
    }
}
