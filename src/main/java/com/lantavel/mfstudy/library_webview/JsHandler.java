package com.lantavel.mfstudy.library_webview;

/**
 * Native handler the page calls by name through BridgeWebView; data is the page's JSON argument
 * and callback sends the answer back to the page.
 */
public interface JsHandler {
    /**
     * Called by BridgeWebView; reply to the page by calling callback.onCallBack with the answer.
     */
    void onHandler(String data, JsCallback callback);
}
