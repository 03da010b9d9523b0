/*
 * Plain stand-in for the Umeng analytics service (com.umeng.analytics). The real SDK on Maven
 * Central (com.umeng.umsdk:analytics) needs Umeng's common SDK, which isn't served, and reports to
 * Umeng's servers; this one only logs the page and event calls the app makes.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}
}
