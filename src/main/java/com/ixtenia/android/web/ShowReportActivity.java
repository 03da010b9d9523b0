/*
 * Shows the report for one order in a JavaScript-enabled WebView under the custom title bar, with
 * the title's right-hand action hidden. The page address is the report endpoint from
 * HttpInteractive.serverUrl with the "ORDER_ID" extra appended. Both the back key and the title
 * back button close the screen instead of walking web history. Result code 35 from a launched
 * activity loads the page again.
 */
package com.ixtenia.android.web;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;

public class ShowReportActivity extends BaseActivity implements View.OnClickListener {

	ImageView titleBack;
	TextView titleNext;
	TextView titleDes;
	WebView mainWeb;
	boolean isLoading = false;
	String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.web_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		order_id = getIntent().getStringExtra("ORDER_ID");
		initViews();
	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText(getString(R.string.person_report_list));
		titleNext = (TextView) findViewById(R.id.title_opera);
		titleNext.setVisibility(View.GONE);
		mainWeb = (WebView) findViewById(R.id.main_web_view);
		initWebView();
	}

	/**
	 * Alerts pass straight to the default WebChromeClient handling.
	 */
	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mainWeb.getSettings().setJavaScriptEnabled(true);
		// Same client_side bridge as the other web screens, so the page can fetch signed post
		// parameters.
		mainWeb.addJavascriptInterface(new WebAppInterface(this), "client_side");
		mainWeb.setWebChromeClient(new MyWebChromeClient());
		String targetUrl = HttpInteractive.serverUrl("http://api.report-service.example/v1/gene/electronic?orderid=");
		// The order id is concatenated raw after orderid=, e.g. 123 gives ...orderid=123. A
		// missing extra appends the text null.
		String tartetUrlWithSession = targetUrl + order_id;
		mainWeb.loadUrl(tartetUrlWithSession);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes the screen without going back through web history.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 35) {
			initWebView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
