/*
 * Loads adverts, subject questions, courses, short videos, articles and gifts from four models and
 * passes each result to the attached HomeCallback.Callback. Most loaders follow one shape. They
 * check the view and show loading, then subscribe to a model call. On success they hide loading,
 * show the server message for a non-success code and still deliver the data. On error they hide
 * loading, show the NetErrors text and deliver null or a placeholder. All seven subscriptions go
 * through addDisposable. Callbacks are wrapped in view?, so results that arrive after the view is
 * gone are dropped.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.HomeCallback
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.GiftModel
import com.lantavel.mfstudy.model.CourseModel
import com.lantavel.mfstudy.model.HomeModel
import com.lantavel.mfstudy.model.ShortVideoRepository
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ArticleBean
import com.lantavel.mfstudy.model.bean.GiftListBean
import com.lantavel.mfstudy.model.bean.NiceCourseBean
import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.SubjectQuestionBean
import io.reactivex.functions.Consumer

class HomePresenter : BasePresenter<HomeCallback.Callback>() {

    /**
     * Each model is created lazily on first use, so one that no loader calls is never built.
     */
    private val homeModel by lazy { HomeModel() }
    private val courseModel by lazy { CourseModel() }
    private val shortVideoModel by lazy { ShortVideoRepository() }
    private val giftModel by lazy { GiftModel() }

    fun loadHomeAdverts() {
        // Position "19" is routed to onHomeAdverts by loadAdverts.
        loadAdverts("19", null)
    }

    fun loadPopupAdverts() {
        // Position "20" is routed to onBannerAdverts by loadAdverts.
        loadAdverts("20", null)
    }

    /**
     * Fetches adverts for a position and picks the callback by that same position string; extra is
     * passed to the model unchanged.
     */
    private fun loadAdverts(position: String?, extra: String?) {
        // A null or empty position returns before loading is shown, so no callback fires at all.
        if (TextUtils.isEmpty(position)) {
            return
        }
        checkViewAttached()
        view?.showLoading(null)
        // The !! cannot throw because the empty check above already excluded null.
        val disposable = homeModel.getAdverts(position!!, extra)
                .subscribe(object : Consumer<AdvertBean> {
                    override fun accept(bean: AdvertBean) {
                        view?.run {
                            hideLoading()
                            val responseCode = bean.code
                            // A non-success code shows the message but still falls through, so
                            // bean.data, possibly null, is delivered.
                            if (CommonCodes.SUCCESS != responseCode) {
                                bean.msg?.let { showMessage(it, responseCode) }
                            }
                            // Only "19" and "20" have callbacks; any other position just hides
                            // loading.
                            when (position) {
                                "20" -> onBannerAdverts(bean.data)
                                "19" -> onHomeAdverts(bean.data)
                            }
                        }
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(e: Throwable) {
                        view?.run {
                            hideLoading()
                            showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                            // Errors still deliver null to the matching callback, so the view
                            // hears back for either position.
                            when (position) {
                                "20" -> {
                                    onBannerAdverts(null)
                                }
                                "19" -> onHomeAdverts(null)
                            }
                        }
                    }
                })
        addDisposable(disposable)
    }

    fun loadSubjectQuestions(levelID: String) {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = homeModel.getSubjectQuestions(levelID)
                .subscribe(Consumer<SubjectQuestionBean> { bean ->
                    view?.run {
                        hideLoading()
                        val responseCode = bean.code
                        if (CommonCodes.SUCCESS != responseCode) {
                            bean.msg?.let { showMessage(it, responseCode) }
                        }
                        val subjectQuestions = bean.data
                        // Null or empty data becomes a one-element list holding DataBean(false),
                        // so onSubjectQuestions never receives an empty list.
                        if (subjectQuestions.isNullOrEmpty()) {
                            onSubjectQuestions(arrayListOf(SubjectQuestionBean.DataBean(false)))
                        } else {
                            onSubjectQuestions(subjectQuestions)
                        }
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        // The error path sends the same single placeholder as an empty result.
                        onSubjectQuestions(arrayListOf(SubjectQuestionBean.DataBean(false)))
                    }
                })
        addDisposable(disposable)
    }

    fun loadNiceCourses() {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = courseModel.getNiceCourse("0", 1)
                .subscribe(Consumer<NiceCourseBean> { bean ->
                    view?.run {
                        hideLoading()
                        val responseCode = bean.code
                        if (CommonCodes.SUCCESS != responseCode) {
                            bean.msg?.let { showMessage(it, responseCode) }
                        }
                        val data = bean.data
                        // Missing data yields null here, the same value the error branch sends.
                        onNiceCourses(data?.itemData)
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        onNiceCourses(null)
                    }
                })
        addDisposable(disposable)
    }

    fun loadShortVideos() {
        checkViewAttached()
        view?.showLoading(null)
        val disposable = shortVideoModel.getShortVideoList(1, 3)
                .subscribe(Consumer<ShortVideoBean> { bean ->
                    view?.run {
                        hideLoading()
                        val responseCode = bean.code
                        if (CommonCodes.SUCCESS != responseCode) {
                            bean.msg?.let { showMessage(it, responseCode) }
                        }
                        val data = bean.data
                        // The nested data?.data passes null when either the outer or the inner
                        // field is missing.
                        onShortVideos(data?.data)
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        onShortVideos(null)
                    }
                })
        addDisposable(disposable)
    }

    fun loadArticles(page: Int) {
        checkViewAttached()
        view?.showLoading(null)
        // The caller's page is sent with a fixed second argument of 2.
        val disposable = homeModel.getArticleList(page, 2)
                .subscribe(Consumer<ArticleBean> { bean ->
                    view?.run {
                        hideLoading()
                        val responseCode = bean.code
                        if (CommonCodes.SUCCESS != responseCode) {
                            bean.msg?.let { showMessage(it, responseCode) }
                        }
                        val pageData = bean.data
                        // The page object is delivered even after a non-success code, and it may
                        // be null.
                        onArticlePage(pageData)
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        onArticlePage(null)
                    }
                })
        addDisposable(disposable)
    }

    fun loadGifts(id: String?) {
        checkViewAttached()
        // Unlike the other loaders, this one shows no loading indicator and no message; any
        // failure only delivers null to onGiftList.
        val disposable = giftModel.getGiftList(id, "0")
                .subscribe(Consumer<GiftListBean> { bean ->
                    view?.apply {
                        if (bean.code != CommonCodes.SUCCESS) {
                            onGiftList(null)
                            // return@apply leaves only the lambda, skipping the success delivery
                            // below.
                            return@apply
                        }
                        onGiftList(bean.data)

                    }
                }, Consumer<Throwable> { e ->
                    view?.apply {
                        // The exception is not reported; the view only receives null.
                        onGiftList(null)
                    }
                })
        addDisposable(disposable)
    }

    fun loadFloatAdverts() {
        checkViewAttached()
        view?.showLoading(null)
        // Position "15" adverts are fetched directly, without going through loadAdverts.
        val disposable = homeModel.getAdverts("15", null)
                .subscribe(Consumer<AdvertBean> { bean ->
                    view?.run {
                        hideLoading()
                        // Only a success code delivers data; a failure code or an error just hides
                        // loading, with no message and no callback.
                        if (bean.code == CommonCodes.SUCCESS) {
                            onFloatAdverts(bean.data)
                        }
                    }
                }, Consumer<Throwable> { e ->
                    view?.run {
                        hideLoading()
                    }
                })
        addDisposable(disposable)
    }

}
