/*
 * Registers a mother account from a RegisterInfo passed in the intent, after collecting a
 * nickname, mobile number, password and SMS verification code. Tapping the verification button
 * posts the typed mobile to /sms/code. A success reply starts a GetVerify thread that sends the
 * handler one message a second, and the handler updates a 60-second countdown on the button.
 * Confirming copies the fields into the RegisterInfo and posts it to /user/regist. A code 0 reply
 * stores the returned user detail and session through UserInfoUtils and opens the main screen;
 * other codes show a dialog.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;

public class MotherAcountActivity extends Activity implements View.OnClickListener {

	ImageView backView;
	TextView descView;
	EditText nickView;
	EditText mobileView;
	EditText passwordView;
	TextView get_verification;
	EditText verifView;
	TextView confirmView;
	TextView noticeView;
	TextView operaView;
	String nick_name;
	String mobile_code;
	String password;
	String verif_code;
	/**
	 * Number of countdown ticks shown so far; the handler resets it to 0 when the countdown ends.
	 */
	int count = 0;
	UserInfo userinfo;
	Gson gson;
	CustomDialog customDialog;
	private RegisterInfo regInfo;
	HttpInteractive httpInteractive;
	RelativeLayout mtop_notice;
	// Counts down 60 seconds on the verification button, stopping early once a code is entered
	Handler handler = new Handler() {
		// Runs on the thread that created the activity, so it may touch views that GetVerify's
		// background thread cannot.
		@Override
		public void handleMessage(Message msg) {
			// Count 0 shows 60 seconds and count 59 shows 1 second. At count 60, or as soon as any
			// code is typed, the reset branch clears ispost so GetVerify's loop exits, and the
			// button becomes clickable again.
			if (count < 60
					&& (verifView.getText() == null || verifView
							.getText().length() <= 0)) {
				int s = 60 - count;
				get_verification.setTextColor(getResources().getColor(
						R.color.light_little_gray_font));
				get_verification.setText("倒计时" + s + "秒");
				count++;
			} else {
				count = 0;
				ispost = false;
				get_verification.setEnabled(true);
				get_verification.setTextColor(getResources().getColor(
						R.color.light_red_background));
				get_verification.setText(getResources().getString(
						R.string.get_verification));
			}
		}
	};
	/**
	 * GetVerify loops while this is true; verifyCode sets it and the handler's reset branch clears
	 * it.
	 */
	boolean ispost = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and its layout is set with
		// setFeatureInt afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_step4);
		MedicalApplication.getApp().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		gson = new Gson();
		httpInteractive = HttpInteractive.getInstance(this);
		// The clicks below write the user's input into this object before posting it.
		regInfo = (RegisterInfo) getIntent().getExtras().get("REGISTER");
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setText("确定");
		operaView.setTextColor(Color.WHITE);
		operaView.setVisibility(View.VISIBLE);
		descView.setText(getResources().getString(R.string.mother_title));
		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);
		get_verification = (TextView) findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);
		backView.setOnClickListener(this);
		operaView.setOnClickListener(this);
		mtop_notice = (RelativeLayout) findViewById(R.id.mtop_notice);
		// The notice text is looked up inside the mtop_notice layout rather than the whole window.
		noticeView = (TextView) mtop_notice.findViewById(R.id.top_notice);
		noticeView.setText(getResources()
				.getString(R.string.father_register_note));
		initEditView();
	}

	public void initEditView() {
		nickView = (EditText) findViewById(R.id.nick_name);
		nickView.setHint(R.string.nick_hint);
		// Caps the nickname at 20 bytes in gb2312, where a Chinese character takes 2 bytes and
		// ASCII takes 1.
		nickView.addTextChangedListener(new TextWatcher() {

			// Trims the nickname once it exceeds 20 bytes in gb2312
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Example: 10 Chinese characters are 20 bytes and are kept; an 11th makes 22,
					// so the last character is dropped. The setText call fires this watcher again,
					// so a longer paste keeps shrinking one character at a time until it fits.
					byte[] strBytes = s.toString().getBytes("gb2312");
					if (strBytes.length > 20) {
						String custStr = s.subSequence(0, s.length() - 1)
								.toString();
						if (custStr != s) {
							nickView.setText(custStr);
							nickView.setSelection(nickView.getText().length());
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mobileView = (EditText) findViewById(R.id.mobile_code);
		passwordView = (EditText) findViewById(R.id.password);
		verifView = (EditText) findViewById(R.id.verif_text);
	}

	@Override
	public void onClick(View v) {
		// The title's confirm button and the on-screen confirm button both submit.
		if (v.getId() == R.id.confirm || v.getId() == R.id.title_opera) {
			nick_name = nickView.getText().toString();
			mobile_code = mobileView.getText().toString();
			password = passwordView.getText().toString();
			verif_code = verifView.getText().toString();
			// Any empty field stops the submit with a dialog before anything is sent.
			if (nick_name == null || mobile_code == null || password == null
					|| verif_code == null || nick_name.length() < 1
					|| mobile_code.length() < 1 || password.length() < 1
					|| verif_code.length() < 1) {
				showDialog("请填写完整信息");
				return;
			}
			// Passwords longer than 16 characters are rejected locally; there is no lower bound
			// here beyond non-empty.
			if (password.length() > 16) {
				Toast.makeText(this, "密码不合法", 500).show();
				return;
			}
			// The request is built from these RegisterInfo fields, so they must be set before
			// regiterRequest runs.
			regInfo.setMobile(mobile_code);
			regInfo.setPasswd(password);
			regInfo.setNickname(nick_name);
			regInfo.setAuth_code(verif_code);
			regiterRequest(regInfo);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
		if (v.getId() == R.id.get_verification) {
			// mobile_code holds the value read at the last confirm click, or null if confirm was
			// never clicked; getVerityCode reads the mobile field directly for the request.
			regInfo.setMobile(mobile_code);
			getVerityCode(regInfo);
		}
	}

	/**
	 * Posts only when the RegisterInfo type is 1; for any other type nothing is sent and no
	 * feedback appears. Status 1 adds due date, height, weight and mother birthday; status 2 adds
	 * baby birthday and gender.
	 */
	public void regiterRequest(RegisterInfo regInfo) {
		RequestParams params = httpInteractive.getRequestParams();
		if (regInfo != null) {
			int type = regInfo.getType();
			if (type == 1) {
				int mather_status = regInfo.getMother_status();
				params.put("mobile", regInfo.getMobile());
				params.put("passwd", regInfo.getPasswd());
				params.put("auth_code", regInfo.getAuth_code());
				params.put("type", regInfo.getType());
				params.put("mother_status", regInfo.getMother_status());
				params.put("nickname", regInfo.getNickname());
				if (mather_status == 1) {
					params.put("due_date", regInfo.getDue_date());
					params.put("height", regInfo.getHeight());
					params.put("weight", regInfo.getWeight());
					params.put("mather_birthday", regInfo.getMather_birthday());
				} else if (mather_status == 2) {
					params.put("birthday", regInfo.getBirthday());
					params.put("baby_gender", regInfo.getBaby_gender());
				}
				// The listener is set on the shared HttpInteractive instance just before the post.
				// The three error callbacks are empty, so network or server failures show nothing.
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

					@Override
					public void onSuccess(int statusCode, int code, String data) {
						// The analytics event is counted on any successful HTTP reply, before the
						// returned code is checked.
						if (1 == regInfo.getMother_status()) {
							MobclickAgent.onEvent(MotherAcountActivity.this, "and_pregnant_num");
						}else if (2 == regInfo.getMother_status()) {
							MobclickAgent.onEvent(MotherAcountActivity.this, "and_child_raising_num");
						}
						if (data != null) {
							JsonObject object = HttpJsonParser.getJsonObject(data);
							int return_code = object.get("code").getAsInt();
							if (return_code == 0) {
								Toast.makeText(MotherAcountActivity.this,
										getString(R.string.register_success), Toast.LENGTH_SHORT).show();
								userinfo = gson.fromJson(data, UserInfo.class);
								String session = object.get("session").getAsString();
								UserInfo.Detail detail = userinfo.getDetail();
								if (detail != null) {
									String mother_status = detail.getMother_status();
									if ("1".equals(mother_status)) {
										// Dates arrive as second counts in strings; multiplying by
										// 1000L widens to long, so a value like 1700000000 becomes
										// 1700000000000 ms without int overflow.
										UserInfoUtils.get(MotherAcountActivity.this).setDue_date(Integer.parseInt(detail.getDue_date()) * 1000L);
									}
									if ("2".equals(mother_status)) {
										UserInfoUtils.get(MotherAcountActivity.this).setBaby_Birthday(Integer.parseInt(detail.getBirthday()) * 1000L);
									}
								}
								// The detail dates and session are set first, then commit persists
								// them all together.
								UserInfoUtils.get(MotherAcountActivity.this).updateInfos(data);
								UserInfoUtils.get(MotherAcountActivity.this).setSession(session);
								UserInfoUtils.get(MotherAcountActivity.this).commit();
							}
							// Called for every returned code, including 0, so the success
							// navigation and error dialogs happen in one place.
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
	}

	/**
	 * Code 0 clears the code field, sets Utils.isRefresh, opens MainContentActivity, calls recycle
	 * on the application and closes this screen. Codes without a case, such as 8 to 10, show
	 * nothing.
	 */
	public void verifyRegister(int code) {
		switch (code) {
		case 0:
			Toast.makeText(this, "注册成功", 500).show();
			verifView.setText("");
			Utils.isRefresh = true;
			Intent intent = new Intent(MotherAcountActivity.this, MainContentActivity.class);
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
	 * regInfo is only null-checked; the request sends the typed mobile with type 1 as a string.
	 */
	public void getVerityCode(RegisterInfo regInfo) {
		if (regInfo != null) {
			RequestParams params = httpInteractive.getRequestParams();
			params.put("mobile", mobileView.getText().toString());
			params.put("type", "1");
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						int return_code = HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
						verifyCode(return_code);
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
			httpInteractive.post("/sms/code", params);
		}
	}

	/**
	 * Only code 0 starts the countdown. ispost must be set true before the thread starts, because
	 * the handler's reset branch left it false and the loop would otherwise exit at once. Other
	 * unlisted codes show nothing.
	 */
	public void verifyCode(int code) {
		switch (code) {
		case 0:
			get_verification.setEnabled(false);
			ispost = true;
			new Thread(new GetVerify()).start();
			break;
		case 1:
			showDialog("手机号格式错误");
			break;
		case 4:
			showDialog("短信发送错误");
			break;
		}
	}

	/**
	 * Each call creates a new dialog and keeps only the latest one in customDialog.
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

	// Posts a tick to the handler once a second until the countdown ends
	class GetVerify implements Runnable {
		public void run() {
			// Sends one tick and then sleeps one second, so the loop can run up to a second after
			// ispost is cleared.
			while (ispost) {
				Message message = new Message();
				// The handler does not check this value; every message counts as a tick.
				message.what = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
