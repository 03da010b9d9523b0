/*
 * Stand-in for the chat app's SDK (not available from any registry): the chat app's answer to a
 * request. Written from the app's callers; no code of the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * This class is concrete and takes its type at construction. The SDK's BaseResp is abstract and
 * declares getType() abstract.
 */
public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
	}

	/** 命令号：分享消息 */
	public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
	/** 命令号：支付 */
	public static final int COMMAND_PAY_BY_WX = 5;

	public int errCode;
	public String errStr;
	public String transaction;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
