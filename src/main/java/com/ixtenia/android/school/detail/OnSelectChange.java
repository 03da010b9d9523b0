/*
 * Listener for bottom-bar taps; the constants match the flag values SelectOpt reports.
 */
package com.ixtenia.android.school.detail;

public interface OnSelectChange {
	
	static final int SELECT_PRAISE = 0;
	
	static final int SELECT_COMMENT = 1;
	
	static final int SELECT_SHARE = 2;
	
	public void OnSelectChangeListen(int select);
}
