package com.lantavel.mfstudy.ui.widget.player

import com.aliyun.player.source.UrlSource
import com.aliyun.player.source.VidSts

interface PlayerSource {
    fun getUUID():String
    /**
     * Returns a type key as a string; either source getter may return null.
     */
    fun getSourceType():String
    fun getFirstFrame():String
    fun getUrlSource(): UrlSource?
    fun getVidStsSource():VidSts?

    companion object {
        /**
         * The kind of source the video screen plays now, "VidAuth" or "localSource"; shared state.
         */
        var playSource: String = ""
    }
}
