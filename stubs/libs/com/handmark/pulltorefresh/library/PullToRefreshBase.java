/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves. A vertical LinearLayout: header, the wrapped view, footer. Pulling the wrapped
 * view past its start (header) or end (footer), as the Mode allows, shows the pull/release label;
 * releasing past the threshold shows the refreshing label and calls onRefresh, and
 * onRefreshComplete hides the header/footer again. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** 旧名 */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		static Mode fromInt(int i) {
			switch (i) {
			case 0:
				return DISABLED;
			case 2:
				return PULL_FROM_END;
			case 3:
				return BOTH;
			// Any other value, including 4 (the library's MANUAL_REFRESH_ONLY, which this enum
			// lacks), becomes PULL_FROM_START here.
			default:
				return PULL_FROM_START;
			}
		}
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 头部或底部：一行文字，可带图标 */
	class LoadingLayout extends TextView implements ILoadingLayout {
		CharSequence pullLabel, refreshingLabel, releaseLabel;

		LoadingLayout(Context context, boolean start) {
			super(context);
			pullLabel = context.getString(start ? R.string.pull_to_refresh_pull_label
					: R.string.pull_to_refresh_from_bottom_pull_label);
			refreshingLabel = context.getString(start ? R.string.pull_to_refresh_refreshing_label
					: R.string.pull_to_refresh_from_bottom_refreshing_label);
			releaseLabel = context.getString(start ? R.string.pull_to_refresh_release_label
					: R.string.pull_to_refresh_from_bottom_release_label);
			setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setCompoundDrawablePadding(pad);
			setVisibility(View.GONE);
		}

		public void setPullLabel(CharSequence label) {
			pullLabel = label;
		}

		public void setRefreshingLabel(CharSequence label) {
			refreshingLabel = label;
		}

		public void setReleaseLabel(CharSequence label) {
			releaseLabel = label;
		}

		public void setLoadingDrawable(Drawable drawable) {
			if (drawable != null)
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			setCompoundDrawables(drawable, null, null, null);
		}
	}

	/** 同时设置头部与底部 */
	private class LoadingLayoutProxy implements ILoadingLayout {
		final LoadingLayout[] layouts;

		LoadingLayoutProxy(LoadingLayout... layouts) {
			this.layouts = layouts;
		}

		public void setPullLabel(CharSequence label) {
			for (LoadingLayout l : layouts)
				l.setPullLabel(label);
		}

		public void setRefreshingLabel(CharSequence label) {
			for (LoadingLayout l : layouts)
				l.setRefreshingLabel(label);
		}

		public void setReleaseLabel(CharSequence label) {
			for (LoadingLayout l : layouts)
				l.setReleaseLabel(label);
		}

		public void setLoadingDrawable(Drawable drawable) {
			for (LoadingLayout l : layouts)
				l.setLoadingDrawable(drawable);
		}
	}

	private static final int STATE_RESET = 0, STATE_PULLING = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private LoadingLayout header, footer;
	private OnRefreshListener<T> onRefreshListener;
	private boolean scrollingWhileRefreshing = false;
	private int state = STATE_RESET;
	/** 当前拉动的一端：true 头部，false 底部 */
	private boolean pullingStart;
	private float downY;
	private boolean dragging;
	private final int touchSlop;
	/** 松手即刷新的拉动距离 */
	private final int threshold;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release point is a fixed 60 dp here, whereas the library uses the measured size of
		// the header or footer.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			mode = Mode.fromInt(a.getInteger(R.styleable.PullToRefresh_ptrMode, 1));
			scrollingWhileRefreshing = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
			a.recycle();
		}
		header = new LoadingLayout(context, true);
		footer = new LoadingLayout(context, false);
		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addHeaderLayout(header);
		super.addView(footer, -1, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 头部放在被包裹视图之上 */
	protected void addHeaderLayout(View header) {
		super.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 布局里写在本控件内的子视图放进被包裹的视图 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup)
			((ViewGroup) refreshableView).addView(child, index, params);
		else
			super.addView(child, index, params);
	}

	/** 被包裹的可滚动视图 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 已滚到顶部，可向下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 已滚到底部，可向上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		scrollingWhileRefreshing = allowScrollingWhileRefreshing;
	}

	public final boolean isScrollingWhileRefreshingEnabled() {
		return scrollingWhileRefreshing;
	}

	/** 头部(includeStart)和/或底部(includeEnd)的文字与图标 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd)
			return new LoadingLayoutProxy(header, footer);
		if (includeStart)
			return header;
		if (includeEnd)
			return footer;
		return new LoadingLayoutProxy();
	}

	/** 头部正在显示(下拉中或下拉刷新中) */
	public boolean isHeaderShown() {
		return header.getVisibility() == View.VISIBLE;
	}

	/** 底部正在显示(上拉中或上拉刷新中) */
	public boolean isFooterShown() {
		return footer.getVisibility() == View.VISIBLE;
	}

	/** 结束刷新，收起头部与底部 */
	public final void onRefreshComplete() {
		// Hides both ends at once and resets even when no refresh is running, whereas the library
		// acts only while refreshing and scrolls the header back.
		state = STATE_RESET;
		header.setVisibility(View.GONE);
		footer.setVisibility(View.GONE);
	}

	private LoadingLayout current() {
		return pullingStart ? header : footer;
	}

	private void showState(int newState) {
		state = newState;
		LoadingLayout l = current();
		(pullingStart ? footer : header).setVisibility(View.GONE);
		l.setVisibility(View.VISIBLE);
		l.setText(newState == STATE_REFRESHING ? l.refreshingLabel
				: newState == STATE_RELEASE ? l.releaseLabel : l.pullLabel);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED || (state == STATE_REFRESHING && scrollingWhileRefreshing))
			return false;
		if (state == STATE_REFRESHING)
			return true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			if (dy > touchSlop && mode.allowsStart() && isReadyForPullStart()) {
				pullingStart = true;
				dragging = true;
			} else if (dy < -touchSlop && mode.allowsEnd() && isReadyForPullEnd()) {
				pullingStart = false;
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED)
			return false;
		if (state == STATE_REFRESHING)
			return true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && !onInterceptTouchEvent(ev))
				return true;
			float pulled = pullingStart ? ev.getY() - downY : downY - ev.getY();
			if (pulled <= 0) {
				onRefreshComplete();
				dragging = false;
			} else {
				// Only the label text changes here, whereas the library also moves the header and
				// the content with the finger.
				showState(pulled >= threshold ? STATE_RELEASE : STATE_PULLING);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!dragging)
				return false;
			dragging = false;
			if (state == STATE_RELEASE) {
				showState(STATE_REFRESHING);
				if (onRefreshListener != null)
					onRefreshListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}
}
