/*
 * Sends a nickname change through UserRepository.updateUserInfo, leaving signature and avatar
 * null, and reports the outcome to a MessageView.View2. The subscription is passed to
 * addDisposable, and both callbacks hide the loading indicator before reporting, with nothing
 * shown once view is null.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.callback.MessageView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.EditUserInfoBean
import io.reactivex.functions.Consumer

class UserNicknamePresenter:BasePresenter<MessageView.View2>(){
    private val userModel  by lazy { UserRepository() }
    fun updateNickname(nickname:String){
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(userModel.updateUserInfo(nickname,null,null).subscribe(
            Consumer<EditUserInfoBean> {
                view?.run {
                    hideLoading()
                    if(CommonCodes.SUCCESS!=it.code){
                        // A non-success code shows the server msg only when it is non-null.
                        it.msg?.let { msg -> showMessage(msg,it.code) }
                    }else{
                        // On success the view first gets the new nickname through the one-argument
                        // showMessage, then the success text with the response code.
                        showMessage(nickname)
                        showMessage("修改成功",it.code)
                    }
                }
            }, Consumer<Throwable> {
                view?.run {
                    hideLoading()
                    showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                }
            }
        ))
    }
}
