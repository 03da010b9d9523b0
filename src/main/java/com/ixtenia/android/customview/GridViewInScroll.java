/*
 * Adds nothing to CustomGridView except offering only the XML constructor, so it also measures at
 * full height.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 列表条目中的图片格子，与CustomGridView相同（全高展开）
 */
public class GridViewInScroll extends CustomGridView {

	public GridViewInScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
