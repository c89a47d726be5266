/*
 * Splash screen contract: a list of ads, a timed ad with its seconds and optional URL, and a skip
 * signal.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AdvertBean

interface SplashView {

    interface View2 : BaseView {
        fun showAds(ads: ArrayList<AdvertBean.AdvertItemBean>)
        fun showTimedAd(seconds: Long, url: String?)
        fun onAdSkip()
    }
}
