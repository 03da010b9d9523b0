/*
 * Vertical scroll picker whose content column holds offset blank rows, one row per item, then
 * offset blank rows again. Its height is fixed at 2·offset+1 rows, so scrolling by p rows puts
 * item p in the middle row. selectedIndex is kept in padded terms (item index plus offset) and
 * drives both highlighting and getValue. After a touch ends, a polling task waits for scrolling to
 * stop, snaps to the nearest row and reports it through onSelected.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 滚轮选择器：条目为{"name":显示文字, "code":Integer}的列表。
 * 上下各留offset个空位，使选中项居中；滑动停下后对齐到最近的一项并回调onSelected。
 */
public class WheelView extends ScrollView {
	private static final int ITEM_HEIGHT_DP = 40;

	private final LinearLayout views;
	private final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private int offset = 1;
	private int itemHeight;
	/** 选中项在补了空位的列表中的下标 */
	private int selectedIndex = 1;
	private OnWheelViewListener onWheelViewListener;

	private final Runnable scrollerTask = new Runnable() {
		// Holds the scroll position seen on the previous poll. -1 means no poll is under way, so
		// the first check always waits at least one more round.
		int lastY = -1;

		@Override
		public void run() {
			int y = getScrollY();
			if (y != lastY) {
				// 还在滚动，稍后再看
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			// Rounds to the nearest row and clamps to the item range. With 120 px rows, y = 250
			// gives 2.08, so it snaps to item 2 at y = 240.
			int position = Math.round(y / (float) itemHeight);
			position = Math.max(0, Math.min(position, items.size() - 1));
			scrollTo(0, position * itemHeight);
			select(position);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
	}

	/** 选中项上下各显示的条数，须在setItems之前调用 */
	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<Map<String, Object>> list) {
		// The position is taken from the old selection before the list is replaced, so a refresh
		// keeps the same row. An empty list ends at position 0, and select then does nothing.
		int position = selectedIndex - offset;
		items.clear();
		items.addAll(list);
		views.removeAllViews();
		for (int i = 0; i < offset; i++)
			views.addView(createView(""));
		for (Map<String, Object> item : items)
			views.addView(createView(String.valueOf(item.get("name"))));
		for (int i = 0; i < offset; i++)
			views.addView(createView(""));
		requestLayout();
		// 换了数据后保持原位置（超出则取最后一项），并告知监听者当前所选
		position = Math.max(0, Math.min(position, items.size() - 1));
		scrollToPosition(position);
		select(position);
	}

	private TextView createView(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setSingleLine(true);
		tv.setText(text);
		return tv;
	}

	/** 选中第position项（不含空位的下标） */
	public void setSeletion(int position) {
		if (items.isEmpty())
			return;
		int p = Math.max(0, Math.min(position, items.size() - 1));
		// Unlike select, this does not notify the listener, and scrollTo does not start the
		// snapping task.
		selectedIndex = p + offset;
		refreshItemView();
		scrollToPosition(p);
	}

	private void scrollToPosition(final int p) {
		scrollTo(0, p * itemHeight);
		// 布局之前滚不动，布局后再滚一次
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, p * itemHeight);
			}
		});
	}

	private void select(int position) {
		if (items.isEmpty())
			return;
		selectedIndex = position + offset;
		refreshItemView();
		if (onWheelViewListener != null) {
			Map<String, Object> item = items.get(position);
			// The index passed is the padded one, so the first item reports offset rather than 0;
			// code is sent as text.
			onWheelViewListener.onSelected(selectedIndex, String.valueOf(item.get("code")), String.valueOf(item.get("name")));
		}
	}

	private void refreshItemView() {
		for (int i = 0; i < views.getChildCount(); i++) {
			((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.parseColor("#FF6A8C") : Color.parseColor("#BBBBBB"));
		}
	}

	/** code在补了空位的列表中的下标，找不到时为offset（第一项） */
	public int getIndexByObject(int code) {
		for (int i = 0; i < items.size(); i++) {
			// Only Integer codes can match, because an Integer is compared with equals.
			if (Integer.valueOf(code).equals(items.get(i).get("code")))
				return i + offset;
		}
		return offset;
	}

	/** 当前选中项的code */
	public int getValue() {
		if (items.isEmpty())
			return 0;
		// Expects the code entry to be an Integer; any other type fails the cast.
		return (Integer) items.get(selectedIndex - offset).get("code");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced regardless of the parent: offset 1 with 120 px rows gives 360 px.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public void fling(int velocityY) {
		// Flings are slowed to a third of their speed.
		super.fling(velocityY / 3);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			// Each release or cancel restarts the polling, so only one snap runs per gesture.
			removeCallbacks(scrollerTask);
			postDelayed(scrollerTask, 50);
		}
		return super.onTouchEvent(ev);
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		this.onWheelViewListener = onWheelViewListener;
	}

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String code, String name);
	}
}
