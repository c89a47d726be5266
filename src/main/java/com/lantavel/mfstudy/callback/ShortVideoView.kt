/*
 * Short video screen contract that receives video data and notify data; either of them may be
 * null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ShortVideoBean
import com.lantavel.mfstudy.model.bean.ShortVideoNotifyBean

interface ShortVideoView {

    interface View2: BaseView {
        fun showShortVideo(video: ShortVideoBean.DataBean?)
        fun showNotify(notify: ShortVideoNotifyBean.DataBean?)
    }
}
