/*
 * Wraps one FMBean.DataBean, assigned once in the constructor and exposed read-only.
 */
package com.lantavel.mfstudy.player

import com.lantavel.mfstudy.model.bean.FMBean

class FmBeanHolder {
    constructor(fmBean: FMBean.DataBean) {
        this.fmBean = fmBean
    }
    val fmBean: FMBean.DataBean

}
