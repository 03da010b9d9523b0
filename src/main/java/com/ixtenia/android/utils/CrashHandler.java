/*
 * Logs any caught Throwable at error level under one tag, with its text and stack trace.
 */
package com.ixtenia.android.utils;

import android.util.Log;

/**
 * 记录捕获到的异常日志
 */
public class CrashHandler {

	private static final String TAG = "CrashHandler";

	public static void trackLog(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
