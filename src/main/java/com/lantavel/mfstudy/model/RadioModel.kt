/*
 * Reads radio listings by classify and records playback progress through ApiManager.service, with
 * ioToMain applied to both requests.
 */
package com.lantavel.mfstudy.model

import com.lantavel.mfstudy.library_net.rx.SchedulerProvider
import com.lantavel.mfstudy.model.bean.FMBean
import com.lantavel.mfstudy.model.bean.SimpleBean
import com.lantavel.mfstudy.net.ApiManager
import io.reactivex.Observable

class RadioModel : BaseModel() {
    fun getRadioInfo(classify: String): Observable<FMBean> {
        return ApiManager.service
                .getRadioList(classify)
                .compose(SchedulerProvider.ioToMain())
    }

    /**
     * All four values are strings, sent in the order radioID, status, playTime, parentID. The
     * caller formats status and playTime itself.
     */
    fun updatePlayRecord(radioID: String, status: String, playTime: String, parentID: String): Observable<SimpleBean> {
        return ApiManager.service
                .saveRadioRecord(radioID, status, playTime, parentID)
                .compose(SchedulerProvider.ioToMain())
    }
}
