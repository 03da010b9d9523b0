/*
 * Base for ordinary screens. onCreate fills the user-info helper, the HTTP helper, a session
 * snapshot and a Gson instance, so subclasses can use them once super.onCreate returns. getSession
 * re-reads the session from UserInfoUtils instead of trusting the field. The nested
 * WebChromeClient passes js alerts to the default handling.
 */
package com.ixtenia.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;

/**
 * 普通界面的基类：在子类的onCreate主体之前准备好用户信息、网络交互与session。
 * 不设置标题特性，子类自己请求自定义标题。
 */
public class BaseActivity extends Activity {
	protected UserInfoUtils uUtils;
	protected HttpInteractive httpInteractive;
	/**
	 * Snapshot taken in onCreate; it can go stale later, which is why getSession refreshes it.
	 */
	protected String session;
	protected Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses that read these fields must call super.onCreate before using them.
		super.onCreate(savedInstanceState);
		uUtils = UserInfoUtils.get(this);
		httpInteractive = HttpInteractive.getInstance(this);
		session = uUtils.getSession();
		gson = new Gson();
	}

	public String getSession() {
		// 每次重新读取，登录后得到的新session也能取到
		session = uUtils.getSession();
		return session;
	}

	/**
	 * 网页界面共用的WebChromeClient：js弹框照常显示
	 */
	public static class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
}
