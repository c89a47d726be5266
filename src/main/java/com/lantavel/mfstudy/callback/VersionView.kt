/*
 * Screen contract that receives non-null app version data to show.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.AppVersionBean

interface VersionView {

    interface View2 : BaseView {
        fun showVersion(version: AppVersionBean.DataBean)
    }
}
