/*
 * Loads the home screen's sections: each method fetches one kind of content from HomeModel,
 * FileModel or GiftModel and hands it to a matching HomeView.View2 callback. Most methods follow
 * one pattern. They show loading and subscribe, then hide loading and report a non-success msg
 * while still passing the data on; on error they report the mapped exception and pass null.
 * loadCourseGuesses, loadGifts and loadAdvertType15 depart from this by showing data only on
 * success, and the last two show no message at all. Every subscription is registered with
 * addDisposable.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.HomeView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.GiftModel
import com.lantavel.mfstudy.model.FileModel
import com.lantavel.mfstudy.model.HomeModel
import com.lantavel.mfstudy.model.bean.GroupBuyBean

class HomePresenter2 : BasePresenter<HomeView.View2>() {

    /**
     * The three models are built lazily, each on the first method that needs it.
     */
    private val homeModel by lazy { HomeModel() }

    private val fileModel by lazy { FileModel() }

    private val giftModel by lazy { GiftModel() }

    fun loadAdvertType19() {
        requestAdvert("19", null)
    }

    fun loadAdvertType20() {
        requestAdvert("20", null)
    }

    /**
     * 拉取广告数据
     *
     * @param type 广告类型
     */
    private fun requestAdvert(type: String, extra: String?) {
        // An empty type returns before checkViewAttached or showLoading run, so nothing is
        // requested or shown.
        if (TextUtils.isEmpty(type)) {
            return
        }
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = homeModel.getAdverts(type, extra).subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                // There is no else here: value.data is forwarded below even when code is not
                // SUCCESS, after any message.
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                }
                // Only types 20 and 19 have a view target; any other type is fetched and reported
                // on failure, but its data is dropped.
                if (type == "20") {
                    showBanners(value.data)
                } else if (type == "19") {
                    showTopAdverts(value.data)
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                // errorCode is read after handleException(throwable) has run, because Kotlin
                // evaluates arguments left to right.
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
                if (type == "20") {
                    showBanners(null)
                } else if (type == "19") {
                    showTopAdverts(null)
                }
            }
        }

        addDisposable(disposable)
    }

    /**
     * 拉取拼团数据
     */
    fun loadGroupBuys() {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = homeModel.getGroupBuys().subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                }
                // Elvis binds tighter than >, so this reads as (size ?: 0) > 3. Null data counts
                // as 0 and takes the else branch, which passes null.
                if (value.data?.size ?: 0 > 3) {
                    val list = arrayListOf<GroupBuyBean.DataBean>()
                    // 0..3 is inclusive, so four items are copied. With 7 items, indices 0 to 3
                    // are kept; with exactly 4, the whole list is copied. Lists of 3 or fewer go
                    // to the view unchanged.
                    for (i in 0..3) {
                        list.add(value.data!![i])
                    }
                    showGroupBuys(list)
                } else {
                    showGroupBuys(value.data)
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
                showGroupBuys(null)
            }

        }

        addDisposable(disposable)
    }

    /**
     * 拉取消息条数据
     */
    fun loadMessages() {
        checkViewAttached()
        getView()?.showLoading(null)

        // Same pattern as requestAdvert: data is shown whatever the code, and null is passed on
        // error.
        val disposable = homeModel.getMessages("2").subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                }
                showMessages(value.data)
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
                showMessages(null)
            }

        }

        addDisposable(disposable)
    }

    /**
     * 拉取真题数据
     */
    fun loadSubjectQuestions(levelID: String) {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = homeModel.getSubjectQuestions(levelID).subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                }
                showSubjectQuestions(value.data)
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
                // Cleared with null on failure so stale subject questions are not left on screen.
                showSubjectQuestions(null)
            }

        }

        addDisposable(disposable)
    }

    /**
     * 拉取免费资料数据
     */
    fun loadFreeFiles(keyword: String?) {
        checkViewAttached()
        getView()?.showLoading(null)

        // keyword is passed through as given, null included.
        val disposable = fileModel.searchFreeFiles(keyword, "1").subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                }
                showFreeFiles(value.data)
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
                showFreeFiles(null)
            }

        }

        addDisposable(disposable)
    }

    /**
     * 拉取课程猜测
     */
    fun loadCourseGuesses() {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = homeModel.getCourseGuesses().subscribe({ value ->
            getView()?.apply {
                hideLoading()
                val code = value.code
                if (code != CommonCodes.SUCCESS) {
                    value.msg?.let {
                        showMessage(it, code)
                    }
                } else {
                    // Guesses reach the view only on success with non-null data. A failing code or
                    // an error shows a message but passes nothing to showCourseGuesses.
                    value.data?.let {
                        showCourseGuesses(it)
                    }
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
                val mapper = NetErrors
                showMessage(mapper.handleException(throwable), mapper.errorCode)
            }

        }

        addDisposable(disposable)
    }

    /**
     * 拉取礼品活动
     */
    fun loadGifts(userID: String?) {
        checkViewAttached()
        // No loading indicator is shown or hidden for this request. Neither a failing code nor an
        // error produces a message; both pass null to showGiftDetail.
        val disposable = giftModel.getGiftList(userID, "0").subscribe({ value ->
            getView()?.apply {
                if (value.code != CommonCodes.SUCCESS) {
                    showGiftDetail(null)
                } else {
                    showGiftDetail(value.data)
                }
            }
        }) { throwable ->
            getView()?.apply {
                showGiftDetail(null)
            }
        }

        addDisposable(disposable)
    }

    /**
     * 拉取悬浮广告
     */
    fun loadAdvertType15() {
        checkViewAttached()
        getView()?.showLoading(null)

        val disposable = homeModel.getAdverts("15", null).subscribe({ value ->
            getView()?.apply {
                hideLoading()
                // A failing code is ignored, and the error path below only hides loading, so
                // showFloatAdverts and showMessage are reached only on success.
                if (value.code == CommonCodes.SUCCESS) {
                    showFloatAdverts(value.data)
                }
            }
        }) { throwable ->
            getView()?.apply {
                hideLoading()
            }

        }

        addDisposable(disposable)
    }

}
