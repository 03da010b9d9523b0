/*
 * Builds the settings screen, which shows the stored account, opens the about, blacklist and
 * clause-and-privacy screens, clears the image loader's caches and handles logout. Logout posts
 * the current session to the logout endpoint through the object returned by
 * HttpInteractive.getInstance, with a progress dialog shown. The local session and account are
 * then cleared, and the screen finishes with a result code. The progress dialog lives in a field
 * shared by the request callbacks and the back and destroy handlers, and each of them dismisses it
 * when set. The analytics agent is notified in onResume and onPause.
 */
package com.ixtenia.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置页面
 */
public class SettingMainActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView backView;
	TextView descView;
	TextView exitView, operaView;
	RelativeLayout about_layout, clear_layout, black_layout,
			imgClauseAndPrivate;
	TextView account_name;
	HttpInteractive httpInteractive;
	CustomeredProgressDialog pdialog;
	UserInfoUtils uUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, and the custom
		// title layout can only be applied with setFeatureInt after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// The user info helper is created here so that onResume and the logout path can both read
		// and change the stored session and account.
		uUtils = UserInfoUtils.get(SettingMainActivity.this);
		httpInteractive = HttpInteractive.getInstance(this);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		black_layout = (RelativeLayout) findViewById(R.id.black_layout);
		imgClauseAndPrivate = (RelativeLayout) findViewById(R.id.imgClauseAndPrivate);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.setting));
		exitView = (TextView) findViewById(R.id.exit);
		account_name = (TextView) findViewById(R.id.account_name);
		exitView.setOnClickListener(this);
		backView.setOnClickListener(this);
		black_layout.setOnClickListener(this);
		imgClauseAndPrivate.setOnClickListener(this);
		// initView must run after setContentView, because its findViewById calls need the inflated
		// layout.
		initView();
	}

	@Override
	protected void onResume() {
		// The account is read in onResume rather than onCreate, so the name shown is refreshed
		// each time the screen comes back to the front.
		String urermobile = uUtils.getAccount();
		account_name.setText("" + urermobile);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 登出接口
	 */
	public void logoutRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", uUtils.getSession());
		
		// The dialog is kept in a field so that onBackPressed and onDestroy can also close it if
		// the screen goes away before the request ends.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		// Each of the four callbacks dismisses the dialog, so it closes whether the request
		// succeeds, returns an error code, hits a network error or fails.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null)
					pdialog.dismiss();
				if (data != null) {
					try {
						HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null)
					pdialog.dismiss();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null)
					pdialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null)
					pdialog.dismiss();
			}
		});
		// The listener is set before the post is sent, so the response of this request is
		// delivered to it.
		httpInteractive.post("/user/logout", params);
	}

	public void initView() {
		about_layout = (RelativeLayout) findViewById(R.id.about_layout);
		clear_layout = (RelativeLayout) findViewById(R.id.clear_layout);
		about_layout.setOnClickListener(this);
		clear_layout.setOnClickListener(this);
	}

	/**
	 * The branches compare against different view ids, so at most one of them runs for any tap.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			// The logout request takes the session before it is cleared; local session and account
			// are then cleared and committed, so this device is logged out whatever the server answers.
			logoutRequest();
			uUtils.setSession(null);
			uUtils.putAcount(null);
			uUtils.commit();
			Utils.isRefresh = true;
			Utils.isLogout = true;

			// The activity that started this one receives this result code in onActivityResult
			// after finish.
			setResult(38);
			finish();
		}
		if (v.getId() == R.id.about_layout) {
			Intent intent = new Intent(SettingMainActivity.this,
					AboutAppActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
		if (v.getId() == R.id.clear_layout) {
			// Both caches of the ImageLoader singleton are emptied, so images are loaded again
			// from their source on the next request.
			ImageLoader.getInstance().clearDiskCache();
			ImageLoader.getInstance().clearMemoryCache();

			new File(Utils.app_rootpath);
			Toast.makeText(SettingMainActivity.this, "缓存清理完成", 500).show();
		}
		if (v.getId() == R.id.black_layout) {
			Intent intent = new Intent(SettingMainActivity.this,
					BlacklistActivity.class);
			startActivity(intent);
		}
		if (v.getId() == R.id.imgClauseAndPrivate) {
			Intent intent = new Intent(SettingMainActivity.this,
					ClauseAndPrivateActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 递归删除所有文件夹下的文件
	 */
	private void deleteFiles(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				for (File tempFile : files) {
					deleteFiles(tempFile);
				}
			}
			file.delete();
		}
	}
	@Override
	public void onBackPressed() {
		// Dismissing before finish keeps the dialog from outliving the window it is attached to.
		if (pdialog != null)
			pdialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		if (pdialog != null)
			pdialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The analytics agent needs onPause paired with the onResume call to measure time spent on
		// this page.
		MobclickAgent.onPause(this);
	}

}
