/*
 * Receives the WeChat payment result through the SDK event handler. It shows success or failure
 * and reports the outcome for the order held by PayChooseActivity.INSTANCE. Both the launch intent
 * and later intents pass through handleIntent, which leads to onResp and then changePayStatus. On
 * success it sets pay_status 2 and flags MainContentActivity.payRefresh. If the pay screen
 * returned user info, it can also start the HTTP session, store the account and info, set the push
 * alias and resume push. Nothing is shown or sent when there is no pay screen instance or order
 * id.
 */
package com.ixtenia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.pay.PayChooseActivity;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private Button resultBtn;
	private TextView resultText;
	UserInfoUtils uUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wechat_pay_result);
		uUtils = UserInfoUtils.get(this);
		resultText = (TextView) findViewById(R.id.pay_result);
		resultBtn = (Button) findViewById(R.id.pay_back);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The SDK parses the result from the launching intent and calls onReq or onResp on this
		// handler.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so getIntent matches the result just handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		changePayStatus(resp.errCode);
	}

	/**
	 * Only code 0 counts as success. Any other code, e.g. -2, sets pay_status 0 and shows the
	 * failure text.
	 */
	private void changePayStatus(int resultStatus) {
		if (PayChooseActivity.INSTANCE != null) {
			String orderId = PayChooseActivity.INSTANCE.getOrder_id();
			if (!TextUtils.isEmpty(orderId)) {
				HttpInteractive httpInstance = HttpInteractive
						.getInstance(this);
				RequestParams changOrderParam = httpInstance
						.getRequestParams();
				changOrderParam.put("order_id", orderId);
				final UserInfo userInfo = PayChooseActivity.INSTANCE
						.getReturnedUserInfo();
				final String userData = PayChooseActivity.INSTANCE
						.getReturnedUserData();
				final String userPhone = PayChooseActivity.INSTANCE
						.getUserPhone();
				if (resultStatus == 0) {
					resultText.setText("付款成功，点击确定查看订单.");
					resultBtn.setText("查看订单");
					changOrderParam.put("pay_status", 2);
					Toast.makeText(this, getString(R.string.pay_success),
							Toast.LENGTH_SHORT).show();
					MainContentActivity.payRefresh = true;
					if (userInfo == null) {
						// Returning here also skips the button listener and the changeOrderStatus
						// call below.
						return;
					}
					String session = userInfo.getDetail().getSession();
					// Login state is refreshed only when both a session and the returned user data
					// exist.
					if (session != null && userData != null) {
						httpInstance.onStart(this, session);
						uUtils.putAcount(userPhone);
						uUtils.updateInfos(userInfo);
						String push_uid = userInfo.getDetail().getUid();
						PayChooseActivity.INSTANCE.setAlias(push_uid);
					}
					if (JPushInterface.isPushStopped(getApplicationContext())) {
						JPushInterface.resumePush(getApplicationContext());
					}
					resultBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The success button closes the pay choice screen as well as this one.
							if (PayChooseActivity.INSTANCE != null) {
								PayChooseActivity.INSTANCE.finish();
							}
							WXPayEntryActivity.this.finish();
						}
					});
				} else {
					resultText.setText("付款失败，点击返回.");
					resultBtn.setText("返回");
					changOrderParam.put("pay_status", 0);
					Toast.makeText(this, getString(R.string.pay_failed),
							Toast.LENGTH_SHORT).show();
					resultBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							WXPayEntryActivity.this.finish();
						}
					});
				}
				// The order status goes out through the pay screen, carrying order_id and
				// pay_status.
				PayChooseActivity.INSTANCE
						.changeOrderStatus(changOrderParam);
			}
		}
	}
}
