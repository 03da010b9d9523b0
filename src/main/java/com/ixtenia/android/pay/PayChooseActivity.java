/*
 * Hosts the payment choice screen and exposes, through a static INSTANCE, the order id, the user
 * data JSON and the phone number taken from its launch intent. Other screens use INSTANCE to read
 * these values, set a push alias, and post the order's pay status with the current session.
 * INSTANCE is only set between onCreate and onDestroy, so readers must check it for null.
 */
package com.ixtenia.android.pay;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.google.gson.Gson;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 选择支付方式的界面。支付结果页（WXPayEntryActivity）通过INSTANCE取订单号、
 * 注册时返回的用户信息和手机号，并由它提交订单的支付状态。
 * 附加数据：order_id，user_data（用户信息的JSON），user_phone。
 */
public class PayChooseActivity extends Activity {
	/**
	 * Set on each onCreate, so it points at the most recently created instance.
	 */
	public static PayChooseActivity INSTANCE;

	private String order_id;
	private String returnedUserData;
	private String userPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_choose_main);
		// Set before the extras are read, so callers may reach the instance while its fields are
		// still null.
		INSTANCE = this;
		order_id = getIntent().getStringExtra("order_id");
		returnedUserData = getIntent().getStringExtra("user_data");
		userPhone = getIntent().getStringExtra("user_phone");
	}

	@Override
	protected void onDestroy() {
		// Cleared only if it still points here, so destroying an older instance does not wipe a
		// newer one.
		if (INSTANCE == this)
			INSTANCE = null;
		super.onDestroy();
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getReturnedUserData() {
		return returnedUserData;
	}

	/**
	 * Parses the stored JSON again on every call with Gson; a null or empty string returns null.
	 */
	public UserInfo getReturnedUserInfo() {
		if (TextUtils.isEmpty(returnedUserData))
			return null;
		return new Gson().fromJson(returnedUserData, UserInfo.class);
	}

	public String getUserPhone() {
		return userPhone;
	}

	/** 以用户id作推送别名 */
	public void setAlias(String alias) {
		// An empty or null alias is ignored and no request is made.
		if (TextUtils.isEmpty(alias))
			return;
		// Uses the application context; tags are passed as null, and the callback only logs the
		// result code.
		JPushInterface.setAliasAndTags(getApplicationContext(), alias, null, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.i("PayChooseActivity", "set alias " + alias + ": " + code);
			}
		});
	}

	/** 提交订单的支付状态（order_id，pay_status 2已付/0未付） */
	public void changeOrderStatus(RequestParams params) {
		// Adds the session to the caller's params, which must already hold order_id and
		// pay_status, then posts them.
		params.put("__session", UserInfoUtils.get(this).getSession());
		HttpInteractive.getInstance(this).post("/v3/order/paystatus", params);
	}
}
