/*
 * Home screen contract with one show method per section: banners, group buys, top and floating
 * adverts, messages, subject questions, free files, course guesses and a gift detail. Banners and
 * both advert slots use the same AdvertItemBean type, so the method that is called decides which
 * slot a list fills.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.CourseGuessBean
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.model.bean.GroupBuyBean
import com.lantavel.mfstudy.model.bean.MessageBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean

interface HomeView {

    interface View2 : BaseView {
        fun showBanners(banners: ArrayList<AdvertBean.AdvertItemBean>?)
        fun showGroupBuys(groupBuys: ArrayList<GroupBuyBean.DataBean>?)
        fun showTopAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun showFloatAdverts(adverts: ArrayList<AdvertBean.AdvertItemBean>?)
        fun showMessages(messages: ArrayList<MessageBean.DataBean>?)
        fun showSubjectQuestions(questions: ArrayList<SubjectQuestionBean.DataBean>?)
        fun showFreeFiles(files: ArrayList<FreeFileBean.DataBean>?)
        /**
         * Unlike the other list methods here, this one takes a non-null list, so a caller must
         * pass an empty list rather than null.
         */
        fun showCourseGuesses(guesses: ArrayList<CourseGuessBean.GuessItemBean>)
        /**
         * Takes one gift DataBean, which may be null, rather than a list.
         */
        fun showGiftDetail(gift: GiftListBean.DataBean?)
    }
}
