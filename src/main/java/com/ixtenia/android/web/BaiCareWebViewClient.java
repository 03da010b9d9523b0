/*
 * Every navigated or failing URL passes through parseCommend, which first resets commendArray and
 * then refills it only for bridge URLs. The array therefore reflects only the last URL seen, and a
 * caller must read it right after that navigation.
 */
package com.ixtenia.android.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页与客户端的桥：页面以 baicarejsbridge://命令/回调号?参数 的地址向客户端发命令。
 * 解析后由getCommendArray()取得 {命令, 参数, 回调号}；普通地址照常在本页打开，此时为null。
 */
public class BaiCareWebViewClient extends WebViewClient {
	public static final String BRIDGE = "baicarejsbridge://";

	private String[] commendArray;

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!parseCommend(url))
			view.loadUrl(url);
		// Returning true in every case stops the WebView's own loading, so non-bridge URLs are
		// loaded explicitly in the same view.
		return true;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// 不认识桥地址的WebView会把它当作加载出错报上来
		parseCommend(failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/** 按原样（不改大小写、不解码）拆出命令、回调号和第一个?之后的全部参数 */
	private boolean parseCommend(String url) {
		commendArray = null;
		if (url == null || !url.startsWith(BRIDGE))
			return false;
		String rest = url.substring(BRIDGE.length());
		String params = null;
		int q = rest.indexOf('?');
		if (q >= 0) {
			params = rest.substring(q + 1);
			rest = rest.substring(0, q);
		}
		int slash = rest.indexOf('/');
		String cmd = slash >= 0 ? rest.substring(0, slash) : rest;
		String callback = slash >= 0 ? rest.substring(slash + 1) : null;
		commendArray = new String[] { cmd, params, callback };
		return true;
	}

	public String[] getCommendArray() {
		return commendArray;
	}
}
