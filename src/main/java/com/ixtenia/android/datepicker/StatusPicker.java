/*
 * Inflates a number picker inside this frame that offers the two labels in dataString and reports
 * the choice as 1 or 2. setDatePicker must be called before getStatus, because the picker is only
 * looked up there.
 */
package com.ixtenia.android.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixtenia.android.R;

/**
 * 产检记录选择器(怀孕中, 已生宝宝)
 */
public class StatusPicker extends FrameLayout {

	private Context mContext;
	private NumberPicker statusPicker;
	private String[] dataString;

	public StatusPicker(Context context) {
		this(context, null);
	}

	public StatusPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * The labels are built first because setDisplayedValues needs them. With range 1 to 2, value 1
	 * shows the first label and value 2 the second.
	 */
	public void setDatePicker() {
		initMonthDisplay();
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.status_select, this, true);
		statusPicker = (NumberPicker) findViewById(R.id.datePicker);
		statusPicker.setMinValue(1);
		statusPicker.setMaxValue(2);
		statusPicker.setDisplayedValues(dataString);
		statusPicker.setValue(1);
		statusPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		statusPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						updateDate(newVal);
					}
				});
		updateDate(1);
	}

	private void initMonthDisplay() {
		dataString = new String[] { "怀孕中", "已生宝宝" };
	}

	/**
	 * Re-applies the range and labels and then sets the value; from the change listener this just
	 * restates the value the user picked.
	 */
	private void updateDate(int st) {
		statusPicker.setMinValue(1);
		statusPicker.setMaxValue(2);
		statusPicker.setDisplayedValues(dataString);
		statusPicker.setValue(st);
	}

	/**
	 * Returns 1 for "怀孕中" and 2 for "已生宝宝".
	 */
	public int getStatus() {
		return statusPicker.getValue();
	}

}
