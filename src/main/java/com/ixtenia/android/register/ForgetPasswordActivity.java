/*
 * Runs the first step of a password reset: requesting an SMS code for the typed mobile number,
 * checking the number and code with the server, and passing both to SetPasswordActivity. A click
 * on get_verification posts to /sms/code. A zero result starts a worker thread that sends a
 * message each second to a main-thread Handler, which shows a 60-second countdown on the button.
 * The shared ispost and count fields tie the two together: the Handler ends the countdown by
 * clearing ispost, and that stops the thread's loop. The next button posts to /user/setpwdcheck,
 * and codeDialog acts on the result.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView;  
	TextView nextView;
	HttpInteractive httpInteractive;
	CustomDialog customDialog;
	TextView get_verification;
	EditText mobile_code;
	EditText verif_text;
	/**
	 * Counts Handler ticks from 0 up to 60. It is reset to 0 when a countdown ends, so the next
	 * request starts again from 60.
	 */
	int count = 0;//倒计时已过的秒数
	RegisterInfo regInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.forget_password);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title); 
		MedicalApplication.getApp().addActivity(this);
		// regInfo receives the mobile number and code only after the server accepts them in
		// codeDialog.
		regInfo = new RegisterInfo();
		httpInteractive = HttpInteractive.getInstance(this);
		backView = (ImageView)findViewById(R.id.title_back);
		descView = (TextView)findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView)findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.forget_password_title));
		nextView = (TextView)findViewById(R.id.next_step);
		nextView.setOnClickListener(this);
		backView.setOnClickListener(this);
		get_verification = (TextView)findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);
		mobile_code = (EditText)findViewById(R.id.mobile_code);
		verif_text = (EditText)findViewById(R.id.verif_text);
	}
	
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.next_step){//下一步
			String mobile = mobile_code.getText().toString();
			String verify = verif_text.getText().toString();
			// Both fields must be non-empty before the check request is sent; if either is empty
			// the click returns without feedback.
			if(mobile == null || mobile.length() < 1 || verify == null || verify.length() < 1){
				return;
			}
			codeCacht(mobile, verify);
		}
		if(v.getId() == R.id.get_verification){
			getVerityCode(regInfo);
		}
		if(v.getId() == R.id.title_back){//返回
			finish();
		}
	}
	
	/**
	 * 验证验证码
	 * @param code
	 */
	public void codeDialog(int code){
		// Only codes 0, 1, 3 and 4 are handled; any other value, such as 2, produces no feedback.
		switch (code) {
		case 0:
			// The fields are read again when the response arrives, so regInfo gets whatever they
			// hold at that moment, and a field emptied in the meantime aborts the step.
			String mobile = mobile_code.getText().toString();
			String verify = verif_text.getText().toString();
			if(mobile == null || mobile.length() < 1 || verify == null || verify.length() < 1){
				return;
			}
			regInfo.setMobile(mobile);
			regInfo.setAuth_code(verify);
			//如果验证码和账号都不错，进入下一步
			Intent intent = new Intent(this, SetPasswordActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("FORGET_PASS", regInfo);
			intent.putExtras(bundle);
			// The code field is cleared before moving on, so it is empty when the user returns to
			// this screen.
			verif_text.setText("");
			startActivity(intent);
			break;
		case 1:
			showDialog("非法的电话号码!");
			break;
		case 3:
			showDialog("验证码长度不合法!");
			break;
		case 4:
			showDialog("验证码无效");
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	
	/**
	 * 向服务器请求验证码
	 * @param regInfo
	 */
	public void getVerityCode(RegisterInfo regInfo){
		if(regInfo != null){
			RequestParams params = httpInteractive.getRequestParams();
			// The number is sent exactly as typed, with type "2"; a bad format comes back from the
			// server as code 1.
			params.put("mobile", mobile_code.getText().toString());
			params.put("type", "2");
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if(data != null){
						int return_code = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						verifyCode(return_code);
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
			httpInteractive.post("/sms/code", params);
		}
	}
	
	
	/**
	 * 验证获取验证码的各种情况
	 * @param code
	 */
	public void verifyCode(int code){
		switch (code) {
		case 0:
			// On code 0 the button is disabled and ispost is set to true again, because the
			// Handler set it to false when the previous countdown ended. Without this, the new
			// thread's loop would exit at once.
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
	 * 向服务器发发送验证码和账号
	 */
	public void codeCacht(String mobile, String code){
		RequestParams params = httpInteractive.getRequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data != null){
					int  return_code = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					codeDialog(return_code);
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
		httpInteractive.post("/user/setpwdcheck", params);
		
	}
	
	
	/**
	 * 显示对话框
	 * @param title
	 */
	public void showDialog(String title){
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}
	
	boolean ispost = true;
	
	/**
	 * 验证码倒计时
	 */
	class GetVerify implements Runnable{
		@Override
		public void run() {
			while(ispost){
				Message message = new Message();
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
	
	/**
	 * Created as an instance field without a Looper, so it binds to the thread that constructs the
	 * activity, which is the main thread. Its view updates therefore run there.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			//未满60秒且未输入验证码时继续倒计时
			if(count < 60 && (verif_text.getText() == null || verif_text.getText().length() <= 0)){
				int s = 60 - count;
				get_verification.setTextColor(getResources().getColor(R.color.light_little_gray_font));
				get_verification.setText("倒计时"+ s +"秒");
				count++;
			}else{//重定初值
				get_verification.setEnabled(true);
				count = 0;
				// Clearing ispost stops GetVerify's loop once its current sleep finishes, before
				// it sends another message.
				ispost = false;
				get_verification.setTextColor(getResources().getColor(R.color.light_red_background));
				get_verification.setText(getResources().getString(R.string.get_verification));
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		//内部集成页面统计 
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
