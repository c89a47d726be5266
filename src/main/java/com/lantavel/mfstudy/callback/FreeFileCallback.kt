/*
 * View contract delivering a list of free files, which may arrive as null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.FreeFileBean

interface FreeFileCallback {
    interface Callback : BaseView {
        fun onFreeFiles(freeFiles: ArrayList<FreeFileBean.DataBean>?)
    }
}
