// Stand-in for the Weibo SDK 4.x WbShareHandler (com.sina.weibo.sdk.share), which no registry here
// serves. There is no Weibo here, so every share ends as if the user cancelled it. The real SDK
// returns the outcome to the sharing activity, which implements WbShareCallback; here shareMessage
// calls that activity's onWbShareCancel (posted on the main thread) when it implements it.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.lang.ref.WeakReference;

public class WbShareHandler {
    private final WeakReference<Activity> activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity target = activity.get();
                if (target instanceof WbShareCallback) {
                    ((WbShareCallback) target).onWbShareCancel();
                }
            }
        });
    }
}
