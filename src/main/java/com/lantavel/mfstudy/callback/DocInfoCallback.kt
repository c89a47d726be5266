/*
 * View contract delivering one non-null document info record to implementers.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.DocInfoBean

interface DocInfoCallback {
    interface Callback : BaseView {
        fun onDocInfo(beItem: DocInfoBean.DataBean)
    }
}
