/*
 * Uploads a local image and saves the returned file reference as the user's avatar, reporting to a
 * PromptView.View2. uploadImage checks that the file exists, sends it through FileModel and, on a
 * success code with a non-empty data.file, chains into updateUserInfo with only the avatar set.
 * Every callback goes through view?.run, so nothing is shown once view is null.
 */
package com.lantavel.mfstudy.presenter

import android.text.TextUtils
import com.lantavel.mfstudy.callback.PromptView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_net.NetErrors
import com.lantavel.mfstudy.model.FileModel
import com.lantavel.mfstudy.model.UserRepository
import com.lantavel.mfstudy.model.bean.EditUserInfoBean
import com.lantavel.mfstudy.model.bean.UploadImgBean
import io.reactivex.functions.Consumer
import java.io.File

class AvatarPresenter :BasePresenter<PromptView.View2>(){
    private val fileModel by lazy { FileModel() }

    private val userModel by lazy { UserRepository() }

    fun uploadImage(path:String){

        checkViewAttached()
        view?.showLoading(null)
        val file = File(path)
        // A missing file ends the call before any request is made, so the loading indicator shown
        // just above must be hidden here.
        if(!file.exists()){
            view?.run {
                hideLoading()
                showMessage("图片不存在",NetErrors.errorCode)
            }
            return
        }
        val disposable = fileModel.uploadImage(file)
            .subscribe(
                Consumer<UploadImgBean>{
                    view?.run {
                        hideLoading()
                        // Any code other than CommonCodes.SUCCESS counts as a failure; its msg is
                        // shown only when non-null, so a null msg just hides the loader.
                        if(CommonCodes.SUCCESS !=it.code){
                            it.msg?.let { msg -> showMessage(msg,it.code) }
                        }else{
                            // A success code is not enough: an empty or missing data.file is
                            // treated as a failed upload, since there is no avatar value to save.
                            if(!TextUtils.isEmpty(it.data?.file)){
                                // Nickname and signature are null, so only the avatar field is
                                // sent; this starts a second request with its own loading
                                // indicator.
                                updateUserInfo(null,null,it.data?.file)
                            }else{
                                showMessage("图片上传失败",CommonCodes.ERROR)
                            }
                        }
                    }
                }, Consumer<Throwable> {
                    view?.run {
                        hideLoading()
                        showMessage(NetErrors.handleException(it), NetErrors.errorCode)
                    }
                })
        addDisposable(disposable)

    }

    fun updateUserInfo(nickname:String?,signature:String?,avatar:String?){
        checkViewAttached()
        view?.showLoading(null)
        addDisposable(userModel.updateUserInfo(nickname,signature,avatar).subscribe(
            Consumer<EditUserInfoBean> {
                view?.run {
                    hideLoading()
                    if(CommonCodes.SUCCESS!=it.code){
                        it.msg?.let { msg -> showMessage(msg,it.code) }
                    }else{
                        showToast("修改成功")
                        // without a nickname change, report the signature or else the avatar
                        if(TextUtils.isEmpty(nickname)){
                            // Example: the call from uploadImage, updateUserInfo(null, null,
                            // file), skips this branch and hands the file value to showPrompt; a
                            // non-empty nickname leaves only the toast.
                            if(!TextUtils.isEmpty(signature)){
                                showWarning(signature!!)
                            }else if(!TextUtils.isEmpty(avatar)){
                                showPrompt(avatar!!)
                            }
                        }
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
