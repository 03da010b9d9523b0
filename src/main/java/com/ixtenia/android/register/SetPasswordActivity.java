/*
 * Sets a new password for a phone number whose verification code was gathered earlier, using the
 * RegisterInfo received under the extra key FORGET_PASS. The next button checks the two entries on
 * the device, copies the password onto the bean and posts mobile, password and code to
 * /user/setpwd through the HttpInteractive helper. The response's integer code drives
 * verifyRegister. On success it clears the stored session and returns to the login screen; known
 * error codes show a dialog.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class SetPasswordActivity extends Activity implements OnClickListener {
	ImageView backView;
	TextView descView;
	TextView nextView;
	TextView operaView;
	EditText password;
	EditText retry_password;
	RegisterInfo rInfo;
	HttpInteractive httpInteractive;
	CustomDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		MedicalApplication.getApp().addActivity(this);
		httpInteractive = HttpInteractive.getInstance(this);
		// The activity must be started with extras holding FORGET_PASS; if getExtras() returned
		// null this line would throw.
		rInfo = (RegisterInfo) getIntent().getExtras().get("FORGET_PASS");
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);

		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.setting_password_title));
		nextView = (TextView) findViewById(R.id.next_step);
		nextView.setOnClickListener(this);
		backView.setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
		retry_password = (EditText) findViewById(R.id.retry_password);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_step) {
			String pswd = password.getText().toString();
			String repswd = retry_password.getText().toString();
			// Empty entries end the click silently; only over-length entries and a mismatch show a
			// message.
			if (pswd == null || repswd == null || pswd.length() < 1 || repswd.length() < 1) {
				return;
			}
			// Sixteen characters is the upper bound, e.g. a 17-character entry in either field
			// shows the toast and stops.
			if (pswd.length() > 16) {
				Toast.makeText(SetPasswordActivity.this, "密码不合法", 500).show();
				return;
			}
			if (repswd.length() > 16) {
				Toast.makeText(SetPasswordActivity.this, "密码不合法", 500).show();
				return;
			}
			// The comparison runs only after both lengths pass, so a mismatch dialog always
			// concerns two valid-length entries.
			if (!pswd.equals(repswd)) {
				showDialog("输入的密码不一致");
				return;
			}
			// regiterRequest reads the password from the bean, so it must be stored here first.
			rInfo.setPasswd(pswd);
			regiterRequest(rInfo);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void regiterRequest(final RegisterInfo regInfo) {
		RequestParams params = httpInteractive.getRequestParams();
		// With a null bean no listener is set and nothing is posted.
		if (regInfo != null) {
			params.put("mobile", regInfo.getMobile());
			params.put("passwd", regInfo.getPasswd());
			params.put("code", regInfo.getAuth_code());
			// The listener is installed before post so this request's reply reaches
			// verifyRegister.
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int drpCode, String res) {
					if (res != null) {
						JsonObject jsonObj = HttpJsonParser.getJsonObject(res);
						// The body must hold an integer code field; if it were missing, get would
						// return null and this line would throw.
						int return_code = jsonObj.get("code").getAsInt();
						verifyRegister(return_code);
					}
				}

				@Override
				public void onFailure(int statusCode, int drpCode) {
				}

				@Override
				public void onNetWorkError(int statusCode, int drpCode, String res) {

				}

				@Override
				public void onCodeError(int statusCode, int drpCode) {

				}
			});
			httpInteractive.post("/user/setpwd", params);
		}
	}

	public void verifyRegister(int code) {
		// Codes 1 to 5 map to dialogs; any other code is ignored with no feedback.
		switch (code) {
		case 0:
			Toast.makeText(SetPasswordActivity.this, "修改成功", 500).show();
			// The stored session is cleared and committed before the login screen opens.
			UserInfoUtils.get(this).setSession(null);
			UserInfoUtils.get(this).commit();
			Intent intent2 = new Intent(SetPasswordActivity.this, LoginActivity.class);
			// REORDER_TO_FRONT brings an existing login activity in the task forward instead of
			// stacking a new one.
			intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent2);
			// recycle is called on the application object that each screen registered with in
			// onCreate, and this activity then finishes itself.
			MedicalApplication.getApp().recycle();
			finish();
			break;
		case 1:
			showDialog("非法的电话号码!");
			break;
		case 2:
			showDialog("密码不合法!");
			break;
		case 3:
			showDialog("验证码长度不合法!");
			break;
		case 4:
			showDialog("验证码无效!");
			break;
		case 5:
			showDialog("电话号码不存在!");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void showDialog(String title) {
		// Each call builds a new dialog and keeps only the latest one in customDialog.
		customDialog = new CustomDialog(SetPasswordActivity.this).setTitle(title);
		customDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told of each resume and pause of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
