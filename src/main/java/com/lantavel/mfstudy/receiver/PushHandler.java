/*
 * Turns a push payload's "event" and "name" fields into navigation. For "app", the name selects
 * which screen opens. For "url", a browser view opens at the web base URL carrying the token and
 * an encoded redirect. For "thumb", the thumbnail and redirect URLs are posted on the event bus.
 * Every launch starts from the app's current foreground activity when there is one, and otherwise
 * from the given context with FLAG_ACTIVITY_NEW_TASK. Unknown events or names do nothing.
 */
package com.lantavel.mfstudy.receiver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lantavel.mfstudy.App;
import com.lantavel.mfstudy.download.PageType;
import com.lantavel.mfstudy.message.EmptyMessage;
import com.lantavel.mfstudy.message.UrlPair;
import com.lantavel.mfstudy.library_common.SettingModel;
import com.lantavel.mfstudy.media.EventBus;
import com.lantavel.mfstudy.net.ApiManager;
import com.lantavel.mfstudy.ui.activity.CourseHomeActivity;
import com.lantavel.mfstudy.ui.activity.DocSubjectListActivity;
import com.lantavel.mfstudy.ui.activity.ExeriseChildListActivity;
import com.lantavel.mfstudy.ui.activity.ExeriseListActivity;
import com.lantavel.mfstudy.ui.activity.MainActivity;
import com.lantavel.mfstudy.ui.activity.MulStatusRecyclerViewActivity;

import org.json.JSONObject;

public class PushHandler {

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile PushHandler instance;

    private PushHandler() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, taken under the
     * class lock, keeps two racing threads from each creating one.
     */
    public static PushHandler getInstance() {
        if (instance == null) {
            synchronized (PushHandler.class) {
                if (instance == null) {
                    instance = new PushHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Fields are read with optString, so missing keys become empty strings and fall through to no
     * action rather than throwing. startMain is consulted only for "thumb".
     */
    public void route(Context context, final JSONObject params, boolean startMain) {
        String event = params.optString("event", "");
        String name = params.optString("name", "");
        switch (event) {
            case "app": {
                if (name.equalsIgnoreCase("class.begin")) {
                    Activity top = App.Companion.getCurrentActivity();
                    // Compares simple class names. When the main screen is already on top, an
                    // EmptyMessage is posted to it instead of starting another MainActivity.
                    if (top != null && top.getClass().getSimpleName().equals(MainActivity.class.getSimpleName())) {
                        EventBus.post(new EmptyMessage());
                    } else {
                        Intent intent = new Intent(context, MainActivity.class);
                        if (top != null) {
                            top.startActivity(intent);
                        } else {
                            // Starting an activity from a context that is not an Activity requires
                            // a new task, so the flag is added only on this path.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                } else if (name.equalsIgnoreCase("question.update")) {
                    // level_id travels under the "id" extra and level_name under "title", so the
                    // target screen reads those keys.
                    Intent intent = new Intent(context, ExeriseChildListActivity.class);
                    intent.putExtra("course_id", params.optString("course_id", ""));
                    intent.putExtra("id", params.optString("level_id", ""));
                    intent.putExtra("title", params.optString("level_name", ""));

                    Activity top = App.Companion.getCurrentActivity();
                    if (top != null) {
                        top.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (name.equalsIgnoreCase("answer.notice")) {
                    Intent intent = new Intent(context, MulStatusRecyclerViewActivity.class);
                    intent.putExtra("action", PageType.MY_COMMENT);

                    Activity top = App.Companion.getCurrentActivity();
                    if (top != null) {
                        top.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } else if (name.equalsIgnoreCase("custom.push")) {
                    String courseType = params.optString("course_type", "");
                    Intent intent = new Intent(context, CourseHomeActivity.class);
                    // For example, course_type "3" or "6" opens ExeriseListActivity, and "9" opens
                    // DocSubjectListActivity with title and chapter_id. Any other value, including
                    // a missing one that reads as empty, keeps CourseHomeActivity.
                    if (courseType.equals("3") || courseType.equals("6")) {
                        /* 进入题库列表 */
                        intent = new Intent(context, ExeriseListActivity.class);
                        intent.putExtra("course_type", courseType);
                    } else if (courseType.equals("9")) {
                        /* 进入文库 */
                        intent = new Intent(context, DocSubjectListActivity.class);
                        intent.putExtra("title", params.optString("course_name", ""));
                        intent.putExtra("chapter_id", params.optString("subject_id", "0"));
                    }
                    // These extras go on whichever intent was chosen. For "9" this writes
                    // chapter_id a second time with the same value, which is "0" when subject_id
                    // is absent.
                    intent.putExtra("course_id", params.optString("course_id", ""));
                    intent.putExtra("course_name", params.optString("course_name", ""));
                    intent.putExtra("chapter_id", params.optString("subject_id", "0"));

                    Activity top = App.Companion.getCurrentActivity();
                    if (top != null) {
                        top.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
            break;
            case "url": {
                if (name.equalsIgnoreCase("custom.push")) {
                    String redirectUrl = params.optString("redirect_url", "");
                    // Concatenates the base URL, "synchroByToken?token=", the current token and
                    // "&redirect=" followed by the encoded redirect. Uri.encode escapes characters
                    // such as "?" and "&" so the redirect cannot split the outer query, and any
                    // path separator must come from getWebBaseUrl.
                    Uri uri = Uri.parse(SettingModel.Companion.getWebBaseUrl(App.Companion.getContext()) +
                            "synchroByToken?token=" + ApiManager.INSTANCE.getToken() +
                            "&redirect=" + Uri.encode(redirectUrl));
                    // ACTION_VIEW lets the system choose which app handles the built URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    Activity top = App.Companion.getCurrentActivity();
                    if (top != null) {
                        top.startActivity(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
            break;
            case "thumb": {
                // This runs before the name check, so when startMain is true MainActivity starts
                // for any "thumb" payload, even one whose name is not handled.
                if (startMain) {
                    context.startActivity(new Intent(context, MainActivity.class));
                }
                if (name.equalsIgnoreCase("custom.push")) {
                    String thumb_url = params.optString("thumb_url", "");
                    String redirect_url = params.optString("redirect_url", "");
                    // An empty thumb_url posts nothing, but an empty redirect_url is still posted
                    // alongside a thumbnail.
                    if (!TextUtils.isEmpty(thumb_url)) {
                        EventBus.post(new UrlPair(thumb_url, redirect_url));
                    }
                }
            }
            break;
        }
    }
}
