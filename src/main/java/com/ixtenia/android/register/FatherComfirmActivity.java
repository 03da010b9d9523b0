/*
 * Registers a father account: it takes a RegisterInfo from the "REGISTER" extra and collects a
 * mobile number, a password and an SMS code. Requesting a code posts to /sms/code; on code 0, a
 * background thread sends a message each second to the handler, which shows a 60-second countdown
 * on the button. Confirming validates the fields, fills RegisterInfo and posts to /user/regist.
 * Code 0 saves the session and user info and opens FatherMainActivity; other codes show dialogs.
 * The count and ispost fields are shared by the thread, the handler and every reset path, and each
 * request installs its own result listener on the shared HttpInteractive before posting.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.father.FatherMainActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 功  能  : 登记信息（即为：注册）
 */
public class FatherComfirmActivity extends Activity implements OnClickListener {
	ImageView backView;
	TextView descView,operaView,confirmView;
	CustomDialog customDialog; //提示框
	HttpInteractive httpInteractive;
	RegisterInfo regInfo;
	/**
	 * Ticks already shown in the current countdown, from 0 up to 60.
	 */
	int count = 0; 
	EditText mobile_code,pswd_code,verif_text;
	TextView get_verification;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.father_register_step2);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		
		regInfo = (RegisterInfo) getIntent().getExtras().get("REGISTER");
		httpInteractive = HttpInteractive.getInstance(this);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setText("确定");
		operaView.setTextColor(Color.WHITE);
		operaView.setVisibility(View.VISIBLE);
		descView.setText(getResources().getString(R.string.father_title));
		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);
		get_verification = (TextView) findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);
		backView.setOnClickListener(this);
		mobile_code = (EditText)findViewById(R.id.mobile_code);
		pswd_code = (EditText)findViewById(R.id.pswd_code);
		verif_text = (EditText)findViewById(R.id.verif_text);
		operaView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) 
	{
		// The confirm button and the title action both run the same submit path.
		if(v.getId() ==R.id.confirm||v.getId() == R.id.title_opera){
			String mobile = mobile_code.getText().toString();
			String password = pswd_code.getText().toString();
			String verify= verif_text.getText().toString();
			// Checks run in order and only the first failure shows a dialog. A password of 17
			// characters passes the empty check and is rejected by the length check before any
			// request is made.
			if(mobile==null||mobile.length()<1){
				showDialog("内容不能为空");
			}else if(password==null||password.length()<1){
				showDialog("内容不能为空");
			}else if(verify==null||verify.length()<1){
				showDialog("内容不能为空");
			}else if(password!=null&&password.length()>16){
				showDialog("密码不合法");
			}else {
				regInfo.setMobile(mobile);
				regInfo.setPasswd(password);
				regInfo.setAuth_code(verify);		
				regiterRequest(regInfo);	
			}
		}
		if(v.getId() == R.id.title_back){
			finish();
		}
		if(v.getId() == R.id.get_verification){
			// The button stays disabled until a failure path, the end of the countdown or a submit
			// enables it again.
			get_verification.setEnabled(false);
			getVerityCode(regInfo);
		}
		
	}
	
	/**注册请求*/
	public void regiterRequest(RegisterInfo regInfo){
		// Submitting resets the countdown: the button text is restored, count goes to zero, and
		// ispost becomes false so the timer thread leaves its loop after its current sleep.
		get_verification.setText(getResources().getString(R.string.get_verification));
		get_verification.setEnabled(true);
		count=0;
		ispost = false;	
		RequestParams params = httpInteractive.getRequestParams();
		if (regInfo != null) {
			// Only type 2 sends a request; for any other type, submit only resets the countdown.
			if (regInfo.getType() == 2) {
				params.put("mobile", regInfo.getMobile());
				params.put("passwd", regInfo.getPasswd());
				params.put("auth_code", regInfo.getAuth_code());
				params.put("type", regInfo.getType());
				params.put("f_code", regInfo.getF_code());
				// HttpInteractive holds one result listener, so each request sets its own listener
				// just before posting.
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						if (data != null) {
							int return_code = 0;
							JsonObject object = HttpJsonParser.getJsonObject(data);
							// The response's "code" field drives the outcome; on 0, the session
							// and the whole response body are stored and committed before
							// verifyRegister runs.
							return_code = object.get("code").getAsInt();
							if(return_code == 0){
								String session = object.get("session").getAsString();
								UserInfoUtils.get(FatherComfirmActivity.this).updateInfos(data);
								UserInfoUtils.get(FatherComfirmActivity.this).setSession(session);
								UserInfoUtils.get(FatherComfirmActivity.this).commit();
							}
							verifyRegister(return_code);
						}
					}

					@Override
					public void onCodeError(int statusCode, int code) {
					}

					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
					}

					@Override
					public void onFailure(int statusCode, int code) {
					}
				});
				String url = "/user/regist";
				httpInteractive.post(url, params);
			}
		}
	}

	/**
	 * 
	 * 注册 返回码验证
	 * @param code
	 */
	public void verifyRegister(int code){
		// Codes not listed here show nothing.
		switch (code) {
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
			
		case 0:
			Toast.makeText(this, "注册成功", 500).show();
			verif_text.setText("");
			
			Intent intent = new Intent(this,FatherMainActivity.class);
			// CLEAR_TOP removes activities above an existing FatherMainActivity in the task, and
			// finish closes this screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	/**验证码请求*/
	public void getVerityCode(RegisterInfo regInfo){
		if (regInfo != null){
			RequestParams params = httpInteractive.getRequestParams();
			// The mobile number is read straight from the field, not from regInfo; type is sent as
			// "1".
			params.put("mobile", mobile_code.getText().toString());
			params.put("type", "1");

			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						int return_code = 0;
						JsonObject object = HttpJsonParser.getJsonObject(data);
						return_code = object.get("code").getAsInt();
						verifyCode(return_code);
					}
				}

				@Override
				public void onCodeError(int statusCode, int code) {
					// Each failure callback undoes the click: it enables the button again and
					// stops any countdown.
					get_verification.setEnabled(true);
					count=0;
					ispost = false;
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					get_verification.setEnabled(true);
					count=0;
					ispost = false;
				}

				@Override
				public void onFailure(int statusCode, int code) {
					get_verification.setEnabled(true);
					count=0;
					ispost = false;
				}
			});

			String url = "/sms/code";
			httpInteractive.post(url, params);
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * 获取短信请求 返回码处理
	 * @param code
	 */
	public void verifyCode(int code){
		switch (code) {
		case 0:
			// ispost must be true before the thread starts, or the loop would exit at its first
			// check.
			ispost = true;
			new Thread(new GetVerify()).start();
			break;
			
		case 1:
			get_verification.setEnabled(true);
			count=0;
			ispost = false;
			showDialog("手机号格式错误");
			break;
			
		case 4:
			get_verification.setEnabled(true);
			count=0;
			ispost = false;
			showDialog("短信发送错误");
			break;
			
		default:
			get_verification.setEnabled(true);
			count=0;
			ispost = false;
			break;
		}
	}
	
	boolean ispost = true;
	class GetVerify implements Runnable {
		@Override
		public void run() {
			// ispost is read once per second, so the thread ends within about a second after the
			// handler or a reset clears it.
			while (ispost) {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(1000l);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the main thread. With count 0 the button shows 60, and with count 59 it
			// shows 1. The next tick, at count 60, takes the else branch and ends the countdown.
			// Typing anything into the code field also ends it at the next tick.
			if(count<60 && (verif_text.getText()==null||verif_text.getText().length()<=0)){
				int s = 60-count;
				get_verification.setEnabled(false);
				get_verification.setText("倒计时"+s+"秒");
				count++;
			}else{
				get_verification.setEnabled(true);
				count=0;
				ispost = false;
				get_verification.setText(getResources().getString(
						R.string.get_verification));
			}
		};
	};
	
	/**弹出警示*/
	public void showDialog(String title) {
		// A new dialog is built for each message.
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause calls are paired to record time spent on this
		// screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}		
	
}
