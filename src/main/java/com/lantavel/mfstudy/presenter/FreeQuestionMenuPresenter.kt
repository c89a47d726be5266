/*
 * Loads the free-question level menu, marks the selected level and subject, and then gives the
 * level list to a FreeQuestionMenuView.View2. The selection comes from ids saved in
 * PreferenceDelegate. With no saved level id, the first level is selected by default.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.FreeQuestionMenuView
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.ExerciseModel

/**
* <功能简述> 首页关注menu界面presenter
 */
class FreeQuestionMenuPresenter : BasePresenter<FreeQuestionMenuView.View2>() {

    private val exerciseModel : ExerciseModel by lazy { ExerciseModel() }

    fun loadLevelMenu(){
        this.checkViewAttached()
        view?.showLoading(null)
        val disposable = exerciseModel.getFreeQuestionMenu().subscribe({
            bean -> view?.also {
                it.hideLoading()
                bean.code.apply {
                    // A failed code still goes on to selection and showLevelMenu, using whatever
                    // data came back.
                    if (this != CommonCodes.SUCCESS) {
                        bean.msg?.also { msg ->
                            it.showMessage(msg, this)
                        }
                    }
                }
                // Example: level_menu_id "L2", levels [L1, L2], L2's subjects [S1, S3] and
                // free_subject_id "S3" mark L2 and S3 selected. If the saved level id matches no
                // level, nothing is selected.
                val levelId = PreferenceDelegate.get("level_menu_id", "")
                //从SP中拿到了levelId, 从筛选列表中取出真正的等级item和科目item
                run menu@{
                if (!TextUtils.isEmpty(levelId)) {
                    bean.data?.apply {
                        level_data?.find {
                            //从网络请求的等级列表中根据levelId找到选中的item, 并将其设为选中状态
                            it.id == levelId
                        }?.also {
                            selectedLevel ->
                            selectedLevel.selected = true
                            //等级被选中了，取出其对应的科目。并将科目也置于选中状态
                            val subjectId = PreferenceDelegate.get("free_subject_id", "")
                            // If the saved subject id matches no subject of the level, only the
                            // level stays selected.
                            subjectId?.apply {
                                selectedLevel.subject?.find {
                                    //从该等级的科目里根据subjectId找到选中的item
                                    it.id == this
                                }?.also {
                                    //选中的item在非默认情况下需要被选中
                                    it.selected = true
                                }
                            }
                        }
                    }
                } else {
                    //随便找一个等级作为默认推荐等级，注意服务端数据返回的默认等级的顺序性
                    bean.data?.level_data?.apply {
                        // A null or empty level list leaves nothing selected, and showLevelMenu
                        // still runs.
                        if (size > 0) {
                            get(0).selected = true
                        }
                    }
                }
                }
                //执行回调
                it.showLevelMenu(bean.data?.level_data)
            }
        },{ e ->
            view?.also {
                it.hideLoading()
                it.showMessage(NetErrors.handleException(e) , NetErrors.errorCode)
                // On an error, the view gets null as the menu after the message.
                it.showLevelMenu(null)
            }
        })

        addDisposable(disposable)

    }
}
