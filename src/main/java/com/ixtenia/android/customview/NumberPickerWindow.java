/*
 * Bottom popup for picking a height or weight as a whole part plus one decimal digit, where type
 * (0 to 3) indexes both RANGES and TITLES. The constructor sets the whole-part range and seeds
 * both pickers from the number already shown in the target. onClick then writes the joined value
 * back into that TextView, notifies the listener and closes the popup.
 */
package com.ixtenia.android.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.datepicker.NumberPicker;
import com.ixtenia.android.interfaces.NumberPickerSelectListener;

/**
 * 选择身高体重的底部弹窗：整数位与小数位两个选择器。
 * type：0妈妈身高 1妈妈体重 2宝宝身高 3宝宝体重。确定后把数值写入目标TextView并回调。
 */
public class NumberPickerWindow extends PopupWindow implements View.OnClickListener {
	/** 每种类型的{最小值, 最大值, 默认值} */
	private static final int[][] RANGES = { { 140, 200, 160 }, { 35, 150, 50 }, { 40, 120, 50 }, { 1, 30, 3 } };
	private static final String[] TITLES = { "选择身高(CM)", "选择体重(KG)", "选择宝宝身高(CM)", "选择宝宝体重(KG)" };

	private final TextView target;
	private final NumberPickerSelectListener listener;
	private final NumberPicker np_integer;
	private final NumberPicker np_decimal;

	public NumberPickerWindow(Activity activity, TextView target, int type, NumberPickerSelectListener listener) {
		super(LayoutInflater.from(activity).inflate(R.layout.float_number_picker, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.target = target;
		this.listener = listener;
		View view = getContentView();
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup can dismiss it.
		setBackgroundDrawable(new ColorDrawable());
		((TextView) view.findViewById(R.id.show_notice)).setText(TITLES[type]);
		np_integer = (NumberPicker) view.findViewById(R.id.datePicker1);
		np_decimal = (NumberPicker) view.findViewById(R.id.datePicker2);
		np_integer.setMinValue(RANGES[type][0]);
		np_integer.setMaxValue(RANGES[type][1]);
		np_decimal.setMinValue(0);
		np_decimal.setMaxValue(9);
		// 目标里已有数值（如"160.5CM"）时从它开始
		float current = RANGES[type][2];
		try {
			// Everything but digits and dots is stripped first, so "160.5CM" becomes 160.5, giving
			// 160 and round(0.5 × 10) = 5. Empty or unparseable text keeps the type's default.
			current = Float.parseFloat(target.getText().toString().replaceAll("[^0-9.]", ""));
		} catch (NumberFormatException e) {
		}
		// setValue clamps to the range, so a stored 210 for type 0 shows as 200.
		np_integer.setValue((int) current);
		np_decimal.setValue(Math.round((current - (int) current) * 10));
		view.findViewById(R.id.comfirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Produces plain text such as "160.5" with no unit, and "160.0" when the decimal is 0.
		String value = np_integer.getValue() + "." + np_decimal.getValue();
		target.setText(value);
		if (listener != null)
			listener.selectComplete(value);
		dismiss();
	}
}
