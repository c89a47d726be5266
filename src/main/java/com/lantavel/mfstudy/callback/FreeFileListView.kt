/*
 * Screen contract that receives a list of free files, which may be null, to display.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.FreeFileBean

interface FreeFileListView {

    interface View2 : BaseView {
        fun showFreeFiles(files: ArrayList<FreeFileBean.DataBean>?)
    }
}
