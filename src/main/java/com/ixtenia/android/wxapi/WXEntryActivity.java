/*
 * Shares to WeChat and reports the result. When started by the app, it builds a message from the
 * intent extras, sends it and closes at once. When WeChat hands back a result, handleIntent routes
 * it to onResp, which shows a toast and closes. onNewIntent covers a result that arrives while an
 * instance is still alive.
 */
package com.ixtenia.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 分享到微信：WX_WEB网页（articelTitle、articelDes为标题和描述），WX_FLAG 0好友/1朋友圈；
 * 或WX_CODE把爱心码以文字发给好友。微信回到本界面时显示分享结果。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String APP_ID = "YOUR_WX_APP_ID";

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		// 微信带着结果回来时由handleIntent交给onResp，否则是本应用要分享
		if (!api.handleIntent(getIntent(), this)) {
			share(getIntent().getExtras());
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest intent after reuse.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void share(Bundle extras) {
		if (extras == null)
			return;
		String url = extras.getString("WX_WEB");
		String code = extras.getString("WX_CODE");
		WXMediaMessage msg;
		// A web link takes precedence when both WX_WEB and WX_CODE are given; with neither,
		// nothing is sent.
		if (url != null) {
			msg = new WXMediaMessage(new WXWebpageObject(url));
			String title = extras.getString("articelTitle");
			// A missing title falls back to the app name; a missing description stays null.
			msg.title = title != null ? title : getString(R.string.app_name);
			msg.description = extras.getString("articelDes");
		} else if (code != null) {
			String text = getString(R.string.wx_code_share, code);
			msg = new WXMediaMessage(new WXTextObject(text));
			msg.description = text;
		} else {
			return;
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// WX_FLAG reads as 0 when absent, so any value other than 1 goes to a friend chat.
		req.scene = extras.getInt("WX_FLAG") == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		// When sendReq returns false, the failure toast shows at once.
		if (!api.sendReq(req))
			Toast.makeText(this, R.string.wx_share_failed, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onReq(BaseReq req) {
		// A request that comes from WeChat is not handled; the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int result;
		// Any error code other than success or user cancel shows the failure text.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wx_share_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wx_share_cancel;
			break;
		default:
			result = R.string.wx_share_failed;
			break;
		}
		Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
		finish();
	}
}
