/*
 * Handles phone-number registration: it requests an SMS code with a 60-second resend lock, then
 * registers the number using profile values already kept in UserInfoUtils. A TextWatcher enables
 * the get-code button only for an 11-character number while no countdown runs. A click validates
 * the number, disables the button, posts to /v3/sms/code and starts a GetVerify thread that sends
 * the handler one message per second until ispost goes false, while the handler counts
 * verifyCounter up to 60 and then restores the button. Confirm posts the number, code, device
 * token and status-specific profile fields to /v4/user/regist, and verifyRegister turns the server
 * code into navigation or a dialog.
 */
package com.ixtenia.android.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonInfosActivity;
import com.ixtenia.android.setting.ClauseAndPrivateActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MotherInputMobileActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backView;
	TextView descView;
	TextView operaView;
	
	HttpInteractive httpInteractive;
	
	EditText mobileView;
	EditText verifView;
	
	/**
	 * ispost keeps the GetVerify loop running; the handler clears it when the countdown ends, and
	 * the thread then exits after its current sleep.
	 */
	boolean ispost = false;
	
	TextView get_verification;
	TextView confirmView;
	CustomDialog customDialog;
	
	String verif_code;
	String mobile_code;
	
	Gson gson;
	
	UserInfo userinfo;
	RegisterInfo registerInfo;
	UserInfoUtils uUtils;
	TextView infos_text;
	
	/**
	 * Seconds elapsed in the current countdown, from 0 to 60; 0 means no countdown is running,
	 * which both the TextWatcher and setGetAuthCodeEnable test.
	 */
	int verifyCounter = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_mobile);
		MedicalApplication.getApp().addActivity(this);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		registerInfo = new RegisterInfo();
		gson = new Gson();
		httpInteractive = HttpInteractive.getInstance(this);

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		infos_text = (TextView) findViewById(R.id.infos_text);
		
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setVisibility(View.INVISIBLE);
		descView.setText(getResources().getString(R.string.mother_register));

		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);

		get_verification = (TextView) findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);

		backView.setOnClickListener(this);
		operaView.setOnClickListener(this);

		initViews();
	}
	public void initViews() {
		
		mobileView = (EditText) findViewById(R.id.mobile_code);
		verifView = (EditText) findViewById(R.id.verif_text);
		
		//分段显示，中间一段为可点击的条款链接
		String linktext = getResources().getString(R.string.regist_info1);
		String textend = getResources().getString(R.string.regist_info2);
		infos_text.setText(getResources().getString(R.string.regist_info3));
		// The span covers all of regist_info1; by append order the final text is regist_info3,
		// then the clickable link, then regist_info2.
		SpannableString spStr = new SpannableString(linktext);
		spStr.setSpan(new ClickableSpan() {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
		        ds.setColor(Color.parseColor("#f48e9f")); 
		        ds.setUnderlineText(true);
			}

			@Override
			public void onClick(View widget) {
				//打开条款页面
				Intent intent = new Intent(MotherInputMobileActivity.this,ClauseAndPrivateActivity.class);
				startActivity(intent);
			}
		}, 0, linktext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		infos_text.setHighlightColor(0); // 去掉点击后的高亮背景色
		infos_text.append(spStr);
		infos_text.append(textend);
		infos_text.setMovementMethod(LinkMovementMethod.getInstance()); // 使其可点击
		
		mobileView.addTextChangedListener(mVarValueTextWatcher);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		//获取验证码
		case R.id.get_verification:
			String mobile = mobileView.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showDialog("手机号不能为空");
				break;
			}else if(!Utils.isMobileNO(mobile)){
				showDialog("手机号格式错误");
				break;
			}else {
				verifView.requestFocus();
				// The button is disabled before the request so that a second tap cannot start
				// another request and another ticker thread.
				setGetAuthCodeEnable(false);
				// ispost must be true before the thread starts, or its while loop exits at once
				// and the countdown never begins.
				ispost = true;
				getVerityCode();
				new Thread(new GetVerify()).start();
			}
			break;
		case R.id.confirm:
			mobile_code = mobileView.getText().toString();
			verif_code = verifView.getText().toString();
			// Both fields only need to be non-empty; the code itself is checked by the server,
			// which reports a bad or expired code through verifyRegister.
			if (mobile_code==null || verif_code==null || mobile_code.length() < 1 || verif_code.length() < 1) {
				showDialog("请填写完整信息");
				break;
			}
			regiterRequest();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the number again, registers its own listener on HttpInteractive and posts the number
	 * with type 1; in the reply only codes 1 and 4 produce a dialog.
	 */
	public void getVerityCode() {
		mobile_code = mobileView.getText().toString();
		if(mobile_code==null || mobile_code.length()<1){
			showDialog("请填写电话号码");
			return;
		}
		RequestParams params = httpInteractive.getRequestParams();
		params.put("mobile", mobile_code);
		params.put("type", "1");
		
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data!=null){
					int return_code;
					try {
						JsonObject object = HttpJsonParser.getJsonObject(data);
						return_code = object.get("code").getAsInt();
						verifyCode(return_code);
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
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
		httpInteractive.post("/v3/sms/code", params);
	}

	/**
	 * Sends mobile_code and verif_code as captured by the last confirm click, Utils.getIMEI as the
	 * token, and profile values read from UserInfoUtils at call time.
	 */
	public void regiterRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		
		params.put("mobile", mobile_code);
		params.put("code", verif_code);
		params.put("token", Utils.getIMEI(this));
		
		int mother_status = uUtils.getMother_status();
		
		// Stored times are in milliseconds; dividing by 1000 before the int cast turns them into
		// seconds, as is done for due_date and birthday below.
		int mother_birthday = (int) (uUtils.getMather_birthday() / 1000);
		float baby_weight = uUtils.getBaby_weight();
		float baby_height = uUtils.getBaby_height();
		long baby_birthday = uUtils.getBaby_Birthday();
		long due_date = uUtils.getDue_date();
		float babyhead = uUtils.getBaby_head();
		
		int baby_gender = uUtils.getBaby_gender();

		// A negative stored status is sent as 1, but mother_status itself stays negative, so
		// neither branch below runs and no pregnancy or baby fields are sent.
		if (mother_status < 0) {
			params.put("mother_status",1);//默认为孕期
		} else {
			params.put("mother_status",mother_status);
		}
		
		if (mother_status == 1) {

			params.put("due_date", (int) (due_date / 1000));
			int now = (int) (System.currentTimeMillis()/1000);
			/**
			 * 生日长度必须为9或10位
			 */
			String str = mother_birthday + "";
			// Keeps only a positive seconds value of 9 or 10 digits that lies before now:
			// 500000000 has 9 digits and passes, while 12345678 (8 digits) or 0 is left out of the
			// request.
			if((str.length()==10||str.length()==9)&&mother_birthday<now&&mother_birthday>0){
				params.put("mother_birthday", mother_birthday);
			}
			float weight = uUtils.getWeight();
			float height = uUtils.getHeight();
			// Weight and height here, and the baby measurements below, are sent only when greater
			// than 0, so values of 0 or less are omitted; baby_gender is sent for status 2 without
			// such a check.
			if(weight>0){
				params.put("weight", weight);
			}
			if(height>0){
				params.put("height", height);
			}
			
		} else if (mother_status == 2) {

			params.put("birthday", (int) (baby_birthday / 1000));
			if(baby_weight>0){
				params.put("baby_weight", baby_weight);
			}
			if(baby_height>0){
				params.put("baby_height", baby_height);
			}
			if(babyhead>0){
				params.put("baby_head", babyhead);
			}
			params.put("baby_gender", baby_gender);
		}

		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				try {
					if (data != null) {
						JsonObject object = HttpJsonParser.getJsonObject(data);
						int return_code = object.get("code").getAsInt();
						// On code 0 the server's msg is shown, or the register_success string when
						// msg is empty, and the returned UserInfo and the number as account are
						// stored before verifyRegister navigates away. An exception here,
						// including from a reply without code or msg, is logged and verifyRegister
						// is not reached.
						if (return_code == 0) {
							String toast = object.get("msg").getAsString();
							MobclickAgent.onEvent(MotherInputMobileActivity.this,"register_success");
							if (TextUtils.isEmpty(toast)) {
								Toast.makeText(
										MotherInputMobileActivity.this,
										getString(R.string.register_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MotherInputMobileActivity.this, toast,
										Toast.LENGTH_SHORT).show();
							}

							userinfo = gson.fromJson(data, UserInfo.class);
							uUtils.putAcount(mobile_code);
							uUtils.updateInfos(userinfo);
						}
						verifyRegister(return_code);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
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
		httpInteractive.post("/v4/user/regist", params);
	}

	/**
	 * Code 0 shows a toast, sets Utils.isRefresh, opens PersonInfosActivity with INTENT_TYPE 1,
	 * calls recycle on the application and finishes; codes 1 to 5 each show a specific dialog, and
	 * any other code shows a generic failure dialog.
	 */
	public void verifyRegister(int code) {
		switch (code) {
		case 0:
			Toast.makeText(this, "注册成功+100积分", 500).show();
			Utils.isRefresh = true;
			Intent intent = new Intent(this, PersonInfosActivity.class);
			intent.putExtra("INTENT_TYPE", 1);
			startActivity(intent);
			MedicalApplication.getApp().recycle();
			finish();
			break;
		case 1:
			showDialog("非法的电话号码!");
			break;
		case 2:
			showDialog("验证码不合法!");
			break;
		case 3:
			showDialog("验证码不匹配!");
			break;
		case 4:
			showDialog("验证码已过期!");
			break;
		case 5:
			showDialog("手机号已注册!");
			break;
		default:
			showDialog("注册失败");
			break;

		}
	}
	
	/**
	 * Only 1 and 4 produce a dialog; for 0 and every other code, the running countdown is the only
	 * feedback.
	 */
	public void verifyCode(int code) {
		switch (code) {
		case 1:
			showDialog("手机号格式错误");
			break;
		case 4:
			showDialog("短信发送失败");
			break;
		default:
			break;		
		}
	}
	
	public void showDialog(String title) {
		if(getApplicationContext()!=null){
			customDialog = new CustomDialog(this).setTitle(title);
			customDialog.show();
		}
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
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread and may update
	 * views that the ticker thread cannot touch. Each message shows the remaining seconds and then
	 * increments: counter 0 shows 60s, counter 59 shows 1s, and the message that arrives at
	 * counter 60 restores the button, resets the counter and clears ispost, so one countdown takes
	 * 61 messages.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(MotherInputMobileActivity.this.verifyCounter>=60){
				setGetAuthCodeEnable(true);
				verifyCounter = 0;
				ispost = false;
			}else {
				int s = 60- verifyCounter;
				get_verification.setText(s+"s");
				verifyCounter ++;
			}
		};
	};
	
	/**
	 * Posts one message per second while ispost holds; message.what is set to 1, but the handler
	 * does not read it. An interrupted sleep is logged and the loop carries on.
	 */
	class GetVerify implements Runnable{
		
		@Override
		public void run() {
			while(ispost){
				Message	message = new Message();
				message.what = 1;
				handler.sendMessage(message);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}
		}
	}
	/**
	 * Enabling takes effect only when verifyCounter is 0 or at least 60, so the TextWatcher cannot
	 * reactivate the button mid-countdown; disabling always applies and leaves the text for the
	 * handler to overwrite with seconds.
	 */
	private void setGetAuthCodeEnable(boolean enable) {
		if (enable) {
			if (verifyCounter <= 0 || verifyCounter >= 60) {
				get_verification.setEnabled(enable);
				get_verification.setBackgroundResource(R.drawable.auth_bg_pink);
				get_verification.setTextColor(getResources().getColor(R.color.light_red_background));
				get_verification.setText(getString(R.string.get_verification));
			}
		} else {
			get_verification.setEnabled(enable);
			get_verification.setBackgroundResource(R.drawable.auth_bg_gray);
			get_verification.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	TextWatcher mVarValueTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Exactly 11 characters with no running countdown enables the button; editing the
			// number during a countdown keeps it disabled until the handler restores it at the
			// end.
			if (s.length() == 11 && verifyCounter == 0) {
				setGetAuthCodeEnable(true);
			}else {
				setGetAuthCodeEnable(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
}
