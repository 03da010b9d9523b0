/*
 * Lets the user type a suggestion and posts it, together with the stored session, to the feedback
 * endpoint. Tapping the send view disables it until the request ends, so a second tap can't send
 * it again in the meantime. Each later path, whether empty input, success or any error callback,
 * enables it again. verifyCode turns a code into a reaction. Code 0 shows a success toast and
 * closes the screen, code 1 shows an empty-content dialog, and other codes do nothing. The local
 * empty check reuses code 1, so it shows the same message.
 */
package com.ixtenia.android.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 您的建议
 * 
 */
public class SettingSuggestActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backView;
	TextView descView;
	TextView exitView, operaView;
	EditText suggest_edit;
	HttpInteractive httpInteractive;
	CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_suggest);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		suggest_edit = (EditText) findViewById(R.id.suggest_edit);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getString(R.string.your_suggest));
		exitView = (TextView) findViewById(R.id.exit);
		exitView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			// The view is disabled before the request starts, so it can't be tapped again while
			// startRequest runs.
			exitView.setEnabled(false);
			startRequest();
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	/**
	 * 提交建议的接口
	 */
	public void startRequest() {
		httpInteractive = HttpInteractive.getInstance(this);
		String contentString = suggest_edit.getText().toString();
		// An empty box gives an empty string of length 0. That passes the length check, re-enables
		// the button and shows the empty-content dialog without contacting the server.
		if (contentString == null || contentString.length() < 1) {
			exitView.setEnabled(true);
			verifyCode(1);
		} else {
			RequestParams params = httpInteractive.getRequestParams();
			params.put("content", contentString);
			params.put("__session", UserInfoUtils.get(SettingSuggestActivity.this).getSession());
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						// The server's code field picks the reaction. For example, 0 closes the
						// screen, while any value other than 0 or 1 leaves it open with the text
						// kept.
						int returncode = HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
						verifyCode(returncode);
					}
					// This runs even when data is null, so the button never stays disabled after a
					// reply.
					exitView.setEnabled(true);
				}

				@Override
				public void onCodeError(int statusCode, int code) {
					exitView.setEnabled(true);
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					exitView.setEnabled(true);
				}

				@Override
				public void onFailure(int statusCode, int code) {
					exitView.setEnabled(true);
				}
			});
			httpInteractive.post("/feedback/add", params);
		}
	}

	public void verifyCode(int code) {
		switch (code) {
		case 0:
			Toast.makeText(this, "发送成功", 500).show();
			finish();
			break;
		case 1:
			showDialog("内容不能为空");
			break;
		}
	}

	/**
	 * Each call builds a new dialog and overwrites the field, so only the latest dialog is
	 * referenced.
	 */
	public void showDialog(String str) {
		customDialog = new CustomDialog(SettingSuggestActivity.this)
				.setTitle(str);
		customDialog.show();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
