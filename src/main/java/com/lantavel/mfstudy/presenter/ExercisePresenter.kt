/*
 * Drives the exercise screen through a ShareView.View2. Most public methods check the view is
 * attached, show a loading indicator, subscribe to a model request, then hide the indicator and
 * pass either data or the server message to the view. Each subscription is passed to
 * addDisposable. loadExerciseList picks one of two list paths: a first load with an indicator and
 * a dialog on failure, or a silent refresh that ignores failures. Both paths store the latest list
 * in exerciseData. shareContent is synchronous and works only from the ShareInfoBean.DataBean it
 * is given.
 */
package com.lantavel.mfstudy.presenter

import android.app.Activity
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.text.TextUtils
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.callback.ShareView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.library_share.ShareChannel
import com.lantavel.mfstudy.library_share.ShareHelper
import com.lantavel.mfstudy.model.ExerciseModel
import com.lantavel.mfstudy.model.CourseModel2
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.bean.AdvertBean
import com.lantavel.mfstudy.model.bean.ExerciseListBean
import com.lantavel.mfstudy.model.bean.ShareInfoBean
import com.tencent.tauth.IUiListener

/**
 * <功能简述> 科目界面对应presenter
 */
class ExercisePresenter : BasePresenter<ShareView.View2>() {

    /**
     * Created on first access, so a model is built only when a method that uses it runs.
     */
    private val exerciseModel: ExerciseModel by lazy {
        ExerciseModel()
    }
    private val learnModel: CourseModel2 by lazy {
        CourseModel2()
    }

    private val settingsModel: MiscRepository by lazy {
        MiscRepository()
    }

    /**
     * Latest chapter data from either list path; stays null until a response with code SUCCESS and
     * non-null data arrives.
     */
    private var exerciseData : ExerciseListBean.DataBean ?= null

    /**
     * 获取广告列表
     * @param id 广告id
     * @param courseID 课程id
     */
    fun loadAdvert(id: String, courseID: String) {
        this.checkViewAttached()
        view?.showLoading(null)
        // With code SUCCESS, the data list goes to showAdverts. With any other code, msg is shown
        // with the code as its type. A null data or msg shows nothing more.
        val disposable = learnModel.getAdvertById(id, courseID).subscribe({ bean ->
            view?.also {
                it.hideLoading()
                bean.code.apply {
                    if (this == CommonCodes.SUCCESS) {
                        (bean.data as ArrayList<AdvertBean.AdvertItemBean>?)?.also { data ->
                            it.showAdverts(data)
                        }
                    } else {
                        bean.msg?.also { msg ->
                            it.showMessage(msg, this)
                        }
                    }
                }
            }

        }, { e ->
            view?.also {
                it.hideLoading()
                // Arguments are evaluated left to right, so handleException runs before
                // NetErrors.errorCode is read.
                it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
            }
        })

        addDisposable(disposable)
    }

    /**
     * 第一次加载章节目录时，调服务端接口并显示加载与错误提示；之后刷新时静默请求接口。
     * @param firstLoad 控制加载策略的标识
     */
    fun loadExerciseList(id : String, firstLoad: Boolean) {
        // true takes fetchExerciseList, with the indicator and the dialog on failure; false takes
        // refreshExerciseList, which shows nothing until new data arrives.
        if (firstLoad) {
            fetchExerciseList(id)
        } else {
            refreshExerciseList(id)
        }
    }

    /**
     * 获取章节列表。
     */
    private fun fetchExerciseList(subjectId : String) {
        this.checkViewAttached()
        view?.showLoading(null)
        val disposable = exerciseModel.getSubjectExerciseList(subjectId).subscribe({ bean ->
            view?.also {
                it.hideLoading()
                if (bean.code != CommonCodes.SUCCESS) {
                    // A failed code with a null msg shows no dialog, so the page stays open with
                    // no list.
                    bean.msg?.also { msg ->
                        //目录获取失败，弹窗提示并直接finish页面
                        it.showDialog("提示", msg, "知道了" ,
                                DialogInterface.OnClickListener { dialog, _ ->
                                    it.finish()
                                    dialog?.dismiss()
                                })
                    }
                } else {
                    // A success with null data leaves both exerciseData and the view unchanged.
                    bean.data?.also { data ->
                        exerciseData = data
                        it.showExercise(data)
                    }
                }
            }

        }, { e ->
            view?.also {
                it.hideLoading()
                it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
            }
        })

        addDisposable(disposable)
    }

