package com.lantavel.mfstudy

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.lantavel.mfstudy.library_common.SettingModel
import com.lantavel.mfstudy.media.PreferenceDelegate
import com.lantavel.mfstudy.model.bean.FreeFileBean
import com.lantavel.mfstudy.model.bean.LoginBean
import com.lantavel.mfstudy.net.ApiManager
import com.squareup.leakcanary.LeakCanary
import com.squareup.leakcanary.RefWatcher
import com.tencent.smtt.sdk.CookieManager

/**
 * The real application, created and started by the hotfix SDK from SophixStubApplication. Keeps
 * the app-wide state the screens share: the context, the activity in front, the signed-in user and
 * the switches the user sets in Settings.
 */
class App : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        // the running application: this one, or the hotfix SDK's stub that started it
        val application = applicationContext as Application
        // Set first in onCreate: DaoManager, ContentFormatter, SettingModel and PermissionUtils
        // read App.context, and reading this lateinit before it is set throws.
        context = application
        refWatcher = LeakCanary.install(application)
        application.registerActivityLifecycleCallbacks(ActivityTracker)
        // init has to run before any getCloudPushService call. register runs on every start, and
        // its outcome goes to PushCallback, which takes no action.
        PushServiceFactory.init(this)
        PushServiceFactory.getCloudPushService().register(this, PushCallback)
        // This only turns the channel on. When the switch is off nothing here turns it off;
        // initPush handles both states.
        if (canPushMsgPref) initPrivateService()
    }

    /** Keeps the activity in front, for dialogs and push routing. */
    private object ActivityTracker : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            // Set both here and in onActivityResumed, so the activity back in front after another
            // closes is held again.
            currentActivity = activity
        }

        override fun onActivityResumed(activity: Activity) {
            currentActivity = activity
        }

        override fun onActivityDestroyed(activity: Activity) {
            // Cleared only when the destroyed activity is the one held, so destroying an activity
            // in the back keeps the front one.
            if (currentActivity === activity) currentActivity = null
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        /**
         * Holds the Application itself, which lives as long as the process.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var context: Context

        /** Which server set ContentFormatter gives URLs for. */
        var appMode: Int = 0

        /**
         * Null before the first activity is created and after the held one is destroyed.
         */
        var currentActivity: Activity? = null

        private var refWatcher: RefWatcher? = null

        /** The signed-in user, kept across starts; null when signed out. */
        var userInfoPref: LoginBean.DataBean? by PreferenceDelegate("user_info", null)

        /** Download documents and videos off Wi-Fi. */
        var canDownloadPref: Boolean by PreferenceDelegate("can_download", false)

        /** Play videos on a mobile network. */
        var can4GPlayVideoPref: Boolean by PreferenceDelegate("can_4g_play_video", false)

        /** Receive push messages. */
        var canPushMsgPref: Boolean by PreferenceDelegate("can_push_msg", false)

        /**
         * Read and written only through getFileClassifyPref and setFileClassifyPref.
         */
        private var fileClassify: FreeFileBean.DataBean? by PreferenceDelegate("file_classify", null)

        fun saveUserInfo(user: LoginBean.DataBean?) {
            userInfoPref = user
        }

        fun getFileClassifyPref(): FreeFileBean.DataBean? = fileClassify

        fun setFileClassifyPref(item: FreeFileBean.DataBean?) {
            fileClassify = item
        }

        /**
         * This writes the user's switch only. The push channel changes when initPush is called.
         */
        fun setPushRegistered(registered: Boolean) {
            canPushMsgPref = registered
        }

        /** Turns the push channel on. */
        fun initPrivateService() {
            PushServiceFactory.getCloudPushService().turnOnPushChannel(PushCallback)
        }

        /** Turns the push channel off. */
        fun initContextModule() {
            PushServiceFactory.getCloudPushService().turnOffPushChannel(PushCallback)
        }

        /** Registers the device for push again, on the user's switch. */
        fun initPush() {
            if (canPushMsgPref) initPrivateService() else initContextModule()
        }

        /** The device id the push service registered, sent to the server with the account. */
        fun initAliHa(): String? = PushServiceFactory.getCloudPushService().deviceId

        /** Hands the signed-in token to the web pages as a cookie. */
        fun initWebView() {
            // This is X5's CookieManager, matching the X5 pages in BridgeWebView. The token is
            // read when this is called, so it must be called again after the token changes.
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            // The cookie is set for the web base URL only, the same prefix ContentFormatter's web
            // pages use.
            cookieManager.setCookie(SettingModel.getWebBaseUrl(context), "token=" + ApiManager.token)
        }

        /** Drops the cached user, so the next screen that needs one asks to log in. */
        fun initCache() {
            // Both are cleared together: the saved user and the token (set to "", not null).
            userInfoPref = null
            ApiManager.token = ""
        }

        /**
         * The context is not read. Every caller gets the one watcher from onCreate, or null before
         * onCreate has run.
         */
        fun getRefWatcher(@Suppress("UNUSED_PARAMETER") context: Context): RefWatcher? = refWatcher

        fun getSdk(activity: Activity): RefWatcher? = getRefWatcher(activity)
    }

    /**
     * Shared by register and by turning the channel on and off. Neither success nor failure
     * changes any state.
     */
    private object PushCallback : CommonCallback {
        override fun onSuccess(response: String?) {}
        override fun onFailed(errorCode: String?, errorMessage: String?) {}
    }
}
