/*
 * Builds the list of day cells for a cover-flow date strip that runs from a start day up to today.
 * The constructor picks the start time and user type from the stored user info, builds a
 * RecordCalendarDays from them, and turns its timestamps into "yy-M-d" strings through
 * formatCalendar. getCoverFlowItem splits each string to show month and day, or year, month and
 * day for the selected cell. Selection starts on the last cell (today), and setSelectItem moves it
 * and redraws.
 */
package com.ixtenia.android.home.record;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlow;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlowAdapter;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {

	private Context mContext;
	RecordCalendarDays days;
	private List<String> data;
	private HttpInteractive httpInteractive;
	private int selectedItem;
	UserInfoUtils uUtils;

	public FancyCoverFlowSampleAdapter(Context context) {
		mContext = context;
		httpInteractive = HttpInteractive.getInstance((Activity) context);
		uUtils = UserInfoUtils.get(context);
		// With no session, the start is the current time and the user type comes from the stored
		// mother status. With a session, status 1 uses the due date with type 1, and any other
		// status uses the baby birthday with type 2.
		if (TextUtils.isEmpty(uUtils.getSession())) {
			long startTime = System.currentTimeMillis();
			int user_type = uUtils.getMother_status();
			days = new RecordCalendarDays((Activity) context, user_type,
					startTime);
		} else if (uUtils.getMother_status() == 1) {
			int user_type = 1;
			long startTime = uUtils.getDue_date();
			days = new RecordCalendarDays((Activity) context, user_type,
					startTime);
		} else {
			int user_type = 2;
			long startTime = uUtils.getBaby_Birthday();
			days = new RecordCalendarDays((Activity) context, user_type,
					startTime);
		}
		data = formatCalendar(days);
		// formatCalendar stops at today's position, so the last index is today and the strip opens
		// with today selected.
		selectedItem = data.size()-1;
	}

	public void setSelectItem(int i) {
		selectedItem = i;
		notifyDataSetChanged();
	}
	
	public int getTodayPos(){
		return (data.size() - 1);
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Long getItem(int i) {
		// This reads the full timestamp array, not data. Indices 0..todayPos match data because
		// formatCalendar walks the same array from index 0.
		return days.getAllDaysInLongFormat()[i];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup) {
		// A new view is inflated on every call, because reuseableView is never used; each cell is
		// 100dp wide and as tall as its parent.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.record_calendar_item, null);
		view.setLayoutParams(new FancyCoverFlow.LayoutParams(Utils.dip2px(mContext, 100),
				FancyCoverFlow.LayoutParams.MATCH_PARENT));
		TextView tv_day = (TextView) view.findViewById(R.id.day_text);
		// For example "24-3-7" splits into ["24","3","7"], so an unselected cell shows 3 + month +
		// 7 + day.
		String[] temp = data.get(i).split("-");
		tv_day.setText(temp[1]
				+ mContext.getResources().getString(R.string.month) + temp[2]
				+ mContext.getResources().getString(R.string.day));
		if (i == selectedItem) {
			tv_day.setText(temp[0]
					+ mContext.getResources().getString(R.string.year)
					+ temp[1]
					+ mContext.getResources().getString(R.string.month)
					+ temp[2]
					+ mContext.getResources().getString(R.string.day));
		}
		return view;
	}

	/**
	 * 日期格式转换
	 */
	public List<String> formatCalendar(RecordCalendarDays days) {
		List<String> dateStrList = new ArrayList<String>();
		long[] daysTimeStamp = days.getAllDaysInLongFormat();
		Date tempDate = new Date();
		// Two-digit year with unpadded month and day, so 7 March 2024 becomes "24-3-7", which
		// getCoverFlowItem splits on '-'.
		SimpleDateFormat formatter = new SimpleDateFormat("yy-M-d");
		int endPos = days.getTodayPos();
		// The bound includes endPos, so the list holds todayPos + 1 entries; one Date object is
		// reused for every timestamp.
		for (int i = 0; i < endPos + 1; i++) {
			tempDate.setTime(daysTimeStamp[i]);
			dateStrList.add(formatter.format(tempDate));
		}
		return dateStrList;
	}
}
