package com.lantavel.mfstudy.library_webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * X5 web view with a small bridge between the page and named native handlers.
 * <p>
 * Page to native: the page calls {@code window.NativeBridge.callHandler(handlerName, jsonData,
 * callbackId)}; the handler registered under that name runs on the UI thread and its answer is
 * passed to the page's global function named callbackId, as {@code window[callbackId](answer)}.
 * <p>
 * Native to page: {@link #callHandler(String, String, JsCallback)} calls the page's global
 * function named handlerName with the data string, and hands the function's return value to the
 * callback.
 * <p>
 * Links matching a rule list are not loaded but reported to the listener.
 */
public class BridgeWebView extends WebView {

    /** Name of the object the page calls native handlers through. */
    public static final String BRIDGE_NAME = "NativeBridge";

    /**
     * Read only on the UI thread, inside dispatch. Register handlers on the UI thread too, since a
     * HashMap is not thread-safe.
     */
    private final Map<String, JsHandler> handlers = new HashMap<>();
    private final PageBridge pageBridge = new PageBridge();
    /**
     * The caller's list is kept, not copied, so later changes to it take effect.
     */
    private List<String> ruleList = new ArrayList<>();
    private List<String> mfdRuleList = new ArrayList<>();
    private OnWebViewListener listener;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        // Pages need JavaScript for the bridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        addJavascriptInterface(pageBridge, BRIDGE_NAME);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches are by substring. ruleList is checked first, so a URL matching both
                // lists goes to onRuleUrl.
                if (url != null) {
                    for (String rule : ruleList) {
                        if (url.contains(rule)) {
                            if (listener != null) listener.onRuleUrl(url);
                            // The load is stopped even when no listener is set.
                            return true;
                        }
                    }
                    for (String rule : mfdRuleList) {
                        if (url.contains(rule)) {
                            if (listener != null) listener.onMFDRuleUrl(url);
                            return true;
                        }
                    }
                }
                // The default lets this view load the URL.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) listener.onPageStarted();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onPageFinished(view);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null) listener.onReceivedError();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) listener.onReceivedTitle(title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                // The listener must answer the callback (null to cancel), or the page's file input
                // will not open again.
                if (listener != null) listener.openFileChooser(callback);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // true hands the callback to the listener, which must answer it.
                if (listener != null) {
                    listener.onShowFileChooser(callback);
                    return true;
                }
                // false tells the view the callback will not be used.
                return false;
            }
        });
    }

    /** Appends the app's tag to the default user agent, e.g. "... mfdApp/1.0.0". */
    public void setUserAgent(String userAgent) {
        WebSettings settings = getSettings();
        // This appends to the current string, so each call adds the tag again.
        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
    }

    /** URLs containing any of these (e.g. "mqqwpa") go to OnWebViewListener.onRuleUrl. */
    public void setRuleList(List<String> rules) {
        // null resets to an empty list, so the loop above never sees null.
        ruleList = rules == null ? new ArrayList<String>() : rules;
    }

    /** URLs containing any of these (the site's login pages) go to OnWebViewListener.onMFDRuleUrl. */
    public void setMFDRuleList(List<String> rules) {
        mfdRuleList = rules == null ? new ArrayList<String>() : rules;
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    public void registerHandler(String handlerName, JsHandler handler) {
        // A second registration under the same name replaces the first.
        handlers.put(handlerName, handler);
    }

    /** The object the page reaches as window.NativeBridge. */
    public PageBridge getPageBridge() {
        return pageBridge;
    }

    /**
     * Calls the page's global function handlerName with data as a string argument; its return
     * value (decoded from JSON when it is a string) goes to the callback.
     */
    public void callHandler(String handlerName, String data, final JsCallback callback) {
        // JSONObject.quote turns both into valid JS string literals. data arrives as a string, so
        // the page parses it itself. If there is no such function the script gives null and the
        // callback is skipped.
        String script = "(function(){var f=window[" + JSONObject.quote(handlerName) + "];"
                + "return typeof f==='function'?f(" + JSONObject.quote(data == null ? "" : data) + "):null;})()";
        evaluateJavascript(script, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                // The callback is not called for null or undefined, which also covers a missing
                // function.
                if (callback != null && value != null && !"null".equals(value) && !"undefined".equals(value)) {
                    callback.onCallBack(decodeJsValue(value));
                }
            }
        });
    }

    /** evaluateJavascript gives a string result JSON-encoded ("\"abc\""); other values stay as they are. */
    private static String decodeJsValue(String value) {
        if (value.startsWith("\"")) {
            try {
                // Wrapped in an array because JSONArray parses a bare string value: "\"a\\nb\""
                // gives a, newline, b.
                return new JSONArray("[" + value + "]").getString(0);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /** Runs the named handler with the page's data; an unknown name is ignored. */
    private void dispatch(String handlerName, String data, final String callbackId) {
        // Runs on the UI thread, because PageBridge posts here.
        JsHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.onHandler(data, new JsCallback() {
            @Override
            public void onCallBack(String answer) {
                // An empty callbackId means the page wants no answer, so the answer is dropped.
                if (TextUtils.isEmpty(callbackId)) {
                    return;
                }
                // evaluateJavascript must run on the UI thread, so a handler answering from
                // another thread has to post back first. A null answer reaches the page as "".
                evaluateJavascript("(function(){var f=window[" + JSONObject.quote(callbackId) + "];"
                        + "if(typeof f==='function')f(" + JSONObject.quote(answer == null ? "" : answer) + ");})()", null);
            }
        });
    }

    /**
     * Entry point of the page: window.NativeBridge.callHandler(handlerName, jsonData, callbackId).
     * Called on the bridge thread, so the handler is run on the UI thread.
     */
    public class PageBridge {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            // JavascriptInterface methods run on a WebView background thread. The post moves
            // handling onto this view's UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }

    /** Page events and links caught by the rule lists. */
    public interface OnWebViewListener {
        void onPageStarted();

        void onPageFinished(WebView view);

        void onReceivedTitle(String title);

        void openFileChooser(ValueCallback<Uri> callback);

        void onReceivedError();

        void onShowFileChooser(ValueCallback<Uri[]> callback);

        void onRuleUrl(String url);

        void onMFDRuleUrl(String url);
    }
}
