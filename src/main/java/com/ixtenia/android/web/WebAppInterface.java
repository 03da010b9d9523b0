/*
 * Gives page JavaScript a JSON string of request fields: device type, a millisecond timestamp, an
 * MD5 key built from a fixed prefix plus that same timestamp, and a version. The key and
 * __timestamp use one currentTime value, so they always match each other.
 */
package com.ixtenia.android.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixtenia.android.http.HttpInteractive;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {

	Context mContext;
	HttpInteractive httpInstance;

	public WebAppInterface(Context c) {
		mContext = c;
		// Casts the context, so it must be given an Activity.
		httpInstance = HttpInteractive.getInstance((Activity) mContext);
	}

	@JavascriptInterface
	public String getPostParams() {
		JSONObject jsonObject = new JSONObject();
		try {
			long currentTime = System.currentTimeMillis();
			String md5timeStr = httpInstance.md5("YOUR_API_KEY_SALT"
					+ currentTime);
			jsonObject.put("__device", "android");
			jsonObject.put("__timestamp", currentTime);
			jsonObject.put("__key", md5timeStr);
			jsonObject.put("__version", "1.1.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

}
