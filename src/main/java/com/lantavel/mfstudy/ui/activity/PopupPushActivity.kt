/*
 * Opened when the push SDK reports a system notification tap: it shows the launcher layout, passes
 * the notification extras as JSON to PushHandler for routing, then closes itself.
 */
package com.lantavel.mfstudy.ui.activity

import android.os.Bundle

import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.lantavel.mfstudy.R
import com.lantavel.mfstudy.receiver.PushHandler

import org.json.JSONException
import org.json.JSONObject

/**
 * 推送通知打开Activity
 */
class PopupPushActivity:AndroidPopupActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_launcher)
	}

	override fun onSysNoticeOpened(title: String?, content: String?, extMap: MutableMap<String, String>?) {
		try {
			// Null extras become an empty map, so routing still runs with an empty JSON object.
			val jsonObject = JSONObject(extMap ?: emptyMap<String, String>())
			PushHandler.getInstance().route(this,jsonObject,true)
		} catch (e: JSONException) {
			e.printStackTrace()
		}

		// Runs even when building the JSON throws, so the activity never stays open.
		finish()
	}
}
