/*
 * Builds a six-week, Sunday-first month grid for a GridView. loadCalendar works out the shown
 * month, the cell range [startPosition, endPosition] that holds its days, and a label for every
 * cell; getView paints each cell from that state plus the records list. Records are matched by
 * position − startPosition, and loadCalendar clears them, so records must be set after it runs.
 */
package com.ixtenia.android.customview.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RecordDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 记录页的月历：6行7列（周日开头），前后空出的格子显示上月末、下月初的日期。
 * 本月第n天对应records中的第n-1条（有产检或提示时显示小圆点）。
 */
public class CalendarAdapter extends BaseAdapter {
	/**
	 * Six weeks of seven days fit any month: the latest possible start, Saturday at index 6, plus
	 * 31 days ends at cell 36.
	 */
	private static final int CELLS = 42;

	private final Context context;
	/** 每格的"日.是否本月(1/0)"，如"15.1" */
	private final String[] dayNumber = new String[CELLS];
	private List<RecordDate> records = new ArrayList<RecordDate>();
	private int showYear;
	private int showMonth;
	private int startPosition;
	private int endPosition;
	/** 今天所在的格子，不在本月时为-1 */
	public int currentFlag = -1;

	public CalendarAdapter(Context context, int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		this.context = context;
		loadCalendar(jumpMonth, jumpYear, year_c, month_c, day_c);
	}

	/** 显示从(year_c, month_c)起跳过jumpYear年jumpMonth月的那个月 */
	public void loadCalendar(int jumpMonth, int jumpYear, int year_c, int month_c, int day_c) {
		Calendar c = Calendar.getInstance();
		// Clearing removes the current time and day, so adding months from day 1 never clamps a
		// day such as the 31st.
		c.clear();
		c.set(year_c + jumpYear, month_c - 1, 1);
		// Jumps may be negative or larger than twelve; Calendar carries them into the year, so
		// December plus one month becomes January of the next year.
		c.add(Calendar.MONTH, jumpMonth);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		int daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK counts Sunday as 1, so a month starting on a Wednesday (4) begins at cell 3,
		// and a 30-day month then ends at cell 32.
		startPosition = c.get(Calendar.DAY_OF_WEEK) - 1;
		endPosition = startPosition + daysOfMonth - 1;
		// Steps back one month only to learn that month's length for the leading cells.
		c.add(Calendar.MONTH, -1);
		int daysOfLastMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < CELLS; i++) {
			// With start 3 and a 31-day previous month, the leading cells show 29, 30 and 31; the
			// trailing cells count up from 1 after endPosition.
			if (i < startPosition)
				dayNumber[i] = (daysOfLastMonth - startPosition + 1 + i) + ".0";
			else if (i <= endPosition)
				dayNumber[i] = (i - startPosition + 1) + ".1";
			else
				dayNumber[i] = (i - endPosition) + ".0";
		}
		// Today is marked only when the shown month equals the base month, meaning both jumps
		// cancel out.
		currentFlag = (showYear == year_c && showMonth == month_c) ? startPosition + day_c - 1 : -1;
		records = new ArrayList<RecordDate>();
		notifyDataSetChanged();
	}

	public void setRecords(List<RecordDate> records) {
		this.records = records;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return CELLS;
	}

	@Override
	public Object getItem(int position) {
		return dayNumber[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		LinearLayout ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
		TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
		View ll_point = convertView.findViewById(R.id.ll_point);
		boolean inMonth = position >= startPosition && position <= endPosition;
		// Only the part before the dot is shown; the suffix is kept for callers of
		// getDateByClickItem.
		tv_text.setText(dayNumber[position].split("\\.")[0]);
		tv_text.setTextColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
		ll_root.setBackgroundResource(position == currentFlag ? R.drawable.calendar_selected_shape : android.R.color.white);
		int index = position - startPosition;
		boolean mark = false;
		// A records list shorter than the month, or a null entry, simply means no dot.
		if (inMonth && index < records.size() && records.get(index) != null) {
			RecordDate record = records.get(index);
			mark = "1".equals(record.getIs_examination()) || "1".equals(record.getIs_tips());
		}
		ll_point.setVisibility(mark ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}

	public int getStartPositon() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	/** 本月第一天所在的格子，records的下标从这里算起 */
	public int getDataCurrentPosition() {
		return startPosition;
	}

	public String getDateByClickItem(int position) {
		return dayNumber[position];
	}
}
