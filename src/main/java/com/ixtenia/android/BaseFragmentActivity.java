/*
 * Same setup as BaseActivity for screens that host fragments: onCreate loads the user helper, HTTP
 * helper, session and Gson before the subclass body runs.
 */
package com.ixtenia.android;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;

/**
 * 含Fragment界面的基类：与BaseActivity相同，另备有gson。
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected UserInfoUtils uUtils;
	protected HttpInteractive httpInteractive;
	protected String session;
	protected Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uUtils = UserInfoUtils.get(this);
		httpInteractive = HttpInteractive.getInstance(this);
		session = uUtils.getSession();
		gson = new Gson();
	}

	/**
	 * Reads the stored session again on each call and updates the field, so a session saved after
	 * onCreate is still returned.
	 */
	public String getSession() {
		session = uUtils.getSession();
		return session;
	}
}
