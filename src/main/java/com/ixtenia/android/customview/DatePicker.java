/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, and reports the chosen
 * date as a string. The constructor builds everything through initDialog. initDialog fills the
 * wheels from the year, month and day list builders and sets their starting positions from one
 * shared Calendar holding today. The month wheel's listener writes back into that Calendar and
 * rebuilds the day list for the new month's length. The confirm button reads the three wheel
 * values, passes them joined as "year-month-day" to the listener set by
 * setOnDataPickerSelectedListener, and then dismisses the dialog.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatePicker extends Dialog {
	private TextView tv_title;
	private DateType dateType;
	private Context context;
	private DatePickerSelectListener datePickerSelectListener;
	/**
	 * Starts at the current date; the wheel listeners update it, and it decides how many days are
	 * listed for a month.
	 */
	private Calendar calendar;

	/**
	 * context must be an Activity, because initDialog casts it to read the screen metrics; any
	 * other Context throws ClassCastException.
	 */
	public DatePicker(Context context, DateType dateType) {
		super(context, R.style.CustomDialogAnimation);
		this.context = context;
		this.dateType = dateType;
		this.calendar = Calendar.getInstance();
		initDialog();
	}

	/**
	 * tv_title is assigned during construction, so this may be called right after the constructor;
	 * it replaces the default select_date text.
	 */
	public void setTitleDes(String description) {
		tv_title.setText(description);
	}

	@SuppressLint("InflateParams") 
	private void initDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_date_pick, null);
		this.setContentView(view);

		// 获取对话框所在的窗体
		Window dialogWindow = this.getWindow();
		// 设置dialogWindow的一些属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
		lp.gravity = Gravity.BOTTOM;// 位置
		dialogWindow.setAttributes(lp);

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(context.getResources().getString(
				R.string.select_date));
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		// Each wheel gets one third of the screen width less Utils.dip2px(context, 20), so the
		// three wheels sit side by side in one row.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(Utils.getScreenMetrics((Activity) context).widthPixels - Utils
						.dip2px(context, 20)) / 3, LinearLayout.LayoutParams.WRAP_CONTENT);
		final WheelView wv_year = (WheelView) view.findViewById(R.id.wv_year);
		final WheelView wv_month = (WheelView) view.findViewById(R.id.wv_month);
		final WheelView wv_day = (WheelView) view.findViewById(R.id.wv_day);
		wv_year.setLayoutParams(param);
		wv_month.setLayoutParams(param);
		wv_day.setLayoutParams(param);
		wv_year.setOffset(2);
		wv_month.setOffset(2);
		wv_day.setOffset(2);
		initWheelViewData(wv_year, wv_month, wv_day);

		wv_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item, String tag) {
				calendar.set(Calendar.YEAR, Integer.valueOf(item));
			}
		});

		wv_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item, String tag) {
				// The day is reset to 1 before the month changes, so a lenient Calendar holding
				// the 31st does not roll over into the following month when the new month is
				// shorter. getActualMaximum then gives that month's length, for example 30 for a
				// 30-day month.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.MONTH, Integer.valueOf(item) );
				// 设置对应月的日上限
				wv_day.setItems(dayBuilder(calendar
						.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		});

		wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item, String tag) {
			}
		});

		// 点击确定按钮
		tv_ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (datePickerSelectListener != null) {
					// The month wheel's value is raised by one here, matching the zero-based codes
					// 0 to 11 that monthBuilder stores, so the string shows months 1 to 12.
					String selectDate = new StringBuilder()
							.append(wv_year.getValue()).append("-")
							.append(wv_month.getValue() + 1).append("-")
							.append(wv_day.getValue()).toString();
					datePickerSelectListener.OnConfirm(selectDate);
				}
				// The dialog closes on confirm even when no listener has been set.
				DatePicker.this.dismiss();
			}
		});

	}

	private void initWheelViewData(WheelView wv_year, WheelView wv_month, WheelView wv_day) {
		wv_year.setItems(yearBuilder());
		wv_month.setItems(monthBuilder());
		// The first day list uses the current month's length, before any wheel is moved.
		wv_day.setItems(dayBuilder(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));

		wv_year.setSeletion(wv_year.getIndexByObject(calendar.get(Calendar.YEAR)) - 2);
		wv_month.setSeletion(wv_month.getIndexByObject(calendar.get(Calendar.MONTH)) - 2);
		wv_day.setSeletion(wv_day.getIndexByObject(calendar.get(Calendar.DAY_OF_MONTH)) - 2);
	}

	/**
	 * Builds ascending year entries, each a map with a display name (the number plus the year
	 * suffix) and the numeric code. For a current year Y, RECORD spans Y-2 to Y (three entries)
	 * and PREGNANCY spans Y to Y+1. BIRTHDAY, or any other type, spans Y-49 to Y (fifty entries).
	 */
	private List<Map<String, Object>> yearBuilder() {
		int minValue = calendar.get(Calendar.YEAR);
		int maxValue = calendar.get(Calendar.YEAR);
		if (dateType == DateType.RECORD) {
			minValue = calendar.get(Calendar.YEAR)-2;
		} else if (dateType == DateType.PREGNANCY) {
			maxValue = calendar.get(Calendar.YEAR)+1;
		} else {
			minValue = calendar.get(Calendar.YEAR) - 49;
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = minValue; i <= maxValue; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name",new StringBuilder().append(i).append(context.getResources().getString(R.string.year)).toString());
			map.put("code", i);
			list.add(map);
		}
		
		return list;
	}

	/**
	 * Codes run 0 to 11 to match Calendar.MONTH, while the names show 1 to 12.
	 */
	private List<Map<String, Object>> monthBuilder() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < 12; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", new StringBuilder().append(i + 1).append(context.getResources().getString(R.string.month)).toString());
			map.put("code", i);
			list.add(map);
		}
		return list;
	}

	/**
	 * Produces day entries 1 to daymax inclusive, for example 31 entries for daymax 31; a daymax
	 * of 0 or less yields an empty list.
	 */
	private List<Map<String, Object>> dayBuilder(int daymax) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 1; i < daymax + 1; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", new StringBuilder().append(i).append(context.getResources().getString(R.string.day)).toString());
			map.put("code", i);
			list.add(map);
		}
		return list;
	}

	/**
	 * 设置确认选择日期的监听
	 */
	public void setOnDataPickerSelectedListener(
			DatePickerSelectListener datePickerSelectListener) {
		this.datePickerSelectListener = datePickerSelectListener;
	}

	/**
	 * Receives the year, the month plus one, and the day, joined by hyphens.
	 */
	public interface DatePickerSelectListener {
		public void OnConfirm(String selectDate);
	}

	/**
	 * The type only selects the year range that yearBuilder produces.
	 */
	public static enum DateType {
		RECORD, PREGNANCY, BIRTHDAY
	}
}
