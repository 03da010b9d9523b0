/*
 * Day-month-year picker built from three NumberPickers; changing the year or month recalculates
 * how many days the day picker allows. The setDatePicker variants and initDate only choose the
 * year range, and each of them resets the selection to today.
 */
package com.ixtenia.android.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixtenia.android.R;

import java.util.Calendar;

/**
 * 年月日三个数字选择器组成的日期选择（布局date_picker：date_year、date_month、date_day），初始为今天。
 * getMonth()从0开始，可直接用于Calendar.MONTH。
 */
public class DatePicker extends FrameLayout {
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.date_picker, this, true);
		yearPicker = (NumberPicker) findViewById(R.id.date_year);
		monthPicker = (NumberPicker) findViewById(R.id.date_month);
		dayPicker = (NumberPicker) findViewById(R.id.date_day);
		NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Only button presses reach this listener, because NumberPicker.setValue never
				// fires it.
				updateDays();
			}
		};
		yearPicker.setOnValueChangedListener(changeListener);
		monthPicker.setOnValueChangedListener(changeListener);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		dayPicker.setMinValue(1);
		dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		setDatePicker();
	}

	/** 从今年起的两年内选择（预约日期） */
	public void setDatePicker() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		setYears(year, year + 1);
	}

	/** isPast为true时选择今天以前的日期（生日、末次月经），向前50年 */
	public void setDatePicker(boolean isPast) {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		if (isPast)
			setYears(year - 50, year);
		else
			setDatePicker();
	}

	/** 预产期：从今天起280天之内 */
	public void initDate() {
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DAY_OF_YEAR, 280);
		// The range runs from this year to the year 280 days ahead, so late in a year it spans two
		// years.
		setYears(Calendar.getInstance().get(Calendar.YEAR), end.get(Calendar.YEAR));
	}

	private void setYears(int from, int to) {
		Calendar today = Calendar.getInstance();
		yearPicker.setMinValue(from);
		yearPicker.setMaxValue(to);
		// Order matters here. Year and month are set first, then updateDays sets the day maximum,
		// and only then the day, because setValue clamps to the current maximum.
		yearPicker.setValue(today.get(Calendar.YEAR));
		monthPicker.setValue(today.get(Calendar.MONTH) + 1);
		updateDays();
		dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// Day 1 is set before year and month, so today's day (say the 31st) cannot roll a February
		// date over into March.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.YEAR, yearPicker.getValue());
		c.set(Calendar.MONTH, monthPicker.getValue() - 1);
		// Lowering the maximum also pulls the current day down, so the 31st becomes the 28th in a
		// non-leap February.
		dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public int getYear() {
		return yearPicker.getValue();
	}

	public int getMonth() {
		// Converted to zero-based so it can be used with Calendar.MONTH.
		return monthPicker.getValue() - 1;
	}

	public int getDay() {
		return dayPicker.getValue();
	}
}
