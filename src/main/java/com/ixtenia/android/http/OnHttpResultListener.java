/*
 * Receives a post's outcome as an HTTP status and a result code. onNetWorkError gets status -1
 * because no request was sent.
 */
package com.ixtenia.android.http;

public interface OnHttpResultListener {
	/** error code **/
	public void onCodeError(int statusCode,int code);
	/** return json string **/
	public void onSuccess(int statusCode,int code,String data);
	/** request failure **/
	public void onFailure(int statusCode,int code);
	/** network error, data is the cached content or null */
	public void onNetWorkError(int statusCode,int code,final String data);
}
