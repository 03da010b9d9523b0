/*
 * Turns a response body into a string known to hold a JSON object, or into null. parse decodes the
 * bytes with the default charset, and getJsonObject turns a JSON array, a bare value or malformed
 * text into null.
 */
package com.ixtenia.android.utils;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 服务器返回数据的解析
 */
public class HttpJsonParser {

	/**
	 * 把返回的字符串解析为 JsonObject，不是 JSON 对象时返回 null
	 */
	public static JsonObject getJsonObject(String data) {
		try {
			return JsonParser.parseString(data).getAsJsonObject();
		} catch (Exception e) {
			CrashHandler.trackLog(e);
			return null;
		}
	}

	/**
	 * 检查返回内容：是 JSON 对象时返回其字符串，否则返回 null（按请求失败处理）
	 */
	public static Object parse(int statusCode, byte[] body, Context ctx) {
		if (body == null) {
			return null;
		}
		String data = new String(body);
		return getJsonObject(data) == null ? null : data;
	}
}
