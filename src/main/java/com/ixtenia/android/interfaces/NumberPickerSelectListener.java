/*
 * Delivers the picked number as a string, leaving any parsing to the receiver.
 */
package com.ixtenia.android.interfaces;

/**
 * 数字选择弹窗选好后的回调，value为选中的数值（如"160.5"）
 */
public interface NumberPickerSelectListener {
	void selectComplete(String value);
}
