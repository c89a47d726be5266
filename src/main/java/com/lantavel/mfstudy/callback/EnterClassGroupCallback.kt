/*
 * View contract delivering the non-null result of entering a class group.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.EnterClassGroupBean

interface EnterClassGroupCallback {
    interface Callback : BaseView {
        fun onEnterGroup(enterClassGroup: EnterClassGroupBean.DataBean)
    }
}
