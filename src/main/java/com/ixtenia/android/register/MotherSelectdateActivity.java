/*
 * Sets the expected due date during registration, either picked directly or computed from the last
 * menstrual period, and passes the RegisterInfo bean on to the body-measurement screen under the
 * extra key REGISTER. Both paths open the same popup date picker. An int flag chosen by the tapped
 * row decides the prompt, the picker setup and how the confirm handler turns the picked day into
 * the due date. The result is shown in verif_text and stored on the bean as epoch seconds, and the
 * next button requires that text to be non-empty.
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
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.framework.MedicalApplication;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MotherSelectdateActivity extends Activity implements OnClickListener {
	ImageView backView;
	TextView descView;
	TextView nextView;
	TextView operaView;
	TextView compute_grow;
	RegisterInfo regInfo;
	RelativeLayout mid_input;
	TextView verif_text;
	// 选择日期弹出框
	PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_register_step2);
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
		backView.setOnClickListener(this);
		mid_input = (RelativeLayout) findViewById(R.id.mid_input);
		mid_input.setOnClickListener(this);
		compute_grow = (TextView) findViewById(R.id.compute_grow);
		compute_grow.setOnClickListener(this);
		verif_text = (TextView) findViewById(R.id.verif_text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.next_step) {
			// Only the confirm handler writes verif_text, so an empty text means no due date has
			// been set yet.
			if (verif_text.getText() == null || verif_text.getText().length() < 1) {
				return;
			}
			// This step always continues to the body screen, whatever getIs_complite holds.
			Intent intent = new Intent(MotherSelectdateActivity.this, MotherSelectbodyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("REGISTER", regInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		if (v.getId() == R.id.title_back) {
			finish();
		}
		if (v.getId() == R.id.mid_input) {
			// 弹出日期选择框
			initPopupWindow(0);
		}
		if (v.getId() == R.id.compute_grow) {
			// 弹出日期选择框
			initPopupWindow(1);
		}
	}

	@Override
	public void onBackPressed() {
		// Back acts like the title back button and simply finishes this step.
		finish();
	}

	public void initPopupWindow(final int flag) {

		LinearLayout ll_popup = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mydate_picker,
				null);
		mPopupWindow = new PopupWindow(ll_popup, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setOutsideTouchable(true);

		TextView show_notice = (TextView) ll_popup.findViewById(R.id.show_notice);
		TextView comfirm_date = (TextView) ll_popup.findViewById(R.id.comfirm_date);
		final DatePicker datePicker = (DatePicker) ll_popup.findViewById(R.id.datePicker);
		// Flag 0 prepares the picker with initDate for a direct choice and flag 1 uses
		// setDatePicker(true) for the period date; any other flag leaves the prompt and picker as
		// inflated.
		if (flag == 0) {
			// 直接选择预产期
			show_notice.setText("选择预产期日期");
			datePicker.initDate();
		}
		if (flag == 1) {
			datePicker.setDatePicker(true);
			show_notice.setText("末次月经最后一天");
		}
		comfirm_date.setOnClickListener(new OnClickListener() {
			// 279天的秒数
			long dayoffset = 24105600;

			@Override
			public void onClick(View v) {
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
					// leaving local midnight; if parsing failed the value would stay 0.
					millionSeconds = sdf.parse(dString).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// For flag 0 this seconds value is what gets stored.
				int time = (int) (millionSeconds / 1000);
				// 0为普通选择具体日期
				if (flag == 0) {
					verif_text.setText(" " + dString);
				} else if (flag == 1) {
					// 表示选择末次月经---》预产期为该日期+279天
					Date tempdate;
					// Worked example: a period day whose local midnight is 1,000,000 s becomes
					// 1,000,000 + 24,105,600 = 25,105,600 s, which is both formatted for display
					// and stored.
					millionSeconds = (millionSeconds / 1000 + dayoffset) * 1000;
					time = (int) (millionSeconds / 1000);
					tempdate = new Date(millionSeconds);
					String tString = sdf.format(tempdate);
					verif_text.setText(" " + tString);
				}
				// With a flag other than 0 or 1 the text stays unchanged but the picked day's
				// seconds are still stored.
				regInfo.setDue_date(time + "");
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
