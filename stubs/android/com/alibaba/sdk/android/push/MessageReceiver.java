// Stand-in for Aliyun push's MessageReceiver (com.alibaba.sdk.android.push), which no registry here
// serves: the app's push receiver extends it. A broadcast with ACTION_RECEIVE (what
// CloudPushService.deliver sends) is turned back into onMessage with the CPushMessage it carries,
// or, when it carries a notification's extra fields (CloudPushService.deliverNotification), into
// onNotification, or, when it carries a tapped notification's extras (CloudPushService.tapNotification),
// into onNotificationClickedWithNoAction. The other notification callbacks are there for the app
// to override; this stand-in does not call them.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    static final String EXTRA_MESSAGE_ID = "messageId";
    static final String EXTRA_APP_ID = "appId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_TRACE_INFO = "traceInfo";
    static final String EXTRA_NOTIFICATION_EXTRAS = "notificationExtras";
    static final String EXTRA_CLICKED_EXTRAS = "clickedExtras";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        if (intent.hasExtra(EXTRA_NOTIFICATION_EXTRAS)) {
            @SuppressWarnings("unchecked")
            Map<String, String> extras = (Map<String, String>) intent.getSerializableExtra(EXTRA_NOTIFICATION_EXTRAS);
            onNotification(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT), extras);
            return;
        }
        if (intent.hasExtra(EXTRA_CLICKED_EXTRAS)) {
            onNotificationClickedWithNoAction(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_CLICKED_EXTRAS));
            return;
        }
        CPushMessage message = new CPushMessage();
        message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
        message.setAppId(intent.getStringExtra(EXTRA_APP_ID));
        message.setTitle(intent.getStringExtra(EXTRA_TITLE));
        message.setContent(intent.getStringExtra(EXTRA_CONTENT));
        message.setTraceInfo(intent.getStringExtra(EXTRA_TRACE_INFO));
        onMessage(context, message);
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
                                               Map<String, String> extraMap, int openType,
                                               String openActivity, String openUrl) {
    }
}
