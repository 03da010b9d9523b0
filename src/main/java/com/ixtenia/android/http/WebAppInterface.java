/*
 * Gives page JavaScript, as a JSON string, the device, timestamp, MD5 key and version fields that
 * getRequestParams builds, without __ua.
 */
package com.ixtenia.android.http;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.ixtenia.android.utils.CrashHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppInterface {
	Context mContext;
	HttpInteractive httpInstance;
	/** Instantiate the interface and set the context */
	public WebAppInterface(Context c) {
		mContext = c;
		// The cast needs an Activity. getInstance also sets the shared database handle.
		httpInstance = HttpInteractive.getInstance((Activity) c);
	}

	@JavascriptInterface
	public String getPostParams() {
		
			JSONObject jsonObject = new JSONObject();
			try {
			long currentTime = System.currentTimeMillis();
			String md5timeStr = httpInstance.md5("YOUR_API_SALT" + currentTime);
			jsonObject.put("__device", "android");
			jsonObject.put("__timestamp", currentTime);
			jsonObject.put("__key", md5timeStr);
			jsonObject.put("__version", "2.0.2");
			} catch (JSONException e) {
				e.printStackTrace();
				CrashHandler .trackLog(e);
			}
			// After a JSONException, the fields put so far are still returned.
			return jsonObject.toString();
		
	}
}
