/*
 * Subclass that adds no behaviour, so it draws exactly as CircleImageView does, using the same
 * attributes.
 */
package com.ixtenia.android.customview.circularimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像（无边框），与CircleImageView相同
 */
public class CircularImage extends CircleImageView {

	public CircularImage(Context context) {
		super(context);
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
