/*
 * Starts the app through the Sophix hotfix SDK. attachBaseContext installs MultiDex and then
 * configures and initializes SophixManager with the app version, debug and log settings and the
 * shared patch load listener. The nested stub class points Sophix at App as the application to
 * run.
 */
package com.lantavel.mfstudy

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.multidex.MultiDex
import com.taobao.sophix.SophixApplication
import com.taobao.sophix.SophixEntry
import com.taobao.sophix.SophixManager

class SophixStubApplication : SophixApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super so the base context exists. It runs before initSophix so classes
        // outside the primary dex can load during setup.
        MultiDex.install(this)
        initSophix()
    }

    @Keep
    @SophixEntry(App::class)
    class RealApplicationStub

    private fun initSophix() {
        // If the package lookup throws, a fixed version name is used instead, so SDK setup still
        // goes ahead.
        val versionName: String = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            "2.3.0"
        }

        //初始化SDK
        SophixManager.getInstance().setContext(this)
                .setAppVersion(versionName)
                .setSecretMetaData("YOUR_SOPHIX_APP_KEY", "YOUR_SOPHIX_APP_SECRET", "YOUR_SOPHIX_RSA_SECRET")
                .setEnableDebug(false)
                .setEnableFullLog()
                .setPatchLoadStatusStub(PatchLoadListener.instance)
                .initialize()
    }
}
