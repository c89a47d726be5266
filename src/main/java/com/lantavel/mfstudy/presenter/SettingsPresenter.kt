/*
 * Backs a settings screen. On attach it asks MiscRepository for the latest app version and tells
 * the view whether to offer an update. Logout calls LoginModel and then notifies the view. Both
 * subscriptions are added to the base presenter's disposables.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.callback.UpdateView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.model.LoginModel
import com.lantavel.mfstudy.model.MiscRepository

class SettingsPresenter : BasePresenter<UpdateView.View2>() {

    private val settingsModel by lazy { MiscRepository() }
    private val loginModel by lazy { LoginModel() }

    fun isViewAttached() {
        checkViewAttached()

        val disposable = settingsModel.getAppVersion()
            .subscribe(
                { bean ->
                    view?.apply {
                        // Errors and non-success responses leave the view untouched. An update is
                        // offered only when a latest version exists, AppInfo finds it newer than
                        // the installed version name, a download URL is present and update_level
                        // is below 3; any other successful response gives showUpdate null.
                        if (bean.code == CommonCodes.SUCCESS && bean.data != null) {
                            val data = bean.data!!
                            val currentVersion =
                                AppInfo.getVersionName(App.context)
                            val latestVersion = data.latest_version
                            if (latestVersion != null &&
                                AppInfo.isUpdateAvailable(currentVersion, latestVersion)
                                && data.download_url != null && data.update_level.toInt() < 3
                            ) showUpdate(data)
                            else showUpdate(null)
                        }
                    }
                },
                {}
            )
        addDisposable(disposable)
    }

    fun logout() {
        val disposable = loginModel.logout()
            .subscribe(
                {
                    // Success and failure both call onUpdateCancelled, so the view reacts the same
                    // way whatever the logout result.
                    view?.onUpdateCancelled()
                },
                {
                    view?.onUpdateCancelled()
                }
            )
        addDisposable(disposable)
    }
}
