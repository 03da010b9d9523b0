/*
 * A ViewPager with only the constructor used when inflating from XML; it adds no behavior.
 */
package com.ixtenia.android.school;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ClassroomViewpager extends ViewPager {

	public ClassroomViewpager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
