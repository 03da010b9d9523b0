/*
 * Shows a bottom-anchored dialog with year, month and day wheels whose choices are limited to a
 * date range built from a reference timestamp and a DateType. getStartAndEndCalendar fixes the
 * range bounds first. initDialog then builds the wheels, and initWheelViewData fills them. The
 * shared calendar field tracks the year and month the wheels show: the year listener calls
 * resetMonth and the month listener calls resetDay, and each rebuilds the lower wheel from the
 * bounds and moves calendar to its first allowed value. Confirming passes the three wheel values,
 * joined with hyphens, to the listener and closes the dialog.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义时间选择器
 */
public class PreSetDatePicker extends Dialog {

	private Context context;
	private TextView tv_title;
	/**
	 * Number of days back from the reference for RECORD. It stays 0 with the three-argument
	 * constructor, so the RECORD range is then a single day.
	 */
	private int dayNum;
	// 首次展示的年、月、日
	private int[] firstSelectPos;
	/**
	 * Timestamp given to the constructor. getStartAndEndCalendar treats it as the range end for
	 * RECORD and BIRTHDAY and as the range start for PREGNANCY.
	 */
	private long referDateTime;
	private DateType dateType;
	private long startDateTime;
	private long endDateTime;
    // 存放当前和起始日期
	private Calendar calendar;
	/**
	 * Inclusive bounds of the selectable range, set by getStartAndEndCalendar before any wheel
	 * data is built.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;

	private DatePickerSelectListener datePickerSelectListener;
	private static final String TAG = "PreSetDatePicker";
	
	// 每天毫秒数
	public static final long DAY_MILLIS = 1000 * 60 * 60 * 24;

	// 创建Type
	public enum DateType {
		RECORD, // 备课
		PREGNANCY, // 怀孕
		BIRTHDAY; // 生日
	}

	/**
	 * Builds the range with dayNum left at 0 and then the dialog. The context must be an Activity,
	 * because initDialog casts it to one.
	 */
	public PreSetDatePicker(Context context, DateType dateType,
			long startDateTime) {
		super(context, R.style.CustomDialogAnimation);
		this.context = context;
		this.dateType = dateType;
		this.referDateTime = startDateTime;
		calendar = Calendar.getInstance();
		getStartAndEndCalendar();
		initDialog();
	}

