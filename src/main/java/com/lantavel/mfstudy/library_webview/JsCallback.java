package com.lantavel.mfstudy.library_webview;

/**
 * Receives the answer of a bridge call: from the page for BridgeWebView.callHandler, or from
 * native code, to be sent back to the page, for a registered JsHandler.
 */
public interface JsCallback {
    /**
     * data is the answer text; for a JsHandler it is what the page gets back.
     */
    void onCallBack(String data);
}
