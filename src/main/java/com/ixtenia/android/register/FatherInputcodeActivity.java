/*
 * Collects an invitation code for the father role and sends it to the server along one of two
 * paths, chosen by the TAG extra. With TAG "complite", the code, the MOBILE extra and type 2 are
 * posted to /user/completeprofile; a success result stores the returned session and opens the
 * father main screen. Otherwise the code is checked at /user/checkcode and, once accepted, is
 * carried inside a RegisterInfo to the confirmation screen. Server result codes are shown to the
 * user as dialogs through showDialog.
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
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.father.FatherMainActivity;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class FatherInputcodeActivity extends Activity implements View.OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView; 
	TextView nextView;
	EditText code_text;
	String mobile;
	String intentTag;
	HttpInteractive httpInteractive;
	CustomDialog customDialog;
	/**
	 * Registration data handed to the confirmation screen. Its type is fixed at 2 in onCreate, and
	 * its f_code is set only after the server accepts the code.
	 */
	RegisterInfo rInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rInfo = new RegisterInfo();
		rInfo.setType(2);
		// Android requires the custom title feature to be requested before setContentView, with
		// its layout set afterwards.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.father_register_step1);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title); 
		httpInteractive = HttpInteractive.getInstance(this);
		// TAG selects which request the next button sends and how the button is labelled. MOBILE
		// is read only by regiterRequest.
		intentTag = getIntent().getStringExtra("TAG");
		mobile = getIntent().getStringExtra("MOBILE");
		
		backView = (ImageView)findViewById(R.id.title_back);
		descView = (TextView)findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView)findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.father_title));
		nextView = (TextView)findViewById(R.id.next_step);
		nextView.setOnClickListener(this);
		backView.setOnClickListener(this);
		code_text = (EditText)findViewById(R.id.code_text);
		// On the profile-completion path the button reads as confirm; on the registration path it
		// reads as next step.
		if("complite".equals(intentTag)){
			nextView.setText("确定");
		}else{
			nextView.setText("下一步");
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * 按键点击事件
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.next_step){//下一步
			// Empty input stops here with a toast, so neither request is ever sent with an empty
			// code.
			if(code_text.getText() == null || code_text.getText().length() == 0 ){
				Toast.makeText(this, "输入不能为空！", 500).show();
				return;
			}
			if("complite".equals(intentTag)){//通过完善账户信息跳过来
				String f_code = code_text.getText().toString();
				regiterRequest(f_code);//请求服务器验证
			}else{
				String f_codeString = code_text.getText().toString();
				checkCode(f_codeString);
			}
		}
		if(v.getId() == R.id.title_back){//返回
			finish();
		}
	}
	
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
	
	
	/**
	 * 向服务器请求验证邀请码
	 * @param fcode
	 */
	public void checkCode(final String fcode){
		// The listener is registered on httpInteractive before post so this response reaches the
		// handler below. The code is captured as fcode rather than reread from the field when the
		// reply arrives.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("code", fcode);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data != null){
					// The integer "code" field of the body picks the outcome. On 0, rInfo now
					// holds the code and is passed to FatherComfirmActivity as the "REGISTER"
					// extra. Codes 8, 9 and 10 get their own dialogs, and any other value gets a
					// generic failure dialog.
					int return_code = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					switch (return_code) {
					case 0:
						rInfo.setF_code(fcode);
						Intent intent = new Intent(FatherInputcodeActivity.this, FatherComfirmActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("REGISTER", rInfo);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					case 8:
						showDialog("邀请码为空");
						break;
					case 9:
						showDialog("邀请码已被使用");
						break;
					case 10:
						showDialog("邀请码非法");
						break;
					default:
						showDialog("检测失败");
						break;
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
		httpInteractive.post("/user/checkcode", params);
	}
	
	/**
	 * 向服务器请求补全资料
	 * @param f_code
	 */
	public void regiterRequest(final String f_code) {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("mobile", mobile);
		params.put("type", 2);
		params.put("f_code", f_code);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					JsonObject object = HttpJsonParser.getJsonObject(data);
					int return_code = object.get("code").getAsInt();
					// Session and user fields are saved and committed only on code 0, before
					// verifyRegister navigates away. Every result, including 0, then goes through
					// verifyRegister.
					if (return_code == 0) {
						//成功返回Session
						String session = object.get("session").getAsString();
						UserInfoUtils.get(FatherInputcodeActivity.this).updateInfos(data);
						UserInfoUtils.get(FatherInputcodeActivity.this).setSession(session);
						UserInfoUtils.get(FatherInputcodeActivity.this).commit();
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
		httpInteractive.post("/user/completeprofile", params);
	}
	
	
	/**
	 * 验证注册的各种情况
	 * @param code
	 */
	public void verifyRegister(int code){
		// Maps the completeprofile result code to user feedback. Values outside 0 to 11 match no
		// case and show nothing.
		switch (code) {
		case 0:
			Toast.makeText(FatherInputcodeActivity.this, "补全成功", 500).show();
			Intent intent = new Intent(FatherInputcodeActivity.this,
					FatherMainActivity.class);
			startActivity(intent);
			// The main screen is started before recycle and finish run, so the next screen is
			// already requested when this one closes.
			MedicalApplication.getApp().recycle();
			finish();	
			break;
		case 1:
			showDialog("用户不存在");
			break;
		case 2:
			showDialog("用户ID不存在");
			break;
		case 3:
			showDialog("注册类型错误");
			break;
		case 4:
			showDialog("邀请长度不合法!");
			break;
		case 5:
			showDialog("邀请码已被使用");
			break;
		case 6:
			showDialog("非法邀请码!");
			break;
		case 7:
			showDialog("更新妈妈信息出错");
			break;
		case 8:
			showDialog("登录信息更新失败 需重新登录");
			break;
		case 9:
			showDialog("完善用户资料失败");
			break;
		case 10:
			showDialog("昵称已存在");
			break;
		case 11:
			showDialog("昵称格式不存在");
			break;

		}
	}
	
	/**
	 * 显示对话框的类容
	 * @param title
	 */
	public void showDialog(String title){
		// A new CustomDialog is built on each call, and the field keeps only the latest one.
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}
}
