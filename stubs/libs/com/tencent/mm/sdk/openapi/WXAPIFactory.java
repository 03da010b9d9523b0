/*
 * Stand-in for the chat app's SDK (not available from any registry). The chat app is a device
 * here: it is "installed" only when a test says so (false by default). A request it takes is kept
 * in sentRequests, and it answers the way the chat app does, by starting the app's
 * <package>.wxapi.WXEntryActivity with the answer in the extras; handleIntent reads it back. A
 * pay answer is unpaid (ERR_COMM) unless the answering intent itself says otherwise.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
	public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

	private static boolean wxAppInstalled = false;
	/** 聊天应用收到的请求（先后顺序） */
	public static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();

	/** 测试用：聊天应用是否装了 */
	public static void setWXAppInstalled(boolean installed) {
		wxAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * checkSignature is ignored here. In the SDK it makes the handle check the chat app's
	 * signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxAppInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return wxAppInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!wxAppInstalled)
					return false;
				sentRequests.add(req);
				// 聊天应用发送完毕后回到本应用
				Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_COMMAND_TYPE, req.getType());
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_TRANSACTION, req.transaction);
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND_TYPE))
					return false;
				BaseResp resp = new BaseResp(intent.getIntExtra(EXTRA_COMMAND_TYPE, 0));
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
