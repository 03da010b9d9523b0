/*
 * Lets the user record either a pregnancy due date or a baby's birthday and gender, saves it
 * through UserInfoUtils, then opens MotherBaseDataActivity. The MOTHER_STATUS extra picks the
 * screen: 1 shows a two-page ViewPager (pick the due date directly, or enter a date that gets 279
 * days added), any other value except -1 shows the baby birthday and gender panel, and -1 leaves
 * every view unwired. Each date text starts as today in yyyy-MM-dd, date pickers overwrite it on
 * confirm, and saveChooseData parses those texts back with the same pattern. Every click goes
 * through onClick, where the next button saves before launching the next screen.
 */
package com.ixtenia.android.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.PreSetDatePicker;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TouristSelectdateActivity extends BaseActivity implements
		View.OnClickListener {

	HttpInteractive httpInteractive;
	private RelativeLayout rl_layout_1;
	private RelativeLayout rl_layout_2;
	private RelativeLayout rl_choose_baby_date;
	private TextView tv_baby_birthday;
	private RelativeLayout rl_boy;
	private RelativeLayout rl_girl;
	private ImageView child_boy_icon;
	private ImageView child_girl_icon;
	private TextView nextView;
	private ImageView backView;
	private TextView descView;
	/**
	 * -1 means no status arrived in the intent; initView then attaches no listeners, not even to
	 * the back button.
	 */
	private int mother_status = -1;
	private ViewPager viewPager;
	/**
	 * Page order matters: index 0 is the direct-date page and index 1 is the calculation page, and
	 * both onClick and saveChooseData rely on these indices.
	 */
	List<View> viewList = new ArrayList<View>();
	private ImageView indicator;
	/**
	 * Width in pixels, set in initViewPager; both the indicator width and its animation offsets
	 * are halves of it.
	 */
	private int screenW;
	private RelativeLayout rl_choose_birth_date;
	private RelativeLayout rl_calculation_birth_date;
	private LinearLayout ll_choose_layout;
	private TextView tv_choose_date;
	private LinearLayout ll_calculation_layout;
	private TextView tv_calculation_date;
	private TextView choose_date_text;
	private TextView caculate_date_text;
	/**
	 * Saved only for the baby panel, and the default 1 is stored even if neither option is tapped.
	 */
	private int choose_sex = 1; // 1 = boy, 2 = girl
	UserInfoUtils uUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.touris_select_date);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		httpInteractive = HttpInteractive.getInstance(this);
		// Publishes this instance through the static field, which each creation overwrites and
		// this class never clears.
		instace = this;
		initView();
	}

	public static TouristSelectdateActivity instace;

	private void initView() {
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		rl_layout_1 = (RelativeLayout) findViewById(R.id.rl_layout_1);
		rl_layout_2 = (RelativeLayout) findViewById(R.id.rl_layout_2);
		mother_status = getIntent().getIntExtra("MOTHER_STATUS", -1);
		if (mother_status != -1) {
			if (mother_status == 1) {
				descView.setText(R.string.i_pregnant);
				rl_layout_1.setVisibility(View.VISIBLE);
				rl_layout_2.setVisibility(View.GONE);
				// In this branch next_step is looked up from the window root, while the other
				// branch scopes the lookup to rl_layout_2 so it binds the button inside that
				// panel.
				nextView = (TextView) findViewById(R.id.next_step);
				ll_choose_layout = (LinearLayout) findViewById(R.id.ll_choose_layout);
				tv_choose_date = (TextView) findViewById(R.id.tv_choose_date);
				ll_choose_layout.setOnClickListener(this);
				ll_calculation_layout = (LinearLayout) findViewById(R.id.ll_calculation_layout);
				tv_calculation_date = (TextView) findViewById(R.id.tv_calculation_date);
				ll_calculation_layout.setOnClickListener(this);

				initViewPager();
			} else {
				descView.setText(R.string.i_mother);
				rl_layout_1.setVisibility(View.GONE);
				rl_layout_2.setVisibility(View.VISIBLE);
				rl_choose_baby_date = (RelativeLayout) rl_layout_2
						.findViewById(R.id.rl_choose_baby_date);
				tv_baby_birthday = (TextView) rl_layout_2
						.findViewById(R.id.tv_baby_birthday);
				// Starting with today means saving without opening the picker stores today's date
				// as the birthday.
				tv_baby_birthday.setText(getCurrentTime());
				rl_boy = (RelativeLayout) rl_layout_2.findViewById(R.id.rl_boy);
				rl_girl = (RelativeLayout) rl_layout_2
						.findViewById(R.id.rl_girl);
				child_boy_icon = (ImageView) rl_layout_2
						.findViewById(R.id.child_boy_icon);
				child_girl_icon = (ImageView) rl_layout_2
						.findViewById(R.id.child_girl_icon);
				nextView = (TextView) rl_layout_2.findViewById(R.id.next_step);
				// spread the two gender options evenly across the screen width
				WindowManager wm = this.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only rl_boy gets a right margin, sized to one third of the space left after two
				// 100dp items; for example, width 1080 px at density 3 gives (1080 - 600) / 3 =
				// 160 px.
				param.rightMargin = (width - Utils.dip2px(this, 100) * 2) / 3;
				rl_boy.setLayoutParams(param);
				rl_choose_baby_date.setOnClickListener(this);
				rl_boy.setOnClickListener(this);
				rl_girl.setOnClickListener(this);
			}
			// Reached for either status, so each layout must have set nextView before this line.
			nextView.setOnClickListener(this);
			backView.setOnClickListener(this);
		}
	}

	/**
	 * Builds the two pages, hooks the adapter and page listener, and sizes the indicator bar;
	 * screenW must be set here before any page change, because onPageSelected divides it.
	 */
	private void initViewPager() {
		indicator = (ImageView) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewList.add(addFirstView());
		viewList.add(addSecondView());
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		
		viewPager.setOnPageChangeListener(new MyPageListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// indicator spans half the screen width
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenW / 2,
				Utils.dip2px(this, 2));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		indicator.setLayoutParams(lp);
	}

	/**
	 * Inflates page 0, whose date text begins at today and opens the PREGNANCY picker when tapped.
	 */
	private View addFirstView() {
		View firstView = LayoutInflater.from(this).inflate(
				R.layout.touris_select_date_item1, null);
		rl_choose_birth_date = (RelativeLayout) firstView
				.findViewById(R.id.rl_choose_birth_date);
		choose_date_text = (TextView) firstView
				.findViewById(R.id.choose_date_text);
		choose_date_text.setText(getCurrentTime());
		rl_choose_birth_date.setOnClickListener(this);
		return firstView;
	}

	/**
	 * Inflates page 1, whose entered date is later shifted forward by 279 days in saveChooseData.
	 */
	private View addSecondView() {
		View secondeView = LayoutInflater.from(this).inflate(
				R.layout.touris_select_date_item2, null);
		rl_calculation_birth_date = (RelativeLayout) secondeView
				.findViewById(R.id.rl_calculation_birth_date);
		caculate_date_text = (TextView) secondeView
				.findViewById(R.id.caculate_date_text);
		caculate_date_text.setText(getCurrentTime());
		rl_calculation_birth_date.setOnClickListener(this);
		return secondeView;
	}

	/**
	 * Last selected page, used as the start point of the indicator slide; it starts at 0 to match
	 * the pager's first page.
	 */
	private int index = 0;

	class MyPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The indicator slides from index*x to arg0*x; with screenW 1080, x is 540, so going
			// from page 0 to 1 moves it from 0 to 540 px.
			int x = screenW / 2;
			Animation animation = new TranslateAnimation(index * x, x * arg0, 0,
					0);
			// Updated only after the animation is built, because the old value supplies the start
			// offset.
			index = arg0;
			// The bar's real layout position never changes, so fill-after is what keeps it drawn
			// under the selected tab.
			animation.setFillAfter(true);
			animation.setDuration(300);
			indicator.startAnimation(animation);
			// Swaps the two tab title colours so the selected page's title uses experts_tip_color.
			if (arg0 == 0) {
				tv_choose_date.setTextColor(getResources().getColor(
						R.color.experts_tip_color));
				tv_calculation_date.setTextColor(getResources().getColor(
						R.color.bg_btLoadmore));
			} else {
				tv_choose_date.setTextColor(getResources().getColor(
						R.color.bg_btLoadmore));
				tv_calculation_date.setTextColor(getResources().getColor(
						R.color.experts_tip_color));
			}

		}
	}

	/**
	 * Serves a fixed list of already inflated views: instantiateItem adds the view itself and
	 * returns it, so isViewFromObject can compare by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		List<View> viewList;

		public MyPagerAdapter(List<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * The pattern must match the one in saveChooseData, or parsing these default texts would fail.
	 */
	private String getCurrentTime(){
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dString = sdf.format(d);
		return dString;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.next_step:
			// Saving runs first so the values are committed before the next screen starts; a parse
			// failure there does not stop the launch.
			saveChooseData();
			Intent intent = new Intent(this, MotherBaseDataActivity.class);
			intent.putExtra("NO_PASS_TAG", "nopass");
			intent.putExtra("MOTHER_STATUS", mother_status);
			startActivity(intent);
			break;
		case R.id.ll_choose_layout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_calculation_layout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.rl_choose_baby_date:
			PreSetDatePicker babyBirthdataDialog = new PreSetDatePicker(this,
					PreSetDatePicker.DateType.BIRTHDAY,
					System.currentTimeMillis());
			babyBirthdataDialog.show();
			// Whatever string the picker confirms goes straight into the text; saveChooseData
			// later parses it as yyyy-MM-dd, and if that fails nothing is committed.
			babyBirthdataDialog
					.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {
						@Override
						public void OnConfirm(String date) {
							tv_baby_birthday.setText(date);
						}
					});
			
			break;
		case R.id.rl_boy:
			child_boy_icon.setVisibility(View.VISIBLE);
			child_girl_icon.setVisibility(View.GONE);
			choose_sex = 1;
			break;
		case R.id.rl_girl:
			child_boy_icon.setVisibility(View.GONE);
			child_girl_icon.setVisibility(View.VISIBLE);
			choose_sex = 2;
			break;
		case R.id.rl_choose_birth_date:
			PreSetDatePicker chooseDateDialog = new PreSetDatePicker(this, PreSetDatePicker.DateType.PREGNANCY,
					System.currentTimeMillis());
			chooseDateDialog.show();
			chooseDateDialog.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {
						@Override
						public void OnConfirm(String date) {
							choose_date_text.setText(date);
						}
					});
			break;
		case R.id.rl_calculation_birth_date:
			// The confirmed date only fills caculate_date_text; the 279-day shift happens at save
			// time, not here.
			PreSetDatePicker caculateDialog = new PreSetDatePicker(this, PreSetDatePicker.DateType.RECORD, System.currentTimeMillis(), 280, System.currentTimeMillis());
			caculateDialog.show();
			caculateDialog.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {
						@Override
						public void OnConfirm(String date) {
							caculate_date_text.setText(date);
						}
					});
			break;
		default:
			break;
		}
	}

	/**
	 * Chooses the source text by status and, for pregnancy, by the pager's current page, parses it
	 * to milliseconds and commits. setMother_status is called before any parse, but commit is
	 * reached only when parsing succeeds.
	 */
	private void saveChooseData() {
		long millionSeconds;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			uUtils.setMother_status(mother_status);
			if (mother_status == 1) {
				// Page 0 holds the due date itself, so it is stored unchanged.
				if (viewPager.getCurrentItem() == 0) {
					String dataValue = choose_date_text
							.getText().toString();
					millionSeconds = sdf.parse(dataValue).getTime();
				} else {
					String dataValue = caculate_date_text.getText()
							.toString();
					millionSeconds = sdf.parse(dataValue).getTime();
					// 279 * 24 * 60 * 60 is 24,105,600 and still fits in an int; the 1000L factor
					// makes the final product 24,105,600,000 a long, which would overflow without
					// the L.
					long dayoffset = 279*24*60*60*1000L; // due date is 279 days after the entered date
					millionSeconds += dayoffset;
				}
				uUtils.setDue_date(millionSeconds);
			} else {
				String dataValue = tv_baby_birthday.getText()
						.toString();
				millionSeconds = sdf.parse(dataValue).getTime();
				// Gender and birthday are written only in the non-pregnant branch, so due date and
				// baby data are never written in the same call.
				uUtils.setBaby_gender(choose_sex);
				uUtils.setBaby_Birthday(millionSeconds);
			}
			// On a ParseException this line is skipped and only a stack trace is printed.
			uUtils.commit();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Closes this screen directly instead of running the default back handling.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Starts the Umeng analytics session for this screen; it must stay paired with the onPause
		// call below.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics session begun in onResume.
		MobclickAgent.onPause(this);
	}
}
