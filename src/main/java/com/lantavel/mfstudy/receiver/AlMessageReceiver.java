/*
 * Turns push SDK callbacks into app events, and does so only while the app's push preference is
 * enabled. Notification extras named "answer.notice" set the launcher badge and post a sticky
 * count. Data messages have their content parsed as JSON and dispatched on the event bus by their
 * "event" and "name" fields. Taps on notifications that have no action are passed to
 * PushHandler.route with startMain false, and the other callbacks do nothing.
 */
package com.lantavel.mfstudy.receiver;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.message.CountHolder;
import com.lantavel.mfstudy.message.JsonMessage;
import com.lantavel.mfstudy.event.message.WorkUpdateEvent;
import com.lantavel.mfstudy.media.EventBus;

import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class AlMessageReceiver extends MessageReceiver {

    @Override
    public void onNotification(Context context, String title, String content, Map<String, String> extraMap) {
        if (App.Companion.getCanPushMsgPref()) {
            // Each extraMap entry becomes a JSON string field, so "name" and "count" are read from
            // the notification extras.
            handleAnswerNotice(new JSONObject(extraMap));
        }
    }

    @Override
    public void onMessage(Context context, CPushMessage message) {
        if (App.Companion.getCanPushMsgPref()) {
            Log.e("AlMessageReceiver", "onMessage, messageId: " + message.getMessageId() + ", title: " + message.getTitle() +
                    ", content:" + message.getContent() + ", traceInfo:" + message.getTraceInfo());
            try {
                // The content must be a JSON object. Malformed content throws JSONException, which
                // is caught and printed, so the message is dropped without dispatch.
                JSONObject json = new JSONObject(message.getContent());
                // The whole parsed object is passed on as params, so subscribers can read fields
                // beyond msgContent, which defaults to an empty string.
                dispatchMessage(message.getMessageId(),
                        message.getTitle(),
                        json.optString("msgContent", ""),
                        json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        try {
            // Passing false means a "thumb" payload does not start MainActivity first. Malformed
            // extras are caught and ignored.
            PushHandler.getInstance().route(context, new JSONObject(extraMap), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    /**
     * 未读消息通知 -> 答疑提醒
     */
    private void handleAnswerNotice(final JSONObject params) {
        if (params.optString("name", "").equalsIgnoreCase("answer.notice")) {
            int count = params.optInt("count", 0);
            // optInt falls back to 0 for a missing or non-numeric count, and counts of zero or
            // below leave the badge and the event bus untouched.
            if (count > 0) {
                ShortcutBadger.applyCount(App.Companion.getContext(), count);
                // Sticky, so a screen that subscribes later still receives the latest count.
                EventBus.postSticky(new CountHolder(count));
            }
        }
    }

    private void dispatchMessage(String id, String title, String msg, JSONObject params) {
        String event = params.optString("event", "");
        String name = params.optString("name", "");
        // Only the "app" event is handled. The three update names post the same JsonMessage type,
        // so subscribers tell them apart through params, while "work.update" posts a sticky
        // WorkUpdateEvent with no payload.
        switch (event) {
            case "app": {
                if (name.equalsIgnoreCase("doc.update")) {
                    EventBus.post(new JsonMessage(id, title, msg, params));
                } else if (name.equalsIgnoreCase("video.update")) {
                    EventBus.post(new JsonMessage(id, title, msg, params));
                } else if (name.equalsIgnoreCase("app.update")) {
                    EventBus.post(new JsonMessage(id, title, msg, params));
                } else if (name.equalsIgnoreCase("work.update")) {
                    EventBus.postSticky(new WorkUpdateEvent());
                }
            }
            break;
        }
    }
}
