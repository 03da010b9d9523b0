/*
 * Hosts a JavaScript-enabled web page that talks with the app in both directions. When the page
 * requests a navigation, the WebViewClient hands it to the superclass, then reads a command array
 * from getCommendArray. dealCmd acts on the command's first element: it opens login, reports login
 * state or the session, closes the screen, or hides the keyboard. Answers go back by loading
 * javascript: URLs that call BaicareJSBridge.callback with the page-supplied id from element 2.
 * Back handling goes to the page's BaicareJSBridge.prev() until a load fails, and only then falls
 * back to WebView history.
 */
package com.ixtenia.android.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.loopj.android.http.RequestParams;

public class NIFTYActivity extends BaseActivity implements View.OnClickListener {

	ImageView titleBack;
	TextView titleNext;
	TextView titleDes;
	WebView mainWeb;
	/**
	 * Set to true on a load error or when about:blank finishes loading, and never reset in this
	 * class. Once true, back handling stops delegating to the page.
	 */
	boolean isLoading = false;
	boolean loadFailed = false;
	/**
	 * Page address from the "operaUrl" extra. initWebView calls contains on it, so the extra must
	 * be present.
	 */
	String targetURL;

	UserInfoUtils uUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title must be requested before setContentView, and the title layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.web_page);
		uUtils = UserInfoUtils.get(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Read before initViews, because initViews ends by loading this URL.
		targetURL = getIntent().getStringExtra("operaUrl");
		initViews();
	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText(getString(R.string.nifty_title));
		titleNext = (TextView) findViewById(R.id.title_opera);
		mainWeb = (WebView) findViewById(R.id.main_web_view);
		initWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView() {
		WebSettings ws = mainWeb.getSettings();
		ws.setJavaScriptEnabled(true);
		// Lets page scripts call WebAppInterface's annotated methods through the global name
		// client_side.
		mainWeb.addJavascriptInterface(new WebAppInterface(this), "client_side");
		mainWeb.setWebViewClient(new BaiCareWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String[] commend = getCommendArray();
				dealCmd(commend);
				// Returning true keeps the WebView from loading the URL. Every navigation request
				// is consumed as a command, and none of them navigates.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadFailed = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
				String[] commend = getCommendArray();
				dealCmd(commend);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// A page that ends on about:blank counts as a failed load, just like
				// onReceivedError.
				if (TextUtils.equals("about:blank", url)) {
					loadFailed = true;
				}
				super.onPageFinished(view, url);
			}

		});
		mainWeb.setWebChromeClient(new MyWebChromeClient());
		RequestParams params = HttpInteractive.getInstance(this)
				.getRequestParams();
		params.put("__session", uUtils.getSession());
		String targetUrl = targetURL;
		// Appends the session with the right separator, e.g. "h/p" gives "h/p?__session=abc",
		// while "h/p?a=1" gives "h/p?a=1&__session=abc".
		String targetUrlWithSession = targetUrl + (targetUrl.contains("?") ? "&" : "?") + "__session" + "="
				+ uUtils.getSession();
		mainWeb.loadUrl(targetUrlWithSession);
	}

	/**
	 * A null array is ignored. For checkLogin and getSession, element 2 is pasted unquoted into
	 * the script as the callback id, so those commands need at least three elements. For example,
	 * ["getSession", x, "7"] with session abc loads javascript:BaicareJSBridge.callback(7,'abc').
	 */
	private void dealCmd(String[] commend) {
		if (commend != null) {
			if (commend.length > 0 && TextUtils.equals("login", commend[0])) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// onActivityResult ignores this request code and reacts only to result code 35.
				startActivityForResult(intent, 200);
			}

			if (commend.length > 0
					&& TextUtils.equals("checkLogin", commend[0])) {
				// Always answers true. No login state is actually checked here.
				String callBackStr = "javascript:BaicareJSBridge.callback("
						+ commend[2] + ",true) ";
				mainWeb.loadUrl(callBackStr);
			}

			if (commend.length > 0
					&& TextUtils.equals("closeWebview", commend[0])) {
				// Finishing is posted as a later main-thread message instead of happening inside
				// the WebViewClient callback.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				});
			}

			if (commend.length > 0
					&& TextUtils.equals("closeKeyboard", commend[0])) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			if (commend.length > 0
					&& TextUtils.equals("getSession", commend[0])) {
				String callBackStr = "javascript:BaicareJSBridge.callback("
						+ commend[2] + ",'" + uUtils.getSession() + "') ";
				mainWeb.loadUrl(callBackStr);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While pages load fine, the page decides what back means. After a failure, WebView
			// history is used, and then the default key handling.
			if (!loadFailed) {
				String callBackStr = "javascript:BaicareJSBridge.prev()";
				mainWeb.loadUrl(callBackStr);
				return true;
			}
			if (mainWeb.canGoBack()) {
				mainWeb.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Same order as the back key, except the activity finishes when there is neither a
			// working page nor history.
			if (!loadFailed) {
				String callBackStr = "javascript:BaicareJSBridge.prev()";
				mainWeb.loadUrl(callBackStr);
				break;
			}
			if (mainWeb.canGoBack()) {
				mainWeb.goBack();
				break;
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 35 reruns initWebView, which installs new clients and reloads the target URL
		// with the session current at that moment.
		if (resultCode == 35) {
			initWebView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
