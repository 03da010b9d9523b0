/*
 * Stand-in for the chat app's SDK (not available from any registry): a request the app sends to
 * the chat app. Written from the app's callers; no code of the real SDK.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	/** 请求的标识，回应中原样带回 */
	public String transaction;

	/** 请求的种类（ConstantsAPI中的命令号） */
	public abstract int getType();
}