    /**
     * 隐身刷新，无菊花，无错误提示，无异常
     */
    private fun refreshExerciseList(subjectId : String) {
        this.checkViewAttached()
        // No showLoading is called here, so no hideLoading is needed. Non-SUCCESS codes and null
        // data are dropped.
        val disposable = exerciseModel.getSubjectExerciseList(subjectId).subscribe({ bean ->
            view?.also {
                if (bean.code == CommonCodes.SUCCESS) {
                    bean.data?.also { data ->
                        exerciseData = data
                        it.showExercise(data)
                    }
                }
            }

        }, {
            //静默刷新，忽略错误
        })

        addDisposable(disposable)
    }

    /**
     * load free course id for share
     */
    fun loadFreeCourseId(){
        this.checkViewAttached()
        view?.showLoading(null)
        // Only data.course_id is used, and it goes to showUrl. A failed code or an error only
        // hides the indicator and shows no message.
        val disposable = exerciseModel.getFreeCourseIds().subscribe({ bean ->
            view?.also { view ->
                view.hideLoading()
                if (bean.code==CommonCodes.SUCCESS) {
                    bean.data?.also {
                        it.course_id?.also {url->
                            view.showUrl(url)
                        }

                    }
                }
            }
        },{
            view?.also {
                it.hideLoading()
            }
        })

        addDisposable(disposable)
    }

    /**
     * load share info
     */
    fun loadShareInfo(){
        this.checkViewAttached()
        view?.showLoading(null)
        // Unlike the other loaders, the response code is not checked: any response with non-null
        // data reaches showShareInfo.
        val disposable = settingsModel.getShareInfo("question_bank_share").subscribe({
            shareInfo -> view?.also {
                it.hideLoading()
                shareInfo?.also { info ->
                    info.data?.also {
                        data-> it.showShareInfo(data)
                    }
                }
            }
        },{
            view?.also { it.hideLoading() }
        })

        addDisposable(disposable)
    }

    fun shareContent(activity : Activity ,channel : ShareChannel, listener:IUiListener,dataBean : ShareInfoBean.DataBean){
        // A null url becomes empty and takes the error branch. For example, url = null leads to
        // showMessage with CommonCodes.ERROR and no share.
        val link = dataBean.url ?: ""

        if (!TextUtils.isEmpty(link)){
            val title = dataBean.title
            val desc = dataBean.desc
            // A missing logo becomes an empty thumb URL. title and desc are passed through
            // unchecked.
            val thumbUrl = dataBean.logo ?: ""

            // The bundled ic_logo bitmap is decoded on every call and passed to the share along
            // with thumbUrl.
            val bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.ic_logo)
            ShareHelper.getInstance().share(activity, channel, title, desc, thumbUrl, bitmap, link, listener)
        }else{
            view?.also { it.showMessage("分享参数异常" , CommonCodes.ERROR) }
        }
    }

    fun markChapter(chapterID: String) {
        this.checkViewAttached()
        view?.showLoading(null)
        // Whatever msg the server returns is shown with bean.code as its type, whether or not the
        // code is SUCCESS.
        val disposable = exerciseModel.getChapterStatus(chapterID)
                .subscribe({ bean ->
                    view?.also {
                        it.hideLoading()
                        bean.msg?.also { msg ->
                            it.showMessage(msg, bean.code)
                        }
                    }
                }, { e ->
                    view?.also {
                        it.showMessage(NetErrors.handleException(e), NetErrors.errorCode)
                        it.hideLoading()
                    }
                })

        addDisposable(disposable)
    }
}
