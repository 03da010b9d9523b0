/*
 * Static checks used around push registration: the format of tags and aliases, current network
 * connectivity, and blank strings.
 */
package com.ixtenia.android.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

/**
 * 推送相关的工具方法
 */
public class PushUtil {

	/** 别名和标签只能是字母、数字、下划线、中划线和汉字 */
	public static boolean isValidTagAndAlias(String s) {
		// An empty string fails, because the character class must match at least once.
		return Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]+$").matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
