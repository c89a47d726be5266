package com.lantavel.mfstudy.ui.fragment

import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.library_webview.BridgeWebView

/**
 * Subclass layouts are expected to contain a BridgeWebView with id webview; when it is absent,
 * every call here is skipped.
 */
abstract class WebviewFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()
        view?.findViewById<BridgeWebView>(R.id.webview)?.onResume()
    }



    override fun onPause() {
        super.onPause()
        view?.findViewById<BridgeWebView>(R.id.webview)?.onPause()
    }



    /**
     * Runs before super.onDestroyView(), while view is still set; each step is skipped if the
     * layout has no web view.
     */
    override fun onDestroyView() {
        view?.findViewById<BridgeWebView>(R.id.webview)?.reload()
        view?.findViewById<BridgeWebView>(R.id.webview)?.clearCache(true)
        view?.findViewById<BridgeWebView>(R.id.webview)?.clearFormData()
        // Destroy comes last because the web view must not be used after it.
        view?.findViewById<BridgeWebView>(R.id.webview)?.destroy()
        super.onDestroyView()
    }
}
