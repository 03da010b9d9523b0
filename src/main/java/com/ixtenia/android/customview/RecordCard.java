/*
 * Sizes itself to the parent's width and the first child's measured height. After the normal
 * layout pass it moves the second child so that child's horizontal center sits on the first
 * child's left edge, level with its top.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RecordCard extends RelativeLayout {
	
	
	public RecordCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int pwidth = MeasureSpec.getSize(widthMeasureSpec);
		int pheight =MeasureSpec.getSize(heightMeasureSpec);
		int mode =MeasureSpec.getMode(heightMeasureSpec);
		
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Requires at least one child, since getChildAt(0) returns null in an empty layout.
		View view = getChildAt(0);
		int ch = view.getMeasuredHeight();
		
		// A bounded height takes the first child's height. An UNSPECIFIED height takes it as
		// well.
		if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
			setMeasuredDimension(pwidth, ch);
		}else if (mode == MeasureSpec.UNSPECIFIED) {
			setMeasuredDimension(pwidth, ch);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int count = this.getChildCount();
		// With only one child, nothing is moved.
		if (count != 0 && count > 1) {
			View view = this.getChildAt(0);
			View img = this.getChildAt(1);
			// Uses the size from the layout pass just made by super.onLayout.
			int with = img.getWidth();
			int hight = img.getHeight();
			
			int left = view.getLeft();
			int top = view.getTop();
			// 第二个子视图水平居中于第一个子视图的左边缘
			int img_left = left - with / 2;
			img.layout(img_left, top, img_left + with, top + hight);
		}
	}

}
