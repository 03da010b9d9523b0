/*
 * Collects a nickname as the last registration step and posts the profile held in the RegisterInfo
 * passed by the previous screen. onCreate reads that RegisterInfo from the launching intent, the
 * confirm click copies the nickname into it, and regiterRequest builds the form fields from it,
 * registers a response listener on the HttpInteractive instance and posts to
 * /user/completeprofile. The listener stores the returned UserInfo when the server code is 0 and
 * hands every parsed code to verifyRegister, which either opens the main screen or shows a dialog.
 */
package com.ixtenia.android.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class MotherCompliteActivity extends BaseActivity implements View.OnClickListener {
	
	ImageView backView;
	TextView descView;
	TextView operaView;
	
	HttpInteractive httpInteractive;
	
	TextView confirmView;
	EditText nickView;
	String verif_code;
	String password;
	String mobile_code;
	CustomDialog customDialog;
	String nick_name;
	
	private RegisterInfo regInfo;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_complite);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		MedicalApplication.getApp().addActivity(this);

		httpInteractive = HttpInteractive.getInstance(this);

		// The launching intent must carry a RegisterInfo extra under the key REGISTER; this one
		// object is reused and changed by every confirm click.
		regInfo = (RegisterInfo) getIntent().getExtras().get("REGISTER");

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);

		descView.setText(getResources().getString(R.string.mother_title));

		confirmView = (TextView) findViewById(R.id.confirm);
		confirmView.setOnClickListener(this);

		backView.setOnClickListener(this);
		initEditView();
	}

	public void initEditView() {

		nickView = (EditText) findViewById(R.id.nick_name);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			nick_name = nickView.getText().toString();
			
			// An empty nickname returns quietly, with no dialog and no request.
			if (nick_name == null || nick_name.length() < 1) {
				return;
			}
			regInfo.setNickname(nick_name);
			regiterRequest(regInfo);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	public void regiterRequest(RegisterInfo regInfo) {
		RequestParams params = httpInteractive.getRequestParams();
		if(regInfo!=null){
			int type = regInfo.getType();
			// Only type 1 builds and sends a request; any other type, or a null regInfo, returns
			// with nothing posted and no feedback.
			if(type ==1){
				int mather_status = regInfo.getMother_status();
				params.put("mobile", regInfo.getMobile());
				params.put("type", regInfo.getType());
				params.put("mother_status",regInfo.getMother_status());
				params.put("nickname", regInfo.getNickname());
				
				// Status 1 adds due date, height, weight and the mother's birthday, and status 2
				// adds the baby's birthday and gender; any other status sends just the four common
				// fields.
				if (mather_status == 1) {
					
					params.put("due_date", regInfo.getDue_date());
					params.put("height", regInfo.getHeight());
					params.put("weight", regInfo.getWeight());
					params.put("mather_birthday", regInfo.getMather_birthday());
				} else if (mather_status == 2) {

					params.put("birthday", regInfo.getBirthday());
					params.put("baby_gender", regInfo.getBaby_gender());
				}
				// The listener is set before post so that this response is handled here; only
				// onSuccess acts, and the three error callbacks leave the screen unchanged.
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

					@Override
					public void onSuccess(int statusCode, int code, String data) {
						if (data != null) {
							int return_code;							
							try {
								JsonObject object = HttpJsonParser.getJsonObject(data);
								return_code = object.get("code").getAsInt();
								// The user record is stored before verifyRegister runs, so the
								// main screen opened for code 0 already sees the updated infos; a
								// parse error is logged and no dialog appears.
								if (return_code == 0) {
									Gson gson = new Gson();
									UserInfo info = gson.fromJson(data, UserInfo.class);
									UserInfoUtils.get(MotherCompliteActivity.this).updateInfos(info);
								}
								verifyRegister(return_code);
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
				httpInteractive.post("/user/completeprofile", params);
			}
		}
	}

	/**
	 * Maps the server code to an outcome: 0 shows a toast, opens MainContentActivity, calls
	 * recycle on the application and finishes; 1, 2, 7, 8, 9, 10 and 11 each show a dialog with
	 * their own message; any other code does nothing.
	 */
	public void verifyRegister(int code) {
		switch (code) {
		case 0:
			Toast.makeText(this, "补全成功", 500).show();
			Intent intent = new Intent(this,MainContentActivity.class);
			startActivity(intent);
			MedicalApplication.getApp().recycle();
			finish();
			break;
		case 1:
			showDialog("用户不存在");
			break;
		case 2:
			showDialog("用户ID不存在");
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
		default:
			break;
		}
	}

	/**
	 * Each call builds a new CustomDialog and keeps it in customDialog, replacing the previous
	 * reference.
	 */
	public void showDialog(String title) {
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause called as a pair for each screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
