/*
 * Callback a notice list fragment uses to report a finished request.
 */
package com.ixtenia.android.home.notice;

public interface OnRequestOver { 
	void OnRequestOverListen(int tag,boolean ifsucess);
}
