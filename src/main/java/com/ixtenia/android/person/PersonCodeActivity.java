/*
 * Shows a points screen. onCreate builds a fixed list of earning rules from the parallel code,
 * title and imagid arrays. Each onResume posts the session to /v1/user/userinfo, stores the score
 * when the reply's code is zero, then redraws the name, avatar and point total from uUtils. Error
 * callbacks also end in loadUserInfo, so the stored values still show when the request fails. The
 * back icon closes the screen and the change link opens PersonCodeChangeActivity.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonCodeActivity extends BaseActivity implements View.OnClickListener {
	TextView descView;
	TextView operaView;
	HttpInteractive httpInteractive;
	ImageView backView;
	DisplayImageOptions m_options;
	TextView codetext;
	HttpInteractive httpInstance;   
	CircleImageView user_icon;
	TextView user_name;
	String intergral = "0";
	LinearLayout code_list_layout;
	String mather_status;
	
	TextView tvCodeChange;
	
	/**
	 * Read by index together with code and title, one icon per row; only the first code.length
	 * entries are used.
	 */
	int[] imagid = { R.drawable.person_code_regist,
			R.drawable.person_code_complite,R.drawable.person_code_singin, R.drawable.person_code_appoint,
			R.drawable.person_code_record,R.drawable.person_code_top,R.drawable.person_code_reflash,R.drawable.person_consult,
			R.drawable.person_code_byreport,R.drawable.person_code_publish,R.drawable.person_code_praise,R.drawable.person_code_appoint,R.drawable.person_code_private,R.drawable.person_code_delete	};
	/**
	 * Points per rule. Its length sets the row count in initCodelist, so title and imagid need at
	 * least as many entries.
	 */
	int[] code = { 100, 10, 5, 5, 2 ,30,5};
	int[] title = { R.string.code_sucess, R.string.code_complite,
			 R.string.code_daysigin,
			R.string.code_publish, R.string.code_comment, R.string.code_top,R.string.code_report};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and setFeatureInt
		// called after it, or the window will not accept the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_code_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

		httpInstance = HttpInteractive.getInstance(this);

		tvCodeChange = (TextView) findViewById(R.id.code_change);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		codetext = (TextView) findViewById(R.id.codetext);
		descView.setText(getResources().getString(R.string.my_love_code));
		backView.setOnClickListener(this);
		tvCodeChange.setOnClickListener(this);
		user_name = (TextView) findViewById(R.id.user_name);
		user_icon = (CircleImageView) findViewById(R.id.user_icon);

		code_list_layout = (LinearLayout) findViewById(R.id.code_list_layout);
		// Rows are built once here; the point total is filled in later by onResume through
		// refreshUserInfo.
		initCodelist();

	}

	public void initLoaderMother() {
		m_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mother)
				.showImageForEmptyUri(R.drawable.default_mother)
				.showImageOnFail(R.drawable.default_mother)
				.build();
	}

	private void refreshUserInfo() {
		HttpInteractive instance = HttpInteractive.getInstance(this);
		String session = getSession();
		RequestParams param = instance.getRequestParams();
		param.put("__session", session);
		// The listener is installed before post so this request's reply reaches these callbacks.
		instance.setOnHttpResultListener(new OnHttpResultListener(){

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data != null){
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Only a zero code updates the stored score; any other code still falls
						// through to loadUserInfo, which then shows the previously stored values.
						if(returnCode == 0){
							uUtils.updateScoreInfo(data);
						}
						loadUserInfo();
					} catch (Exception e) {
						CrashHandler.trackLog(e);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				loadUserInfo();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				loadUserInfo();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				loadUserInfo();
			}});
		instance.post("/v1/user/userinfo", param);
	}
	
	private void loadUserInfo(){
		// Options are rebuilt on each call so the avatar shows default_mother while loading, for
		// an empty URI and on failure.
		initLoaderMother();
		httpInteractive = HttpInteractive.getInstance(this);
		intergral = uUtils.getIntegral();
		codetext.setText(": " + intergral + "分");
		String m_avater = uUtils.getAvatar();
		
		user_name.setText(uUtils.getNickname());
		// A null avatar leaves whatever image user_icon already shows.
		if(m_avater != null){
			ImageLoader.getInstance().displayImage(m_avater,user_icon, m_options);
		}
	}
	
	private void initCodelist() {

		for (int i = 0; i < code.length; i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.person_code_item, null);
			TextView titleText = (TextView) view.findViewById(R.id.title);
			TextView codeText = (TextView) view.findViewById(R.id.code);
			titleText.setText(getResources().getString(title[i]));
			// Signs each value. For example 100 shows as +100, and -5 is negated to 5 and shown as
			// -5.
			if (code[i] >= 0) {
				codeText.setText("+" + code[i]);
			} else {
				codeText.setText("-" + (-code[i]));
			}

			titleText.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(imagid[i]), null, null, null);
			code_list_layout.addView(view);
		}
		// Empty spacer 120 pixels high below the last row.
		code_list_layout.addView(new View(this), LinearLayout.LayoutParams.MATCH_PARENT, 120);
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.code_change:
			Intent intent = new Intent(this, PersonCodeChangeActivity.class);
			startActivity(intent);
			break;
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every return to the foreground, so a total changed in PersonCodeChangeActivity
		// is reloaded.
		refreshUserInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
