/*
 * View contract delivering a non-null document list, or an empty signal instead.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.DocListBean

interface DocListCallback {
    interface Callback : BaseView {
        fun onDocs(docs: ArrayList<DocListBean.DataBean>)
        fun onDocsEmpty()
    }
}