	/*
	 * 可定制天数的构造函数，用于教案中
	 * 
	 * @param context
	 * 
	 * @param dateType 日期类型 record
	 * 
	 * @param startDateTime 最晚的可选日期时间戳
	 * 
	 * @param dayNum 需要往前 dayNum天的时间
	 * 
	 * @param displayDayMillion 首次展示是定位到的位置
	 */
	public PreSetDatePicker(Context context, DateType dateType,
			long startDateTime, int dayNum, long displayDayMillion) {
		super(context, R.style.CustomDialogAnimation);
		this.context = context;
		this.dateType = dateType;
		this.referDateTime = startDateTime;
		this.dayNum = dayNum;
		calendar = Calendar.getInstance();
		// dayNum is assigned above, before this call, because the RECORD case reads it to place
		// the start bound.
		getStartAndEndCalendar();

		// 根据传入的long值，设置当前的calendar，方便找到选中位置
		Date d = new Date(displayDayMillion);
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DAY_OF_MONTH);
		// Month is stored 1-based, matching the month wheel codes; a timestamp in March gives
		// {year, 3, day}.
		firstSelectPos = new int[] { year, month, day };
		Log.e(TAG, "year-->" + year);
		Log.e(TAG, "month-->" + month);
		Log.e(TAG, "day-->" + day);
		Log.e(TAG, "constructor-->" + day);
		initDialog();
	}

	/**
	 * Works on any constructed instance, because both constructors run initDialog, which assigns
	 * tv_title.
	 */
	public void setTitleDes(String des) {
		tv_title.setText(des);
	}

	@SuppressLint("InflateParams")
	private void initDialog() {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.dialog_date_pick, null);
		this.setContentView(contentView);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Full screen width, height sized to content, pinned to the bottom of the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		tv_title = (TextView) contentView.findViewById(R.id.tv_title);
		tv_title.setText(context.getResources().getString(R.string.select_date));
		
		TextView tv_ok = (TextView) contentView.findViewById(R.id.tv_ok);
		// Each wheel gets a third of the screen width after Utils.dip2px(context, 20) is taken
		// off.
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				(Utils.getScreenMetrics((Activity) context).widthPixels - Utils
						.dip2px(context, 20)) / 3,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		final WheelView wv_year = (WheelView) contentView.findViewById(R.id.wv_year);
		final WheelView wv_month = (WheelView) contentView.findViewById(R.id.wv_month);
		final WheelView wv_day = (WheelView) contentView.findViewById(R.id.wv_day);
		wv_year.setLayoutParams(lp2);
		wv_month.setLayoutParams(lp2);
		wv_day.setLayoutParams(lp2);
		
		// 设为奇数,否则不居中,必须放在 initWheelViewData() setData() 前面
		
		wv_year.setOffset(2);
		wv_month.setOffset(2);
		wv_day.setOffset(2);

		// 设置初始数据源
		initWheelViewData(wv_year, wv_month, wv_day);

		// 年
		wv_year.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item, String item2) {
				// The year goes into calendar before resetMonth runs, because resetDay reads
				// calendar's year to choose the day bounds.
				calendar.set(Calendar.YEAR, Integer.valueOf(item));
				int currentYear = Integer.valueOf(item);
				resetMonth(currentYear, wv_month, wv_day);
			}
		});

		// 月
		wv_month.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item, String item2) {
				// 设置月份
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				// The day was set to 1 just before this line, so a lenient Calendar cannot roll
				// over: the 31st moved to February would land in March.
				calendar.set(Calendar.MONTH, Integer.valueOf(item) - 1);
				// 设置对应的天
				resetDay(calendar, wv_day);
			}
		});

		wv_day.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			// A day choice needs no state change, because the OK handler reads the day wheel
			// directly.
			@Override
			public void onSelected(int selectedIndex, String item, String item2) {
			}
		});

		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (datePickerSelectListener != null) {
					// Reads the wheels rather than calendar, so the result matches what is shown.
					String selectDate = new StringBuilder()
							.append(wv_year.getValue()).append("-")
							.append(wv_month.getValue()).append("-")
							.append(wv_day.getValue()).toString();
					
					datePickerSelectListener.OnConfirm(selectDate);
				}
				// Dismisses whether or not a listener is set.
				PreSetDatePicker.this.dismiss();
			}
		});

	}

	/*
	 * 重新设置月份
	 */
	private void resetMonth(int currentYear, WheelView wv_month,
			WheelView wv_day) {
		// Rebuilds the month wheel for currentYear according to the type, points calendar at the
		// first listed month, then lets resetDay rebuild the days.
		Log.e(TAG, "currentYear--->" + currentYear);
		switch (dateType) {
		case RECORD:
			// 如果选择年份等于最后一年，则等于开始到开始至最后一年的月份
			if (currentYear == endCalendar.get(Calendar.YEAR)) {
				firstInitMonth(wv_month);
			} else if (currentYear == startCalendar.get(Calendar.YEAR)) {
				int startMonth = startCalendar.get(Calendar.MONTH) + 1;
				// The start year lists the start month through December; a start in October gives
				// 12 - 10 + 1 = 3 months.
				int monthNum = (12 - startMonth) + 1;
				// 需要重新设置Calendar对应的month
				calendar.set(Calendar.MONTH, startMonth - 1);
				wv_month.setItems(monthBuilder(startMonth, monthNum));
				wv_month.setSeletion(0);
			} else {
				// 1 - 12
				int startMonth = 1;
				int monthNum = 12;
				// 需要重新设置Calendar对应的month
				calendar.set(Calendar.MONTH, 0);
				wv_month.setItems(monthBuilder(startMonth, monthNum));
				wv_month.setSeletion(0);
			}
			this.resetDay(calendar, wv_day);
			break;
		case PREGNANCY:
			// For PREGNANCY the start year uses firstInitMonth's start-based list, and a later
			// year lists January through the end month; an end in June gives 6 months.
			if (currentYear == startCalendar.get(Calendar.YEAR)) {
				firstInitMonth(wv_month);
			} else {
				int endMonth = endCalendar.get(Calendar.MONTH) + 1;
				int monthNum = endMonth;
				// 需要重新设置Calendar对应的month
				calendar.set(Calendar.MONTH, 0);
				wv_month.setItems(monthBuilder(1, monthNum));
				wv_month.setSeletion(0);
			}
			this.resetDay(calendar, wv_day);
			break;
		case BIRTHDAY:
			// The end year is handled as in RECORD; any other year lists the start month through
			// December.
			if (currentYear == endCalendar.get(Calendar.YEAR)) {
				firstInitMonth(wv_month);
			} else {
				int startMonth = startCalendar.get(Calendar.MONTH) + 1;
				int monthNum = (12 - startMonth) + 1;
				// 需要重新设置Calendar对应的month
				calendar.set(Calendar.MONTH, startMonth - 1);
				wv_month.setItems(monthBuilder(startMonth, monthNum));
				wv_month.setSeletion(0);
			}
			this.resetDay(calendar, wv_day);
			break;
		}
	}

	/*
	 * 重新设置日期
	 */
	private void resetDay(Calendar calendar, WheelView wv_day) {
		// Rebuilds the day wheel for calendar's year and month. The start month lists the start
		// day to the month's end, the end month lists 1 to the end day, and other months list the
		// whole month; calendar's day moves to the first listed day.
		switch (dateType) {
		case RECORD:
		case BIRTHDAY:
			int currentYearB = calendar.get(Calendar.YEAR);
			int currentMonthB = calendar.get(Calendar.MONTH) + 1;
			int dayNumB = 0;
			// 如果是开始年、开始月
			if (currentYearB == startCalendar.get(Calendar.YEAR)
					&& currentMonthB == startCalendar.get(Calendar.MONTH) + 1) {
				int startDayB = startCalendar.get(Calendar.DAY_OF_MONTH);
				// A start on the 20th of a 31-day month gives 31 - 20 + 1 = 12 days, the 20th
				// through the 31st.
				dayNumB = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
						- startDayB + 1;
				wv_day.setItems(dayBuilder(startDayB, dayNumB));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, startDayB);
			} else if (currentYearB == endCalendar.get(Calendar.YEAR)
					&& currentMonthB == endCalendar.get(Calendar.MONTH) + 1) {
				// The end month lists 1 through the end day, so an end on the 15th gives 15 items.
				dayNumB = endCalendar.get(Calendar.DAY_OF_MONTH);
				wv_day.setItems(dayBuilder(1, dayNumB));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			} else {
				dayNumB = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				wv_day.setItems(dayBuilder(1, dayNumB));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			Log.e(TAG, "dayNumB-->" + dayNumB);
			break;
		case PREGNANCY:
			// Same three cases as the RECORD and BIRTHDAY branch, using the same bound fields.
			int currentYear = calendar.get(Calendar.YEAR);
			int currentMonth = calendar.get(Calendar.MONTH) + 1;
			int dayNum = 0;
			// 如果是开始年、开始月
			if (currentYear == startCalendar.get(Calendar.YEAR)
					&& currentMonth == startCalendar.get(Calendar.MONTH) + 1) {
				int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
				dayNum = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
						- startDay + 1;
				wv_day.setItems(dayBuilder(startDay, dayNum));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, startDay);
			} else if (currentYear == endCalendar.get(Calendar.YEAR)
					&& currentMonth == endCalendar.get(Calendar.MONTH) + 1) {
				dayNum = endCalendar.get(Calendar.DAY_OF_MONTH);
				wv_day.setItems(dayBuilder(1, dayNum));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			} else {
				dayNum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
				wv_day.setItems(dayBuilder(1, dayNum));
				wv_day.setSeletion(0);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
			}
			break;
		}
	}

	private void initWheelViewData(WheelView wv_year, WheelView wv_month,
			WheelView wv_day) {
		// 设置年数据源
		wv_year.setItems(yearBuilder());
		// The day is set to 1 before the year so that the month set by firstInitMonth cannot roll
		// over. The wheels open on the start year for PREGNANCY and on the end year otherwise.
		// firstInitMonth must run before firstInitDay, which reads the month it sets.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, dateType == DateType.PREGNANCY
				? startCalendar.get(Calendar.YEAR) : endCalendar.get(Calendar.YEAR));
		// 根据年份设置月份数据源，默认显示当前年
		firstInitMonth(wv_month);
		// 根据当前年份，月份，设置日期数据源，显示当前年，月1号
		firstInitDay(wv_day);

		// 默认选中当前年
		wv_year.setSeletion(wv_year.getIndexByObject(calendar.get(Calendar.YEAR)) - 2);

		// 只设置month和day，年默认
		Log.e(TAG, "set 1yearPos-->0");
		Log.e(TAG, "set1 monthPos-->0");
		Log.e(TAG, "set1 dayPos-->0");
		// Month and day open on their first item, matching the first values firstInitMonth and
		// firstInitDay put into calendar; the year index above subtracts 2, the offset set on each
		// wheel.
		wv_month.setSeletion(0);
		wv_day.setSeletion(0);
	}

	/*
	 * 初始化月份
	 */
	private void firstInitMonth(WheelView wv_month) {
		// 根据年份设置月份，默认显示当前年
		switch (dateType) {
		// RECORD and BIRTHDAY open on the end year. When the range spans two years this lists
		// January through the end month; within one year it lists the start month through the end
		// month, so March to May gives 5 - 3 + 1 = 3.
		case RECORD:
		case BIRTHDAY:
			int startYearB = startCalendar.get(Calendar.YEAR);
			int endYearB = endCalendar.get(Calendar.YEAR);
			int startMonthB;
			int monthNumB;
			// 如果是备课和生日，起始日期，结束日期，肯定是同一年或者是起始年小于结束年
			if (startYearB < endYearB) {
				startMonthB = 1;
				monthNumB = (endCalendar.get(Calendar.MONTH) + 1)
						- startMonthB + 1;
			} else {
				startMonthB = startCalendar.get(Calendar.MONTH) + 1;
				int endMonthB = endCalendar.get(Calendar.MONTH) + 1;
				monthNumB = (endMonthB - startMonthB) + 1;
			}
			// 需要重新设置Calendar对应的month
			calendar.set(Calendar.MONTH, startMonthB - 1);
			wv_month.setItems(monthBuilder(startMonthB, monthNumB));
			wv_month.setSeletion(0);
			break;
		// PREGNANCY opens on the start year: the start month through December if the range crosses
		// a year, otherwise the start month through the end month.
		case PREGNANCY:
			int startYear = startCalendar.get(Calendar.YEAR);
			int endYear = endCalendar.get(Calendar.YEAR);
			int startMonth;
			int monthNum;
			// 如果是怀孕，起始日期，结束日期，肯定是同一年或者是起始年小于结束年
			if (startYear < endYear) {
				startMonth = startCalendar.get(Calendar.MONTH) + 1;
				monthNum = (12 - startMonth) + 1;
			} else {
				startMonth = startCalendar.get(Calendar.MONTH) + 1;
				int endMonth = endCalendar.get(Calendar.MONTH) + 1;
				monthNum = (endMonth - startMonth) + 1;
			}
			// 需要重新设置Calendar对应的month
			calendar.set(Calendar.MONTH, startMonth - 1);
			wv_month.setItems(monthBuilder(startMonth, monthNum));
			wv_month.setSeletion(0);
			break;
		}
	}

	/*
	 * 初始化日期
	 */
	private void firstInitDay(WheelView wv_day) {
		switch (dateType) {
		// Begins at the range's start day only when calendar is in the start year and month,
		// otherwise at 1. The list ends at the end day when calendar's month equals the end month,
		// otherwise at the month's last day.
		case RECORD:
		case BIRTHDAY:
			// 根据当前年，月，设置日数据源，默认显示当前年，月，以及可选的首日
			int startDayB = 1;
			if (calendar.get(Calendar.YEAR) == startCalendar.get(Calendar.YEAR)
					&& calendar.get(Calendar.MONTH) == startCalendar.get(Calendar.MONTH)) {
				startDayB = startCalendar.get(Calendar.DAY_OF_MONTH);
			}
			int currentMonth = calendar.get(Calendar.MONTH);
			int endMonth = endCalendar.get(Calendar.MONTH);
			int dayNumB;
			if (currentMonth == endMonth) {
				// A start on the 5th and an end on the 20th of one month gives 20 - 5 + 1 = 16
				// days.
				dayNumB = endCalendar.get(Calendar.DAY_OF_MONTH) - startDayB + 1;
			} else {
				dayNumB = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) - startDayB + 1;
			}
			// calendar follows the first listed day.
			calendar.set(Calendar.DAY_OF_MONTH, startDayB);
			int currentMonthB = calendar.get(Calendar.MONTH);

			wv_day.setItems(dayBuilder(startDayB, dayNumB));
			wv_day.setSeletion(0);
			break;
		case PREGNANCY:
			// PREGNANCY opens on the start month, so the days run from the start day to that
			// month's last day.
			int startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
			int dayNum = startCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
					- startDay + 1;

			wv_day.setItems(dayBuilder(startDay, dayNum));
			wv_day.setSeletion(0);
			break;
		}
	}

	// 获取Calendar对象
	private void getStartAndEndCalendar() {
		// Derives both bounds from referDateTime in whole 24-hour steps, and each case includes
		// both ends.
		switch (dateType) {
		case RECORD:// 备课
			// 备课的end为refer，start为end之前的dayNum天
			endDateTime = referDateTime;
			endCalendar = Calendar.getInstance();
			Date endDateRecord = new Date(endDateTime);
			endCalendar.setTime(endDateRecord);
			// The int dayNum is widened to long by DAY_MILLIS; a dayNum of 30 puts the start 30
			// days before the end.
			startDateTime = endDateTime - dayNum * DAY_MILLIS;
			startCalendar = Calendar.getInstance();
			Date startDateRecord = new Date(startDateTime);
			startCalendar.setTime(startDateRecord);
			break;
		case PREGNANCY:// 怀孕
			// 怀孕的min为refer，max为refer之后的279天,总共280天的
			startDateTime = referDateTime;
			startCalendar = Calendar.getInstance();
			Date startDatePregnancy = new Date(startDateTime);
			startCalendar.setTime(startDatePregnancy);
			// 279 days after the start, which is 280 days counting both ends.
			endDateTime = startDateTime + 279 * DAY_MILLIS;
			endCalendar = Calendar.getInstance();
			Date endDatePregnancy = new Date(endDateTime);
			endCalendar.setTime(endDatePregnancy);
			break;
		case BIRTHDAY:// 生日
			// 生日的max为refer，min是refer之前的364天,总共365天的
			endDateTime = referDateTime;
			endCalendar = Calendar.getInstance();
			Date endDateBirth = new Date(endDateTime);
			endCalendar.setTime(endDateBirth);
			// 364 days before the end, which is 365 days counting both ends.
			startDateTime = endDateTime - 364 * DAY_MILLIS;
			startCalendar = Calendar.getInstance();
			Date startDateBirth = new Date(startDateTime);
			startCalendar.setTime(startDateBirth);
			break;
		}
	}

	private List<Map<String, Object>> yearBuilder() {
		// One entry per year from the start year to the end year inclusive. Each map holds a
		// display "name" with the year suffix resource and an integer "code".
		int minValue = startCalendar.get(Calendar.YEAR);
		int maxValue = endCalendar.get(Calendar.YEAR);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = minValue; i <= maxValue; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", new StringBuilder().append(i).append(context.getResources().getString(R.string.year)).toString());
			map.put("code", i);
			list.add(map);
		}
		return list;
	}

	/**
	 * monthNum entries counting up from startMonth; a monthNum of 0 or less yields an empty list.
	 */
	private List<Map<String, Object>> monthBuilder(int startMonth, int monthNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < monthNum; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", new StringBuilder().append(startMonth + i).append(context.getResources().getString(R.string.month)).toString());
			map.put("code", startMonth + i);
			list.add(map);
		}
		return list;
	}

	/**
	 * Same shape as monthBuilder, for days; startDay 20 with dayNum 12 lists the 20th through the
	 * 31st.
	 */
	private List<Map<String, Object>> dayBuilder(int startDay, int dayNum) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < dayNum; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", new StringBuilder().append(startDay + i).append(context.getResources().getString(R.string.day)).toString());
			map.put("code", startDay + i);
			list.add(map);
		}
		return list;
	}

	// 接口

	public void setOnDataPickerSelectedListener(
			DatePickerSelectListener datePickerSelectListener) {// 接口回调
		// Read only when OK is tapped, so it can be set at any time before that.
		this.datePickerSelectListener = datePickerSelectListener;
	}

	/**
	 * Receives the year, month and day wheel values joined with hyphens.
	 */
	public interface DatePickerSelectListener {
		public void OnConfirm(String selectDate);
	}

}
