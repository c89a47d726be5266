/*
 * View contract delivering one non-null share info record to implementers.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.ShareInfoBean

interface ShareInfoCallback {
    interface Callback : BaseView {
        fun onShareInfo(shareInfo: ShareInfoBean.DataBean)
    }
}
