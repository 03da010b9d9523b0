/*
 * Lets a signed-in user change their password. A tap on confirm disables the button and calls
 * startRequest, which checks that all three fields are filled and that the two new entries match;
 * if not, it shows a dialog and re-enables the button. Otherwise it posts the old and new
 * passwords with the session. Every callback re-enables the button, and on success the body's code
 * goes to verifyCode, which either ends the session and goes to login or shows the matching error
 * dialog.
 */
package com.ixtenia.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class ModifyPasswordActivity extends BaseActivity implements OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView;
	TextView confirmView;
	EditText new_password;
	EditText old_password;
	EditText retry_new_password;
	HttpInteractive httpInteractive;
	CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.new_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		retry_new_password = (EditText) findViewById(R.id.retry_new_password);
		descView.setText("修改密码");
		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	public void startRequest() {
		// HttpInteractive is fetched here on each request instead of once in onCreate.
		httpInteractive = HttpInteractive.getInstance(this);
		String oldpassString = old_password.getText().toString();
		String newpassString = new_password.getText().toString();
		String retry_password = retry_new_password.getText().toString();
		// Example: old "a", new "b" and an empty retry field hit this branch; onClick already
		// disabled the button, so it must be re-enabled here.
		if (oldpassString == null || newpassString == null || retry_password == null
				|| oldpassString.length() < 1 || newpassString.length() < 1
				|| retry_password.length() < 1) {
			confirmView.setEnabled(true);
			showDialog("密码不能为空");
		} else {
			// Only the two new entries are compared with each other; the old password is just sent
			// along.
			if (retry_password.equals(newpassString) == false) {
				confirmView.setEnabled(true);
				showDialog("输入的密码不一致");
			} else {


				RequestParams params = httpInteractive.getRequestParams();
				params.put("old_passwd", oldpassString);
				params.put("new_passwd", newpassString);
				params.put("__session", UserInfoUtils.get(this).getSession());
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						if (data != null) {
							try {
								JsonObject jo = HttpJsonParser.getJsonObject(data);
								JsonElement je = jo.get("code");
								int returncode = je.getAsInt();
								verifyCode(returncode);
							} catch (Exception e) {
								e.printStackTrace();
								CrashHandler.trackLog(e);
							}
						}
						// This runs after verifyCode for any code, including unknown codes and
						// parse failures, so a success response does not leave the button
						// disabled.
						confirmView.setEnabled(true);

					}

					@Override
					public void onCodeError(int statusCode, int code) {
						confirmView.setEnabled(true);
					}

					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
						confirmView.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, int code) {
						confirmView.setEnabled(true);
					}
				});
				httpInteractive.post("/user/passwd", params);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Disabling the button before the request blocks a second submission while one is in
		// flight; each path in startRequest turns it back on.
		if (v.getId() == R.id.confirm) {
			confirmView.setEnabled(false);
			startRequest();
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	/**
	 * Maps the server's result code. 0 clears and commits the stored session, opens LoginActivity
	 * and closes this screen; 1 to 4 each show their own dialog; any other code does nothing.
	 */
	public void verifyCode(int code) {

		switch (code) {
		case 0:
			Toast.makeText(this, "修改成功", 500).show();
			if (code == 0) {
				UserInfoUtils.get(this).setSession(null);
				UserInfoUtils.get(this).commit();
			}
			Intent intent = new Intent(this, LoginActivity.class);
			// REORDER_TO_FRONT brings an existing LoginActivity instance forward instead of
			// stacking a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			break;
		case 1:
			showDialog("密码不能相同");
			break;
		case 2:
			showDialog("旧密码不合法!");
			break;
		case 3:
			showDialog("密码不合法!");
			break;
		case 4:
			showDialog("老密码不对");
			break;
		}
	}

	/**
	 * Each call builds a new CustomDialog with the given title and keeps it in customDialog.
	 */
	public void showDialog(String title) {
		customDialog = new CustomDialog(ModifyPasswordActivity.this).setTitle(title);
		customDialog.show();
	}

	@Override
	public void onBackPressed() {
		finish();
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
