/*
 * Vertical picker with up and down buttons that holds an int kept within [minValue, maxValue]. The
 * buttons step by one and wrap at either end, and only button presses notify the listener. Every
 * setter refreshes the text, which uses displayedValues first, then the formatter, then the plain
 * number.
 */
package com.ixtenia.android.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.R;

/**
 * 上下按钮加减的数字选择器（布局number_picker：increment、numberpicker_input、decrement）。
 * 到头后循环；设置了显示文字时显示displayedValues[value-min]。
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	/** 两位数显示，如 01、02 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	private final TextView input;
	private int minValue;
	private int maxValue;
	private int value;
	private String[] displayedValues;
	private Formatter formatter;
	private OnValueChangeListener onValueChangeListener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		input = (TextView) findViewById(R.id.numberpicker_input);
		findViewById(R.id.increment).setOnClickListener(this);
		findViewById(R.id.decrement).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int next = v.getId() == R.id.increment ? value + 1 : value - 1;
		if (next > maxValue)
			next = minValue;
		if (next < minValue)
			next = maxValue;
		int old = value;
		setValue(next);
		// There is no callback when the range holds a single value and the press leaves it
		// unchanged.
		if (onValueChangeListener != null && old != value)
			onValueChangeListener.onValueChange(this, old, value);
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
		// Raising the minimum drags a lower value up; the clamp also applies the current maximum.
		if (value < minValue)
			setValue(minValue);
		updateInput();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = maxValue;
		if (value > maxValue)
			setValue(maxValue);
		updateInput();
	}

	public void setValue(int value) {
		// The maximum is applied first, so if min exceeds max the value ends up at min.
		this.value = Math.max(minValue, Math.min(value, maxValue));
		updateInput();
	}

	public int getValue() {
		return value;
	}

	public void setDisplayedValues(String[] displayedValues) {
		this.displayedValues = displayedValues;
		updateInput();
	}

	public void setFormatter(Formatter formatter) {
		this.formatter = formatter;
		updateInput();
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangeListener) {
		this.onValueChangeListener = onValueChangeListener;
	}

	private void updateInput() {
		int index = value - minValue;
		// displayedValues is indexed from minValue, so with min 1 a value of 3 shows
		// displayedValues[2]. An index out of range falls back to the formatter or the plain
		// number.
		if (displayedValues != null && index >= 0 && index < displayedValues.length)
			input.setText(displayedValues[index]);
		else if (formatter != null)
			input.setText(formatter.format(value));
		else
			input.setText(String.valueOf(value));
	}

	public interface Formatter {
		String format(int value);
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}
}
