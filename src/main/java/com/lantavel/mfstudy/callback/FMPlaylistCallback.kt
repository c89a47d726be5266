/*
 * View contract delivering an FM playlist, which may arrive as null.
 */
package com.lantavel.mfstudy.callback

import com.lantavel.mfstudy.model.bean.FMBean

interface FMPlaylistCallback {
    interface Callback : BaseView {
        fun onFmPlaylist(fmPlaylist: ArrayList<FMBean.DataBean>?)
    }
}
