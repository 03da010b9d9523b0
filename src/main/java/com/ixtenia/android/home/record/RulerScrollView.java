/*
 * A HorizontalScrollView that reports every scroll change, with the new and old positions, to one
 * optional listener.
 */
package com.ixtenia.android.home.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 尺子的横向滚动容器，滚动时通知监听者当前位置
 */
public class RulerScrollView extends HorizontalScrollView {

	/**
	 * Receives the view itself as well, so one listener can serve several rulers.
	 */
	public interface ScrollViewListener {
		void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;

	public RulerScrollView(Context context) {
		super(context);
	}

	public RulerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Holds one listener; setting another replaces it, and null stops the reports.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass runs first, so the view's scroll state is already updated when the
		// listener reads it.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
