/*
 * Registers a mother account once a password has been entered twice and both entries match. The
 * mobile number and verification code come from a RegisterInfo passed as the REGISTER_INFO extra,
 * while mother status and the due date or baby birthday are read from UserInfoUtils. A code 0
 * reply stores the returned detail and session and opens PersonInfosActivity; other known codes
 * show a dialog.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonInfosActivity;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MotherInputPasswordActivity extends Activity implements
		View.OnClickListener {

	ImageView backView;
	TextView descView;
	EditText password;
	EditText reply_paswd;
	TextView confirmView;
	String password_code;
	String reply_code;
	UserInfo userinfo;
	RegisterInfo registerInfo;
	Gson gson;
	CustomDialog customDialog;
	HttpInteractive httpInteractive;
	TextView operaView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_password);
		MedicalApplication.getApp().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		gson = new Gson();
		// If this extra is missing, registerInfo stays null and regiterRequest posts nothing.
		registerInfo = (RegisterInfo) getIntent().getSerializableExtra(
				"REGISTER_INFO");
		httpInteractive = HttpInteractive.getInstance(this);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		// The title button is hidden; onClick has no branch for it, so it does nothing even though
		// it has a listener.
		operaView.setVisibility(View.INVISIBLE);
		descView.setText(getResources().getString(R.string.mother_title));
		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);
		backView.setOnClickListener(this);
		operaView.setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
		reply_paswd = (EditText) findViewById(R.id.reply_pswd);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			password_code = password.getText().toString();
			reply_code = reply_paswd.getText().toString();
			// Both fields must be non-empty before they are compared.
			if (password_code == null || reply_code == null
					|| password_code.length() < 1 || reply_code.length() < 1) {
				showDialog("请填写完整信息");
				return;
			}
			// Exact, case-sensitive comparison; there is no length limit here, unlike the
			// 16-character check on the account screen.
			if (password_code.equals(reply_code)) {
				regiterRequest();
			} else {
				showDialog("输入密码不一致");
			}
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void regiterRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		if (registerInfo != null) {
			// Status and date come from UserInfoUtils, not from the intent. Status 1 sends the
			// date as due_date and 2 as birthday. Any other status sends neither the date nor
			// mother_status.
			int status = UserInfoUtils.get(this).getMother_status();
			// Converts stored milliseconds to seconds and narrows to int, e.g. 1700000000000
			// becomes 1700000000. Any status other than 1 reads the baby birthday, though only
			// status 2 sends it.
			int date = (int) ((status == 1 ? UserInfoUtils.get(this).getDue_date() : UserInfoUtils.get(this).getBaby_Birthday()) / 1000);
			String mobile = registerInfo.getMobile();
			String code = registerInfo.getAuth_code();
			params.put("type", 1);
			// reply_code equals password_code at this point, since the click handler checked it.
			params.put("passwd", reply_code);
			params.put("mobile", mobile);
			params.put("auth_code", code);
			if (status == 1) {
				params.put("mother_status", status);
				params.put("due_date", date);
			} else if (status == 2) {
				params.put("mother_status", status);
				params.put("birthday", date);
			}
			// Handles the reply the same way as the account screen. The three error callbacks are
			// empty, so failures show nothing.
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						if (return_code == 0) {
							Toast.makeText(MotherInputPasswordActivity.this,
									getString(R.string.register_success),
									Toast.LENGTH_SHORT).show();
							userinfo = gson.fromJson(data, UserInfo.class);
							String session = object.get("session")
									.getAsString();
							UserInfo.Detail detail = userinfo.getDetail();
							if (detail != null) {
								String mother_status = detail
										.getMother_status();
								if ("1".equals(mother_status)) {
									// The returned second count becomes milliseconds; 1000L keeps
									// the product in long range.
									UserInfoUtils.get(MotherInputPasswordActivity.this)
											.setDue_date(Integer
													.parseInt(detail
															.getDue_date()) * 1000L);
								}
								if ("2".equals(mother_status)) {
									UserInfoUtils.get(MotherInputPasswordActivity.this).setBaby_Birthday(Integer
											.parseInt(detail.getBirthday()) * 1000L);
								}
							}
							// commit runs last so that the detail dates, the user info and the
							// session are persisted together.
							UserInfoUtils.get(MotherInputPasswordActivity.this).updateInfos(data);
							UserInfoUtils.get(MotherInputPasswordActivity.this).setSession(session);
							UserInfoUtils.get(MotherInputPasswordActivity.this).commit();
						}
						// Runs for every returned code, so success and error handling share one
						// switch.
						verifyRegister(return_code);
					}
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {

				}

				@Override
				public void onFailure(int statusCode, int code) {

				}

				@Override
				public void onCodeError(int statusCode, int code) {

				}
			});
			httpInteractive.post("/user/regist", params);
		}
	}

	/**
	 * Code 0 opens PersonInfosActivity with INTENT_TYPE 1, calls recycle on the application and
	 * closes this screen. Codes without a case show no feedback.
	 */
	public void verifyRegister(int code) {
		switch (code) {
		case 0:
			Toast.makeText(this, "注册成功", 500).show();
			Utils.isRefresh = true;
			Intent intent = new Intent(MotherInputPasswordActivity.this,
					PersonInfosActivity.class);
			intent.putExtra("INTENT_TYPE", 1);
			startActivity(intent);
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
			showDialog("注册类型为空!");
			break;
		case 4:
			showDialog("验证码长度不合法!");
			break;
		case 5:
			showDialog("验证码无效!");
			break;
		case 6:
			showDialog("电话号码已经被注册!");
			break;
		case 7:
			showDialog("妈妈状态错误!");
			break;
		case 11:
			showDialog("用户信息创建失败");
			break;
		case 12:
			showDialog("更新妈妈信息出错");
			break;
		case 13:
			showDialog("用户信息创建成功.登录信息更新失败. 需要登录");
			break;
		case 14:
			showDialog("昵称已存在");
			break;
		case 15:
			showDialog("昵称格式不对");
			break;
		}
	}

	/**
	 * A new dialog is built on each call, replacing the stored reference.
	 */
	public void showDialog(String title) {
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}

	/**
	 * Pairs with onPause so the analytics agent can time the session for this screen.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
