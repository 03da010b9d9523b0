/*
 * Drives SMS-code login: the user enters a mobile number, asks "/v3/sms/code" for a code, then
 * posts the number, the code and the device IMEI to "/v5/user/login". verifyLogin reads the
 * numeric "code" field of the reply. On 0 it stores the session and user info, resumes push and
 * registers the uid as push alias; on 10 it opens the mother-status screen; other values show a
 * message dialog. A background thread ticks once a second into handler, which counts verifyCounter
 * up to 60 to lock and relabel the code button, and the text watcher and setGetAuthCodeEnable read
 * that same counter. Push is stopped in onResume and resumed only after a successful login.
 */
package com.ixtenia.android;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.register.MotherInputMobileActivity;
import com.ixtenia.android.register.MotherSelectstatusActivity;
import com.ixtenia.android.service.PushUtil;
import com.ixtenia.android.setting.ClauseAndPrivateActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.Set;

/**
 * 普通登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	ImageView backView;
	TextView descView;
	EditText moblieEdit;
	String mobile;
	CustomDialog customDialog;// 自定义的Dialog
	// 保存用户基本登录信息
	UserInfo userInfo;
	HttpInteractive httpInteractive;
	TextView login_btnView;
	TextView operaView;
	Resources resources;
	CustomeredProgressDialog pdialog;
	String codetext;
	Gson gson;
	String push_uid;// 推送id号

	UserInfoUtils uUtils;
	RegisterInfo regInfo;
	EditText verif_text;
	TextView get_verification;
	TextView mother_register;
	TextView protect;
	/**
	 * Keeps the GetVerify loop running; set true when a code is requested and cleared by handler
	 * once the countdown ends.
	 */
	boolean ispost = false;
	/**
	 * Seconds elapsed in the current code countdown, 0 when idle and at most 60; it is changed
	 * only on the main thread by handler.
	 */
	int verifyCounter=0;
	/**
	 * 1 means the screen was opened from a push notification, so a successful login also opens
	 * MainContentActivity before finishing; the default is 0 when the extra is absent.
	 */
	int intentType=0;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gson = new Gson();
		uUtils = UserInfoUtils.get(this);
		// 使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The custom title feature is requested before setContentView, as Android requires, and
		// the title layout is installed only after the content is set.
		setContentView(R.layout.activity_login);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInteractive = HttpInteractive.getInstance(this);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setVisibility(View.VISIBLE);
		operaView.setText(getString(R.string.mother_register));
		descView.setText(getResources().getString(R.string.login_text));
		get_verification=(TextView) findViewById(R.id.get_verification);
		get_verification.setOnClickListener(this);
		verif_text=(EditText) findViewById(R.id.verif_text);
		mother_register=(TextView) findViewById(R.id.mother_register);
		mother_register.setOnClickListener(this);
		protect=(TextView) findViewById(R.id.protect);
		protect.setOnClickListener(this);
		backView.setOnClickListener(this);
		operaView.setOnClickListener(this);
		resources = getResources();
		regInfo=new RegisterInfo();
		Intent intent=getIntent();
		intentType=intent.getIntExtra("INTENT_TYPE", 0);//判断是否为推送启动
		initView();
	}

	private void initView() {
		//获取缓存手机号并显示
		String tempmobile=uUtils.getTempMobile();
		login_btnView = (TextView) findViewById(R.id.login_btn);
		login_btnView.setOnClickListener(this);
		moblieEdit = (EditText) findViewById(R.id.input_mobile);
		// A cached number enables the code button right away; when no countdown is running
		// verifyCounter is 0, so the enable applies.
		if(!TextUtils.isEmpty(tempmobile)){
			setGetAuthCodeEnable(true);
			moblieEdit.setText(tempmobile);
			moblieEdit.setSelection((tempmobile).length());
		}
		
		// The watcher is attached after setText, so restoring the cached number does not run its
		// 11-character check.
		moblieEdit.addTextChangedListener(mVarValueTextWatcher);
	}

	/**
	 * 开始提交请求
	 */
	public void startRequest() {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(LoginActivity.this.getWindow().getDecorView().getWindowToken(), 0);
		}
		RequestParams params = httpInteractive.getRequestParams();
		mobile = moblieEdit.getText().toString();
		codetext=verif_text.getText().toString();
		// An empty number shows state11 and an empty code shows state16; only when both are
		// non-empty is the number cached and the request sent.
		if (mobile != null&&mobile.length()>=1) {
			if(codetext != null&&codetext.length()>=1){
				uUtils.putTempMobile(mobile);
				params.put("mobile", mobile);
				params.put("code", codetext);
				params.put("token",Utils.getIMEI(this));
				pdialog = CustomeredProgressDialog.createDialog(new Handler(), LoginActivity.this, true);
				// The listener is set on the shared HttpInteractive before post, so this login
				// reply is handled here rather than by the SMS-code listener.
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

					@Override
					public void onSuccess(int statusCode, int code, String data) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						// A null body only closes the progress dialog; no message is shown.
						if (data != null) {
							verifyLogin(data);
						}
					}

					@Override
					public void onFailure(int statusCode, int code) {
						CustomDialog customDialog = new CustomDialog(LoginActivity.this).setTitle(LoginActivity.this.getResources().getString(R.string.state14));
						customDialog.show();
						if (pdialog != null) {
							pdialog.dismiss();
						}
					}
					
					@Override
					public void onCodeError(int statusCode, int code) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
					}
					
					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						Toast.makeText(LoginActivity.this, getResources().getString(R.string.state13), 500).show();
					}
					
				});
				httpInteractive.post("/v5/user/login", params);
		        }else{
		        	CustomDialog customDialog = new CustomDialog(this).setTitle(getResources().getString(R.string.state16));
		    		customDialog.show();
		    }
		}else{
			CustomDialog customDialog = new CustomDialog(this).setTitle(getResources().getString(R.string.state11));
			customDialog.show();
	    } 
		
		
	}

	/**
	 * Passes the session to httpInteractive.onStart, caches the mobile as the account and stores
	 * the user info, then resumes push, which onResume stopped.
	 */
	private void saveUserInfo(String data, UserInfo uinfo, String mobile) {
		// 登录成功后保存用户信息
		httpInteractive.onStart(this, uinfo.getDetail().getSession());
		uUtils.putAcount(mobile);
		uUtils.updateInfos(uinfo);
	    //开启极光推送
	   if(JPushInterface.isPushStopped(getApplicationContext())){
			JPushInterface.resumePush(getApplicationContext());
		}
	}

	// 验证登录信息
	public void verifyLogin(String data) {
		int code;
		try {
			// A missing "code" field or malformed JSON throws into the catch below, which logs the
			// error and shows nothing to the user.
			code = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
			switch (code) {
			case 0:
				// On 0 the whole reply is mapped to UserInfo; a null object or a null detail
				// leaves the screen open with no message.
				userInfo = gson.fromJson(data, UserInfo.class);
				if (userInfo == null) {
					return;
				}
				UserInfo.Detail detail = userInfo.getDetail();
				if (detail != null) {
					push_uid = userInfo.getDetail().getUid();
					saveUserInfo(data, userInfo, mobile);
					// 登录成功
					setAlias(push_uid);
					Utils.isRefresh=true;
					// Result 35 tells the caller the login succeeded; the back paths return 36.
					setResult(35);
					if(intentType==1) {//判断是否为推送启动
						Intent intent = new Intent(LoginActivity.this, MainContentActivity.class);
						startActivity(intent);
					}
					finish();
				}
				break;
			case 1:
				
				showDialog(resources.getString(R.string.state1));
				break;
			case 2:
				showDialog(resources.getString(R.string.state2));
				break;
			case 3:				
			    showDialog(resources.getString(R.string.state3));
				break;
			case 4:
				
				showDialog(resources.getString(R.string.state4));

				break;
			case 5:
				showDialog(resources.getString(R.string.state5));
				break;
			case 6:
				showDialog(resources.getString(R.string.state6));
				break;
			case 7:
				showDialog(resources.getString(R.string.state7));
				break;
			// Code 10 opens MotherSelectstatusActivity with regInfo carrying is_complite 1 and the
			// mobile; this screen stays open.
			case 10:
				//去宝妈通道
				regInfo.setIs_complite(1);
				regInfo.setMobile(mobile);
				Intent intent=new Intent(this,MotherSelectstatusActivity.class);	
				Bundle bundle=new Bundle();
				bundle.putSerializable("REGISTER", regInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			// Unlisted codes reuse the state6 message.
			default:
				showDialog(resources.getString(R.string.state6));
				break;
			}
		} catch (Exception e) {
			//上传log日志
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			setResult(36);
			finish();
			break;
		case R.id.get_verification://发送验证码
			// The number must be non-empty and pass Utils.isMobileNO before any code is requested.
			mobile = moblieEdit.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				showDialog("手机号不能为空");
				return;
			}
			if (!Utils.isMobileNO(mobile)) {
				showDialog("手机号格式错误");
				return;
			}
			verif_text.requestFocus();
			// The button is disabled and ispost set before the thread starts; if ispost were
			// false, the thread's loop would exit at once.
			setGetAuthCodeEnable(false);
			ispost=true;
			getVerityCode(regInfo);
			new Thread(new GetVerify()).start();//开启计时线程
			break;
		case R.id.protect:		
			Intent clauseAndPrivateIntent=new Intent(LoginActivity.this,ClauseAndPrivateActivity.class);
			startActivity(clauseAndPrivateIntent);
			break;
		case R.id.login_btn:
			startRequest();
			break;
		case R.id.mother_register:
		case R.id.title_opera:
			// Both register entries open MotherInputMobileActivity.
			regInfo.setIs_complite(0);
			Intent registerIntent=new Intent(this,MotherInputMobileActivity.class);
			startActivity(registerIntent);
			break;
		}
	}
	/**
	 *  设置发送验证码按钮状态
	 */
	private void setGetAuthCodeEnable(boolean enable) {
		// Enabling applies only when no countdown is running (counter 0) or it has reached 60, so
		// a live countdown cannot be unlocked early; disabling always applies and leaves the text
		// for handler to set.
		if (enable) {
			
			if (verifyCounter<=0||verifyCounter>=60) {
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
	

	@Override
	public void onBackPressed() {
		if(pdialog!=null) {
			pdialog.dismiss();
		}
		setResult(36);
		finish();
	}
	@Override
	protected void onDestroy() {
		if (pdialog != null) {
			pdialog.dismiss();
		}
		super.onDestroy();
	}
	private static final int MSG_SET_ALIAS = 1001;
	/**
	 * Empty aliases and those failing PushUtil.isValidTagAndAlias are dropped; valid ones go
	 * through mHandler, which calls setAliasAndTags.
	 */
	private void setAlias(String alias) {
    	if (TextUtils.isEmpty(alias)) {
    		return;
    	}
    	if (!PushUtil.isValidTagAndAlias(alias)) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            // Result 6002 queues another attempt after 60 000 ms, but only while the network is
            // connected; every other result is ignored.
            case 6002:
                // 延迟 60 秒来调用 Handler 设置别名
                if(PushUtil.isConnected(getApplicationContext())){
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				}
                break;
                
            default:
                break;
            }
        }
        
    };

    /**
     * Runs the alias call on the main thread, both for the first attempt and for delayed retries.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                	JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
            }
            
        }
    };
	/**
	 * 获取验证码
	 * @param regInfo 
	 */
	public void getVerityCode(RegisterInfo regInfo) {
		// Sends the mobile field, which onClick sets just before this call, with type "2".
		if (regInfo != null) {
			RequestParams params = httpInteractive.getRequestParams();
			params.put("mobile", mobile);
			params.put("type", "2");
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						int return_code;
						try {
							// The reply's code goes to verifyCode; the failure callbacks below do
							// nothing, so a network error is silent while the countdown continues.
							return_code = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
							verifyCode(return_code);
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, int code) {
				}

				@Override
				public void onCodeError(int statusCode, int code) {
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
				}

			});
			
			httpInteractive.post("/v3/sms/code", params);
		}
	}

	/**
	 * 获取验证码状态信息
	 * 
	 * @param code
	 */
	public void verifyCode(int code) {
		// Only codes 1 and 4 show a message; every other code, success included, is silent.
		switch (code) {
		case 1:
			
			showDialog("手机号格式错误");
			break;
		case 4:
			
			showDialog("短信发送失败");
			break;
		
		}
	}
	/**
	 * 弹出提示框
	 * @param title
	 */
	public void showDialog(String title) {
		// Each call creates a new dialog and replaces the reference held in customDialog.
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.setCancelable(true);
		customDialog.show();
	}	
	/**
	 * 手机号输入变化 监听
	 */
	TextWatcher mVarValueTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int textCount) {
			// The button is enabled only when the text is exactly 11 characters and no countdown
			// is running; for example, typing the eleventh digit at counter 0 enables it and
			// deleting one disables it again.
			if (s.length() == 11&&verifyCounter==0) {
				setGetAuthCodeEnable(true);
			} else {
				setGetAuthCodeEnable(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	/**
	 * 发送验证码倒计时线程
	 */
	 class GetVerify implements Runnable {
		@Override
		public void run() {			     
		     // Posts one message every 1000 ms while ispost is true; the thread never touches the
		     // counter itself.
		     while(ispost){
		    	 Message message=new Message();
				 message.what=1;
		    	 handler.sendMessage(message);	
		    	 
		    	 try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}  
		     }	
		}
	};

	/**
	 * 验证线程Handler
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Trace: the first tick shows "60s" and sets the counter to 1, the sixtieth shows "1s"
			// and sets it to 60, and the sixty-first re-enables the button, resets the counter and
			// clears ispost, so the thread stops after its current sleep.
			if (verifyCounter >= 60) {// 如果倒计时结束，则重置按键
				setGetAuthCodeEnable(true);
				verifyCounter = 0;
				ispost=false;
			} else {
				int s=60-verifyCounter;//剩余秒数
				get_verification.setText(new StringBuilder().append(s).append("s").toString());
				verifyCounter++;
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		//登录页停止极光推送
		if(!JPushInterface.isPushStopped(getApplicationContext())){
			JPushInterface.stopPush(getApplicationContext());
		}
		// Analytics resume and pause are paired with the activity lifecycle.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
