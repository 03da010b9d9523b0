/*
 * Collects a consultation topic and an anonymity choice for the expert named in the starting
 * Intent, then posts them. On a success code it opens the conversation screen. onCreate loads the
 * user info before initVariables reads the uid and the expert's id and name. initViews sets up the
 * title bar, whose right-hand button submits. submitContent sends the session, expert id, content
 * and flag. Its callbacks dismiss the dialog, then either forward the new consultation id and
 * expert details to ExpertsUserConsultActivity and close this screen, or show a send-failed toast.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 咨询御医的初始化页
 * 
 */
public class ExpertConsultStartPage extends BaseActivity implements
		OnClickListener {

	/** 头部布局 **/
	ImageView titleBack;
	TextView titleDes, titleOpe;

	/** 咨询主题布局 **/
	EditText title_box;

	/** 是否匿名咨询 **/
	CheckBox anonyCheck;

	/** 用户的id **/
	String uid;

	/** 专家的id **/
	int expertId;

	/** 专家的名字 **/
	String expertName;

	/** 发起请求的辅助类 **/
	HttpInteractive httpInstance;

	/** 用户信息 **/
	UserInfoUtils uUtils;

	/** 对话框 **/
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.consult_start);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Must be set before initVariables, which reads the uid from it.
		uUtils = UserInfoUtils.get(this);
		initVariables();
		initViews();
	}

	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		Intent fromIntent = getIntent();
		// When the extras are absent, the expert id is 0 and the name is null.
		expertId = fromIntent.getIntExtra("expert_id", 0);
		expertName = fromIntent.getStringExtra("expert_name");
	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText(getString(R.string.expert_advisory_title));
		titleOpe = (TextView) findViewById(R.id.title_opera);
		titleOpe.setText(getString(R.string.finish));
		titleOpe.setTextSize(19);
		titleOpe.setVisibility(View.VISIBLE);
		titleOpe.setOnClickListener(this);
		title_box = (EditText) findViewById(R.id.title_box);
		anonyCheck = (CheckBox) findViewById(R.id.is_anonymous);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			String title=title_box.getText().toString();
			if (TextUtils.isEmpty(title)) {
				// Duration 0 is Toast.LENGTH_SHORT. An empty topic stops here, with no dialog and
				// no request.
				Toast.makeText(this, getString(R.string.describe_null), 0).show();
				return;
			}
			// A new dialog is created on each submit. The callbacks null-check it before
			// dismissing.
			progressDialog=CustomeredProgressDialog.createDialog(new Handler(), this, true);
			submitContent(title);
			break;
		}
	}

	private void submitContent(String content) {
		RequestParams param = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		param.put("__session", session);
		param.put("experts_id", expertId + "");
		param.put("content", content);
		int anonymousStatu;
		// The checkbox becomes 1 for anonymous or 0 for named, and is sent as a string.
		if (anonyCheck.isChecked()) {
			anonymousStatu = 1;
		} else {
			anonymousStatu = 0;
		}
		param.put("is_anonymity", anonymousStatu + "");
		// Copied to a final local so the anonymous listener can pass it on in the Intent.
		final int anonymousFlag = anonymousStatu;
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					JSONTokener token = new JSONTokener(data);
					JSONObject object = (JSONObject) token.nextValue();
					int returnCode = object.getInt("code");
					// Only code 0 moves on. Any other code leaves this screen open with no toast.
					// A missing cid, extends or baby_status throws, and the exception is logged,
					// so no navigation happens.
					if (returnCode == 0) {
						int consultId = object.getInt("cid");
						Intent intent = new Intent(ExpertConsultStartPage.this, ExpertsUserConsultActivity.class);
						intent.putExtra("id", consultId);
						intent.putExtra("expert_name", expertName);
						intent.putExtra("expert_id", expertId);
						intent.putExtra("anonymous", anonymousFlag);
						JSONObject extendsObject = object.getJSONObject("extends");
						String babyStatus = extendsObject.getString("baby_status");
						intent.putExtra("baby_status", babyStatus);
						startActivity(intent);
						// Closes this page and, if ExpertsOtherConsultActivity holds a live
						// INSTANCE, that screen too.
						finish();
						if (ExpertsOtherConsultActivity.INSTANCE!=null) {
							ExpertsOtherConsultActivity.INSTANCE.finish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ExpertConsultStartPage.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ExpertConsultStartPage.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (progressDialog!=null) {
					progressDialog.dismiss();
				}
				Toast.makeText(ExpertConsultStartPage.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
		httpInstance.post("/v1/consultation/add", param);
	}
}
