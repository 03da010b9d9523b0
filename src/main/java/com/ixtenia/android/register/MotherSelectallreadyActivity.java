/*
 * Lets the mother pick the baby's gender and birthday during registration, storing both on the
 * RegisterInfo bean received under the extra key REGISTER. A RadioGroup listener keeps is_boy in
 * step with the checked button. The birthday comes from a bottom popup date picker whose confirm
 * button fills the text view and stores an epoch-seconds string. The next button sends the bean,
 * again under REGISTER, to the account screen or the completion screen according to
 * getIs_complite().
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RegisterInfo;
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.framework.MedicalApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择宝宝性别和生日
 */
public class MotherSelectallreadyActivity extends Activity implements OnClickListener {
	ImageView backView;
	TextView descView;
	TextView nextView;
	TextView operaView;
	/**
	 * Holds the most recently built date popup; the confirm handler dismisses whatever this field
	 * points to when it runs.
	 */
	PopupWindow mPopupWindow;
	private RegisterInfo regInfo;
	RadioGroup select_baby;
	RadioButton select_son;
	RadioButton select_girl;
	RelativeLayout select_date;
	TextView age_text;
	// 1为男孩，2为女孩
	int is_boy = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_stepn);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		MedicalApplication.getApp().addActivity(this);
		// The activity must be started with extras holding REGISTER; if getExtras() returned null
		// this line would throw.
		regInfo = (RegisterInfo) getIntent().getExtras().get("REGISTER");
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		backView.setOnClickListener(this);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.mother_title));
		nextView = (TextView) findViewById(R.id.next_step);
		nextView.setOnClickListener(this);
		select_date = (RelativeLayout) findViewById(R.id.select_date);
		select_date.setOnClickListener(this);
		select_baby = (RadioGroup) findViewById(R.id.select_baby);
		select_son = (RadioButton) findViewById(R.id.select_son);
		select_girl = (RadioButton) findViewById(R.id.select_girl);
		age_text = (TextView) findViewById(R.id.age_text);
		initView();
	}

	public void initView() {
		select_baby.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// The default of 1 stands until the group reports a change, so a user who never
				// touches the buttons is saved with a boy value.
				if (checkedId == R.id.select_son) {
					is_boy = 1;
				}
				if (checkedId == R.id.select_girl) {
					is_boy = 2;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_step) {
			// Gender is written before the date check, so it reaches the bean even when this click
			// then returns early.
			regInfo.setBaby_gender(is_boy + "");
			// Only the popup's confirm handler fills this text, so an empty text means no birthday
			// was chosen and the click does nothing more.
			if (age_text.getText() == null || age_text.getText().length() < 1) {
				return;
			}
			int is_complite = regInfo.getIs_complite();
			// Only 0 and 1 lead anywhere; any other getIs_complite value leaves the user on this
			// screen.
			if (is_complite == 0) {
				// 填写个人信息
				Intent intent = new Intent(MotherSelectallreadyActivity.this, MotherAcountActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("REGISTER", regInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			if (is_complite == 1) {
				// 填写完善信息
				Intent intent = new Intent(MotherSelectallreadyActivity.this, MotherCompliteActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("REGISTER", regInfo);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
		if (v.getId() == R.id.select_date) {
			initPopupWindow(0);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void initPopupWindow(final int flag) {
		LinearLayout ll_popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mydate_picker,
				null);
		// A new popup is built on every click of the date row and replaces the previous reference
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
		show_notice.setText("选择宝宝生日");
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
				long millionSeconds = 0;
				try {
					// Formatting to a day-only pattern and parsing it back drops the time of day,
					// leaving local midnight of the chosen day; if parsing failed the value would
					// stay 0.
					millionSeconds = sdf.parse(dString).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Milliseconds become whole seconds, e.g. 1,000,000,000 ms is stored as the string
				// "1000000".
				int time = (int) (millionSeconds / 1000);
				age_text.setText(" " + dString);
				regInfo.setBirthday(time + "");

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
