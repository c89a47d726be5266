// Stand-in for Aliyun push's AndroidPopupActivity (com.alibaba.sdk.android.push), which no registry
// here serves: the activity a tapped push notification opens. Once it is created it calls
// onSysNoticeOpened with the title, summary and extras the opening Intent carries (extras
// "title", "summary", and "extraMap" as a JSON object of strings); an Intent without them gives
// nulls and an empty map.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AndroidPopupActivity extends Activity {
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_MAP = "extraMap";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Map<String, String> extras = new HashMap<>();
            String json = intent != null ? intent.getStringExtra(EXTRA_MAP) : null;
            if (json != null) {
                try {
                    JSONObject object = new JSONObject(json);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        extras.put(key, object.optString(key));
                    }
                } catch (JSONException ignored) {
                    // Unreadable extras are left out.
                }
            }
            onSysNoticeOpened(intent != null ? intent.getStringExtra(EXTRA_TITLE) : null,
                    intent != null ? intent.getStringExtra(EXTRA_SUMMARY) : null, extras);
        }
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap);
}
