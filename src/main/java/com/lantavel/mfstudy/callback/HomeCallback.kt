/*
 * View contract for the home screen, which receives gift info, a page of articles, three separate
 * advert lists, nice courses, subject questions and short videos. Every parameter is nullable, so
 * implementers must handle a missing list or record.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ArticleBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.PageBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean

interface HomeCallback {
    interface Callback : BaseView {
        fun onGiftList(gift: GiftListBean.DataBean?)
        /**
         * Articles come wrapped in a generic page bean rather than a bare list.
         */
        fun onArticlePage(pageBean: PageBean.DataBean<ArticleBean.DateItem>?)
        fun onHomeAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun onBannerAdverts(bannerAdverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun onFloatAdverts(floatAdverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun onNiceCourses(courses: ArrayList<NiceCourseBean.DataItem>?)
        fun onSubjectQuestions(questions: ArrayList<SubjectQuestionBean.DataBean>?)
        fun onShortVideos(videos: ArrayList<ShortVideoBean.DataItem>?)
    }
}
