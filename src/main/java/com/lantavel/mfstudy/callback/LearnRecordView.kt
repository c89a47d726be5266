/*
 * Screen contract that receives one learn record, which may be null, to display.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.LearnRecordBean

interface LearnRecordView {
    interface View2 : BaseView {
        fun showLearnRecord(record: LearnRecordBean.DataBean?)
    }
}
