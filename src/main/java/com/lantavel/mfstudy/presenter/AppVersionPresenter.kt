/*
 * Asks MiscRepository for the latest app version and, on a success code, compares the server's
 * version with the installed version name, asking the attached view to show the update when it
 * qualifies. checkAppVersion needs a view attached. Its subscription goes to addDisposable, and
 * errors are ignored, so a failed request shows nothing.
 */
package com.lantavel.mfstudy.presenter

import com.lantavel.mfstudy.App
import com.lantavel.mfstudy.callback.VersionView
import com.lantavel.mfstudy.library_common.CommonCodes
import com.lantavel.mfstudy.library_common.util.AppInfo
import com.lantavel.mfstudy.model.MiscRepository
import com.lantavel.mfstudy.model.bean.AppVersionBean

import io.reactivex.functions.Consumer

class AppVersionPresenter : BasePresenter<VersionView.View2>() {
    private val settingsModel by lazy {
        MiscRepository()
    }

    /**
     * Set from every success response, even when no prompt follows.
     */
    private var appVersion: AppVersionBean.DataBean? = null

    fun checkAppVersion() {
        checkViewAttached()
        val disposable = settingsModel
                .getAppVersion()
                .subscribe(Consumer<AppVersionBean> {
                    view?.apply {
                        if (it.code == CommonCodes.SUCCESS) {
                                val currentVersion = AppInfo.getVersionName(App.context)
                                appVersion = it.data
                                val latestVersion = appVersion?.latest_version
                                // A prompt needs all of these: a latest version that is newer than
                                // the installed one, a download URL, and update_level below 3
                                // after toInt(). For example, level 2 prompts but level 3 does
                                // not.
                                if (latestVersion != null && AppInfo.isUpdateAvailable(currentVersion, latestVersion) &&
                                        appVersion?.download_url != null && appVersion?.update_level!!.toInt() < 3) {
                                    showVersion(appVersion!!)
                                }
                        }
                    }
                }, Consumer<Throwable> {
                })
        addDisposable(disposable)
    }
}
