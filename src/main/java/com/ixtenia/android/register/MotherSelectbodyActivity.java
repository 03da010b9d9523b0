/*
 * Collects the mother's own birth date, height and weight and forwards the RegisterInfo bean,
 * received and sent under the extra key REGISTER, to the next registration step. The birth date
 * comes from a bottom popup date picker and is stored as epoch seconds. Height and weight come
 * from NumberPickerWindow popups whose callbacks write parsed floats onto the bean. The next
 * button proceeds only when all three text views are non-empty, then routes by getIs_complite() to
 * the account screen or the completion screen.
 */
package com.ixtenia.android.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.customview.NumberPickerWindow;
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.interfaces.NumberPickerSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MotherSelectbodyActivity extends Activity implements OnClickListener {
	ImageView backView;
	TextView descView;
	TextView nextView;
	TextView operaView;
	PopupWindow mPopupWindow;
	private RegisterInfo regInfo;
	RelativeLayout select_age;
	RelativeLayout select_hight;
	RelativeLayout select_weight;
	TextView age_text;
	TextView hight_text;
	TextView weight_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_step3);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		MedicalApplication.getApp().addActivity(this);
		// The activity must be started with extras holding REGISTER; if getExtras() returned null
		// this line would throw.
		regInfo = (RegisterInfo) getIntent().getExtras().get("REGISTER");
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.mother_title));
		nextView = (TextView) findViewById(R.id.next_step);
		nextView.setOnClickListener(this);
		select_age = (RelativeLayout) findViewById(R.id.select_age);
		select_age.setOnClickListener(this);
		select_hight = (RelativeLayout) findViewById(R.id.select_hight);
		select_hight.setOnClickListener(this);
		select_weight = (RelativeLayout) findViewById(R.id.select_weight);
		select_weight.setOnClickListener(this);
		backView.setOnClickListener(this);
		age_text = (TextView) findViewById(R.id.age_text);
		hight_text = (TextView) findViewById(R.id.hight_text);
		weight_text = (TextView) findViewById(R.id.weight_text);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_step) {
			// Completeness is judged from the on-screen texts, not from the bean, so a field
			// counts as filled as soon as text appears in its view.
			CharSequence aString = age_text.getText();
			CharSequence hString = hight_text.getText();
			CharSequence wString = weight_text.getText();
			if (aString == null || hString == null || wString == null || aString.length() < 1
					|| hString.length() < 1 || wString.length() < 1) {
				return;
			}
			// Only 0 and 1 lead anywhere; any other getIs_complite value leaves the user on this
			// screen.
			int is_complite = regInfo.getIs_complite();
			if (is_complite == 0) {
				// 填写个人信息
				Intent intent = new Intent(MotherSelectbodyActivity.this, MotherAcountActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("REGISTER", regInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (is_complite == 1) {
				// 填写完善信息
				Intent intent = new Intent(MotherSelectbodyActivity.this, MotherCompliteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("REGISTER", regInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (v.getId() == R.id.select_age) {
			initPopupWindow();
		}
		if (v.getId() == R.id.select_hight) {
			// 类型0为身高
			NumberPickerWindow numberPicker = new NumberPickerWindow(MotherSelectbodyActivity.this,
					hight_text, 0, new NumberPickerSelectListener() {

						@Override
						public void selectComplete(String value) {
							// Float.valueOf throws NumberFormatException on non-numeric text, so
							// the picker must deliver a number string such as "160".
							regInfo.setHeight(Float.valueOf(value));
						}
					});
			// 第一个参数，你随便填找一个控件就可以了
			numberPicker.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
		if (v.getId() == R.id.select_weight) {
			// 类型1为体重
			NumberPickerWindow numberPicker = new NumberPickerWindow(MotherSelectbodyActivity.this,
					weight_text, 1, new NumberPickerSelectListener() {

						@Override
						public void selectComplete(String value) {
							// Same parsing rule as for height: the chosen value must be a number
							// string.
							regInfo.setWeight(Float.valueOf(value));
						}
					});
			// 第一个参数，你随便填找一个控件就可以了
			numberPicker.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void initPopupWindow() {

		LinearLayout ll_popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mydate_picker,
				null);
		// A new popup is built on every click of the age row and replaces the previous reference
		// in mPopupWindow.
		mPopupWindow = new PopupWindow(ll_popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// PopupWindow needs a background drawable for outside touches to dismiss it, so an empty
		// ColorDrawable is set alongside setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOutsideTouchable(true);

		TextView show_notice = (TextView) ll_popup.findViewById(R.id.show_notice);
		TextView comfirm_date = (TextView) ll_popup.findViewById(R.id.comfirm_date);
		final DatePicker datePicker = (DatePicker) ll_popup.findViewById(R.id.datePicker);
		datePicker.setDatePicker(true);

		show_notice.setText("选择您的出生日期");
		comfirm_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Calendar.getInstance starts from the current moment and only year, month and day
				// are replaced; Calendar.MONTH is zero-based and the picker's month is passed in
				// unchanged.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, datePicker.getYear());
				c.set(Calendar.MONTH, datePicker.getMonth());
				c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
				Date d = c.getTime();

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				String dString = sdf.format(d);
				// Here the text is shown without a leading space and is set before the epoch value
				// is worked out.
				age_text.setText(dString);
				long millionSeconds = 0;
				try {
					// Formatting to a day-only pattern and parsing it back drops the time of day,
					// leaving local midnight; if parsing failed the value would stay 0.
					millionSeconds = sdf.parse(dString).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Milliseconds become whole seconds, e.g. 1,000,000,000 ms is stored as the string
				// "1000000".
				int time = (int) (millionSeconds / 1000);
				regInfo.setMather_birthday(time + "");
				mPopupWindow.dismiss();
			}
		});
		mPopupWindow.setAnimationStyle(R.style.AnimationPreview);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// The main view only supplies a window to attach to; the popup shows at the bottom,
		// centred horizontally.
		mPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent is told of each resume and pause of this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
