/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: PullToRefreshBase around a ScrollView. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		// 布局里的 id 只留给外层控件
		sv.setId(View.NO_ID);
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		return child == null || sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}
