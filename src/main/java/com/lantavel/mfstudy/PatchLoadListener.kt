/*
 * Holds one shared PatchLoadStatusListener instance, which SophixStubApplication registers to
 * receive Sophix patch load status callbacks.
 */
package com.lantavel.mfstudy

import com.taobao.sophix.listener.PatchLoadStatusListener

internal class PatchLoadListener : PatchLoadStatusListener {

    companion object {
        val instance = PatchLoadListener()
    }

    override fun onLoad(mode: Int, code: Int, info: String?, handlerCode: Int) {
    }
}
