// Stand-in for Aliyun push's CloudPushService (com.alibaba.sdk.android.push), which no registry
// here serves. There is no push server here: it keeps whether the app registered and whether the
// push channel is on, and deliver hands a message to the app's MessageReceiver (a broadcast with
// MessageReceiver.ACTION_RECEIVE to the app's own package) while registered and on, and
// deliverNotification hands it a notification's title, summary and extra fields the same way
// (the stand-in shows nothing in the status bar), and tapNotification hands it the user's tap on a
// notification sent with no open action (onNotificationClickedWithNoAction). Callbacks are
// answered at once, with success.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CloudPushService {
    private boolean registered;
    private boolean channelOn = true;
    private String deviceId;

    /** Made once, by PushServiceFactory. */
    public CloudPushService() {
    }

    public synchronized void register(Context context, CommonCallback callback) {
        registered = true;
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
        }
        if (callback != null) {
            callback.onSuccess(deviceId);
        }
    }

    public synchronized void turnOnPushChannel(CommonCallback callback) {
        channelOn = true;
        if (callback != null) {
            callback.onSuccess("on");
        }
    }

    public synchronized void turnOffPushChannel(CommonCallback callback) {
        channelOn = false;
        if (callback != null) {
            callback.onSuccess("off");
        }
    }

    /** The id this install got at register, null before. */
    public synchronized String getDeviceId() {
        return deviceId;
    }

    public synchronized boolean isRegistered() {
        return registered;
    }

    public synchronized boolean isPushChannelOn() {
        return channelOn;
    }

    /** A broadcast to the app's MessageReceiver, or null while push is off (not registered or channel closed). */
    private static Intent toReceiver(Context context) {
        CloudPushService service = PushServiceFactory.getCloudPushService();
        synchronized (service) {
            if (!service.registered || !service.channelOn) {
                return null;
            }
        }
        Intent intent = new Intent(MessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    /**
     * Hands a pushed message to the app's MessageReceiver; returns false (and sends nothing) when
     * the app has not registered or has turned the push channel off.
     */
    public static boolean deliver(Context context, CPushMessage message) {
        Intent intent = toReceiver(context);
        if (intent == null) {
            return false;
        }
        intent.putExtra(MessageReceiver.EXTRA_MESSAGE_ID, message.getMessageId());
        intent.putExtra(MessageReceiver.EXTRA_APP_ID, message.getAppId());
        intent.putExtra(MessageReceiver.EXTRA_TITLE, message.getTitle());
        intent.putExtra(MessageReceiver.EXTRA_CONTENT, message.getContent());
        intent.putExtra(MessageReceiver.EXTRA_TRACE_INFO, message.getTraceInfo());
        context.sendBroadcast(intent);
        return true;
    }

    /** Hands a pushed notification to the app's MessageReceiver (onNotification); false as deliver. */
    public static boolean deliverNotification(Context context, String title, String summary, Map<String, String> extras) {
        return sendNotification(context, title, summary, MessageReceiver.EXTRA_NOTIFICATION_EXTRAS, new HashMap<>(extras));
    }

    /**
     * Hands the app's MessageReceiver a tap on a notification sent with no open action
     * (onNotificationClickedWithNoAction, the extras as a JSON object); false as deliver.
     */
    public static boolean tapNotification(Context context, String title, String summary, Map<String, String> extras) {
        return sendNotification(context, title, summary, MessageReceiver.EXTRA_CLICKED_EXTRAS, new JSONObject(extras).toString());
    }

    /** Sends a notification's title and summary, with its extras under {@code key}, to the app's MessageReceiver; false as deliver. */
    private static boolean sendNotification(Context context, String title, String summary, String key, Serializable extras) {
        Intent intent = toReceiver(context);
        if (intent == null) {
            return false;
        }
        intent.putExtra(MessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(MessageReceiver.EXTRA_CONTENT, summary);
        intent.putExtra(key, extras);
        context.sendBroadcast(intent);
        return true;
    }
}
