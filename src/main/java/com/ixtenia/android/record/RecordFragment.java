/*
 * Shows a month calendar of daily record flags and lets the user view, edit and upload the symptom
 * record for a chosen day. Month and day data are read first from the local DBHelper cache, keyed
 * by a seconds timestamp, and fetched from the server only when the cache is empty; fetched lists
 * are cached before display. Selecting a day, changing month, opening the analysis screen and
 * stopping the fragment all call addSymptomRecord first, so the previous day's edits are saved
 * locally and uploaded if changed. Selection state lives in shared fields: selectedIndex is a grid
 * cell, currentStartPosition is the grid position of the month's first data entry, and recordDates
 * is addressed by their difference. Sub-item editing for types 3 and 4 happens in
 * RecordSubActivity and returns through MedicalApplication, where onResume merges it back into
 * recordItems.
 */
package com.ixtenia.android.record;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.RecordDate;
import com.ixtenia.android.beans.RecordItem;
import com.ixtenia.android.beans.RecordSubItem;
import com.ixtenia.android.beans.RecordSymptom;
import com.ixtenia.android.customview.CustomGridView;
import com.ixtenia.android.customview.CustomListView;
import com.ixtenia.android.customview.calendar.CalendarAdapter;
import com.ixtenia.android.database.DBHelper;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.interfaces.RecordRefreshListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("SimpleDateFormat")
public class RecordFragment extends Fragment implements View.OnClickListener{

	/**
	 * Local cache of month flags and day symptoms; initViews empties both tables each time the
	 * view is created, so every fresh view starts from server data.
	 */
	private DBHelper dbHelper = null;
	private TextView tv_currentMonth;
	private ImageView prevMonth;
	private ImageView nextMonth;
	private CalendarAdapter cAdapter = null;
	private ViewFlipper flipper = null;
	private CustomGridView gridView = null;
	/**
	 * Month offset from the current month passed to CalendarAdapter; the arrows change it by one
	 * and tv_back and displaySymptom reset it to 0.
	 */
	private int jumpMonth = 0;
	private int jumpYear = 0;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	/**
	 * Held as year-month-day without zero padding; getSelectedDateStamp turns it into the seconds
	 * stamp used as the cache key and request date.
	 */
	private String selectedDate = "";
	/**
	 * Only ever set to 0 here, so new month grids are added at flipper index 1.
	 */
	private int gvFlag = 0;
	private TextView remark;

	private TextView tv_analysis, tv_back, tv_pregnancy_test, tv_record_title;
	private ScrollView sv;
	private LinearLayout ll_root;
	private ProgressBar progressBar;
	
	/**
	 * Static so other screens can ask for the list to be scrolled into view once symptoms appear;
	 * setSymotomContent and displaySymptom clear it after scrolling.
	 */
	public static boolean isHomeRequest = false;
	private HttpInteractive httpInteractive;
	private RecordAdapter recordAdapter;
	private List<RecordDate> recordDates;
	private List<RecordItem> recordItems;
	private String selectedMonth, monthStamp;
	/**
	 * Grid position of the highlighted day, or -1 right after the view is created; static and
	 * shared with other classes.
	 */
	public static int selectedIndex = -1;
	private Gson gson;
	/**
	 * Set by saveRecordSymptom when an on-screen value differs from the stored one;
	 * addSymptomRecord uploads only while this or the application's sub-data flag is set.
	 */
	private boolean recordDataChange;
	private CustomListView lv;
	/**
	 * Static hook that refreshes the selected day's tip flag and the analysis link; replaced each
	 * time the view is created.
	 */
	public static RecordRefreshListener recordRefreshListener;
	/**
	 * Index 0 and 1 label the header, 2 is the remark text when the day is not marked as an
	 * examination day, and 3 when it is.
	 */
	private String[] recordLabel;
	/**
	 * While true, the next setCalendarContent selects today's cell and records the month start
	 * position.
	 */
	private boolean isFirstLoad = true;
	public AutoScrolllistener autoScrolllistener;
	private String AnalysisUrl;
	/**
	 * Grid position where recordDates index 0 sits for the selected month; with selectedIndex 10
	 * and this at 3, the day's entry is recordDates.get(7).
	 */
	private int currentStartPosition;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// A separate HttpInteractive is kept for this fragment because submitPregnancyDate
		// installs a result listener on it.
		httpInteractive = HttpInteractive.getNewInteractive(getActivity());
		dbHelper = DBHelper.init(getActivity());
		gson = new Gson();
		selectedIndex = -1;
		return initViews(inflater.inflate(R.layout.record_main, container,
				false));
	}

	/**
	 * Binds the header, calendar and record container, creates the symptom list in code (it is
	 * only attached to ll_root once symptoms load), then builds the first month.
	 */
	private View initViews(View root) {
		sv = (ScrollView) root.findViewById(R.id.sv);
		ll_root = (LinearLayout) root.findViewById(R.id.ll_root);
		progressBar = (ProgressBar) root.findViewById(R.id.pb);
		tv_back = (TextView) root.findViewById(R.id.tv_back);
		tv_back.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_back.setOnClickListener(this);
		tv_currentMonth = (TextView) root.findViewById(R.id.currentMonth);// 显示月份
		prevMonth = (ImageView) root.findViewById(R.id.prevMonth);// 跳转至上一个月
		prevMonth.setOnClickListener(this);
		nextMonth = (ImageView) root.findViewById(R.id.nextMonth);// 跳转至下一个月
		nextMonth.setOnClickListener(this);
		tv_analysis = (TextView) root.findViewById(R.id.tv_analysis);
		tv_analysis.setOnClickListener(this);
		tv_record_title = (TextView) root.findViewById(R.id.tv_record_title);
		tv_pregnancy_test = (TextView) root
				.findViewById(R.id.tv_pregnancy_test);
		remark = (TextView) root.findViewById(R.id.remark);
		remark.setOnClickListener(this);
		flipper = (ViewFlipper) root.findViewById(R.id.flipper);
		lv = new CustomListView(getActivity(), null);
		lv.setDivider(getActivity().getResources().getDrawable(
				R.color.divider_line));
		lv.setDividerHeight(1);
		lv.setOnItemClickListener(itemClickListener);
		// Clears cached month and day data so that stale entries from a previous session are not
		// shown.
		dbHelper.clearDateRecord();
		dbHelper.clearSymptomRecord(null);
		LoadRecordLabel();
		initDate();
		LoadFlipper();
		initRecordRefreshListener();
		initRecordScrollListener();
		return root;
	}

	private void LoadRecordLabel() {
		// Status 1 selects the mother label set; any other status uses the baby set.
		if (UserInfoUtils.get(getActivity()).getMother_status() == 1) {
			recordLabel = getResources().getStringArray(R.array.mother);
		} else {
			recordLabel = getResources().getStringArray(R.array.baby);
		}
		tv_pregnancy_test.setText(recordLabel[0]);
		tv_record_title.setText(recordLabel[1]);
	}

	/**
	 * Format "yyyy-M-d" gives month and day without leading zeros, so splitting on "-" yields
	 * three plain integers for the adapter.
	 */
	private void initDate() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String currentDate = sdf.format(date);
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);
		selectedDate = currentDate;
	}

	/**
	 * Rebuilds the calendar from the current jumpMonth/jumpYear with a single new grid, then loads
	 * that month's flags.
	 */
	private void LoadFlipper() {
		flipper.removeAllViews();
		cAdapter = new CalendarAdapter(getActivity(), jumpMonth, jumpYear,
				year_c, month_c, day_c);
		addGridView();
		gridView.setAdapter(cAdapter);
		flipper.addView(gridView, 0);
		addTextToTopTextView(tv_currentMonth);
		getMonthStateData();
	}

	private void initRecordRefreshListener() {
		recordRefreshListener = new RecordRefreshListener() {
			@Override
			public void recordRefresh(boolean isRemind) {
				// getRecordState reads the rows on screen, so the tip flag follows what is
				// currently shown for the day: "1" when any field holds a value, otherwise "0".
				if (getRecordState()) {
					// recordDates is indexed here by the grid position minus the month start. The
					// tip flag becomes "1" when any field on screen holds a value.
					recordDates.get(selectedIndex - currentStartPosition).setIs_tips("1");
				} else {
					recordDates.get(selectedIndex - currentStartPosition).setIs_tips("0");
				}
				setCalendarContent();
				changeAnalysisStatus();
			}
		};
	}

	private void initRecordScrollListener() {
		// Resets to the current month like tv_back, but scrolls down to the record list instead of
		// the top.
		autoScrolllistener = new AutoScrolllistener() {
			@Override
			public void displaySymptom() {
				gvFlag = 0;
				jumpMonth = 0;
				jumpYear = 0;
				isFirstLoad = true;
				initDate();
				LoadFlipper();
				sv.scrollTo(0, Utils.dip2px(getActivity(), 363));
				isHomeRequest = false;
			}
		};
	}

	/**
	 * 获取月份第一天的时间戳
	 */
	private String getCurrentMonthFirstDay(String month) {
		String currentDate = month + "-01";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s = null;
		try {
			s = String.valueOf(sdf.parse(currentDate).getTime()).substring(0,
					10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * 跳转到下一个月
	 */
	private void enterNextMonth(int gvFlag) {
		// The old day is saved before jumpMonth changes, while selectedDate and the list rows
		// still belong to it.
		addSymptomRecord();
		addGridView();
		jumpMonth++;
		cAdapter.loadCalendar(jumpMonth, jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(cAdapter);
		addTextToTopTextView(tv_currentMonth);
		
		// The flipper holds one grid, so the new grid goes after it; showNext moves to it and
		// removing index 0 drops the old one.
		flipper.addView(gridView, gvFlag + 1);
		flipper.showNext();
		flipper.removeViewAt(0);
		getMonthStateData();
	}

	/**
	 * 跳转到上一个月
	 */
	private void enterPrevMonth(int gvFlag) {
		// Saves the current day before the month changes, as in enterNextMonth.
		addSymptomRecord();
		addGridView();
		jumpMonth--;
		cAdapter.loadCalendar(jumpMonth, jumpYear, year_c, month_c, day_c);
		gridView.setAdapter(cAdapter);
		addTextToTopTextView(tv_currentMonth);
		
		flipper.addView(gridView, gvFlag + 1);
		// From the single old grid at index 0, showPrevious wraps to the new grid at index 1,
		// which then becomes the only child.
		flipper.showPrevious();
		flipper.removeViewAt(0);
		getMonthStateData();
	}

	/**
	 * 在标题上显示当前年月
	 */
	public void addTextToTopTextView(TextView view) {
		StringBuffer textDate = new StringBuffer();
		textDate.append(cAdapter.getShowYear()).append("年")
				.append(cAdapter.getShowMonth()).append("月");
		view.setText(textDate);
	}

	/**
	 * 创建新的GridView
	 */
	private void addGridView() {
		// Seven columns form the week; the transparent selector leaves highlighting to cell
		// backgrounds, and the one-pixel spacing lets the grid_divider background show as lines.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		gridView = new CustomGridView(getActivity());
		gridView.setNumColumns(7);
		gridView.setColumnWidth(40);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(1);
		gridView.setHorizontalSpacing(1);
		gridView.setBackgroundResource(R.color.grid_divider);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				int startPosition = cAdapter.getStartPositon();
				int endPosition = cAdapter.getEndPosition();
				// Clicking the already highlighted cell does nothing, which avoids a save and
				// reload.
				if (position == selectedIndex) {
					return;
				}
				// Only cells from the adapter's start to end position are days of the shown month;
				// padding cells from other months are ignored.
				if ((startPosition <= position)
						&& (position <= endPosition)) {
					addSymptomRecord();
					// The day number is the part of the cell text before the first dot.
					String scheduleDay = cAdapter.getDateByClickItem(position)
							.split("\\.")[0];
					String scheduleYear = cAdapter.getShowYear();
					String scheduleMonth = cAdapter.getShowMonth();
					// If the previously selected cell is not a child of this grid, the click stops
					// here and no selection state changes.
					if (gridView.getChildAt(selectedIndex) == null) {
						return;
					}
					((LinearLayout) gridView.getChildAt(selectedIndex)
							.findViewById(R.id.ll_root))
							.setBackgroundResource(android.R.color.white);
					((LinearLayout) gridView.getChildAt(position).findViewById(
							R.id.ll_root))
							.setBackgroundResource(R.drawable.calendar_selected_shape);
					selectedIndex = position;
					currentStartPosition = cAdapter.getDataCurrentPosition();
					selectedMonth = cAdapter.getShowYear() + "-"
							+ cAdapter.getShowMonth();
					selectedDate = scheduleYear + "-" + scheduleMonth + "-"
							+ scheduleDay;
					// Today hides the back link; a past day shows it; both load symptoms. A future
					// day clears the list and instead shows the examination remark with its
					// current text.
					if (Utils.getCurrentDateLong() == Utils
							.getStringToDate(selectedDate)) {
						remark.setVisibility(View.GONE);
						tv_record_title.setVisibility(View.VISIBLE);
						tv_back.setVisibility(View.GONE);
						getSymotomData();
					} else if (Utils.getCurrentDateLong() > Utils
							.getStringToDate(selectedDate)) {
						remark.setVisibility(View.GONE);
						tv_record_title.setVisibility(View.VISIBLE);
						tv_back.setVisibility(View.VISIBLE);
						getSymotomData();
					} else {
						ll_root.removeAllViews();
						remark.setVisibility(View.VISIBLE);
						tv_record_title.setVisibility(View.GONE);
						tv_analysis.setVisibility(View.GONE);
						tv_back.setVisibility(View.VISIBLE);
						pregnancyStatus();
					}
				}
			}
		});
		gridView.setLayoutParams(params);
	}

	/**
	 * Arrows stay disabled until a month's flags arrive, so month changes cannot overlap a pending
	 * request.
	 */
	public void getMonthStateData() {
		prevMonth.setEnabled(false);
		nextMonth.setEnabled(false);
		monthStamp = getCurrentMonthFirstDay(cAdapter.getShowYear() + "-"
				+ cAdapter.getShowMonth());
		recordDates = dbHelper.selectDateRecord(monthStamp);
		// setCalendarContent must run before the comparison, because on first load it is what sets
		// selectedMonth.
		if (recordDates.size() > 0) {
			setCalendarContent();
			if (selectedMonth.equals(getSelectMonth())) {
				getSymotomData();
			}
			prevMonth.setEnabled(true);
			nextMonth.setEnabled(true);
		} else {
			getDateRequest();
		}
	}

	/**
	 * Without a session the server gets the user's status and the due date (status 1) or baby
	 * birthday, divided by 1000; with a session only the session id is sent.
	 */
	private void getDateRequest() {
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = httpInteractive.getRequestParams();
		if (UserInfoUtils.get(getActivity()).getSession() == null){
			params.put("mother_status", UserInfoUtils.get(getActivity()).getMother_status());
			params.put("object_date", (UserInfoUtils.get(getActivity()).getMother_status() == 1 ? UserInfoUtils.get(getActivity()).getDue_date() : UserInfoUtils.get(getActivity()).getBaby_Birthday()) / 1000);
		}else{
			params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		}
		params.put("date", monthStamp);		
		httpInteractive.post("/v1/record/datesymptom", params, calendarHandler);
	}

	/**
	 * Re-enables the arrows and hides the progress bar on both success and failure.
	 */
	AsyncHttpResponseHandler calendarHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] resultAry) {
			prevMonth.setEnabled(true);
			nextMonth.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			Object data = HttpJsonParser.parse(statusCode, resultAry,
					getActivity());
			Log.i("result", data + "::");
			if (data instanceof Integer) {

			} else if (data instanceof String) {
				JSONTokener token = new JSONTokener((String) data);
				try {
					JSONObject object = (JSONObject) token.nextValue();
					int code = object.getInt("code");
					// The analysis page address comes with every month response and is reused when
					// tv_analysis is clicked; a missing "url" throws before the list is read.
					AnalysisUrl = object.getString("url");
					switch (code) {
					case 0:
						recordDates = gson.fromJson(object.getString("list"),
								new TypeToken<List<RecordDate>>() {
								}.getType());
						// A list of 27 entries or fewer is neither cached nor shown, though it
						// still replaces recordDates.
						if (recordDates != null && recordDates.size() > 27) {
							dbHelper.insertDateRecord(recordDates, monthStamp);
							setCalendarContent();
							if (selectedMonth.equals(getSelectMonth()))
								getSymotomData();
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			prevMonth.setEnabled(true);
			nextMonth.setEnabled(true);
			progressBar.setVisibility(View.GONE);
		}
	};

	/**
	 * Hands the month flags to the adapter; on first load it also takes today's cell from the
	 * adapter as the selection.
	 */
	private void setCalendarContent() {
		cAdapter.setRecords(recordDates);
		if (isFirstLoad) {
			selectedMonth = year_c + "-" + month_c;
			selectedIndex = cAdapter.currentFlag;
			currentStartPosition = cAdapter.getDataCurrentPosition();
			isFirstLoad = false;
		}
	}

	private String getSelectMonth() {
		return cAdapter.getShowYear() + "-" + cAdapter.getShowMonth();
	}

	/**
	 * A cached list for the selected day is shown directly; an empty cache triggers a request.
	 */
	private void getSymotomData() {
		String selectDateStamp = getSelectedDateStamp();
		recordItems = dbHelper.selectSymptomRecord(selectDateStamp);
		if (recordItems.size() > 0) {
			setSymotomContent(recordItems);
		} else {
			getSymotomRequest(selectedIndex);
		}
	}

	private void getSymotomRequest(final int symotomIndex) {
		// The day is captured when the request is sent, so the response is cached under that day
		// even if the user has moved on.
		final String timeStamp = getSelectedDateStamp();
		RequestParams params = httpInteractive.getRequestParams();
		if (UserInfoUtils.get(getActivity()).getSession() == null){
			params.put("mother_status", UserInfoUtils.get(getActivity()).getMother_status());
			params.put("object_date", (UserInfoUtils.get(getActivity()).getMother_status() == 1 ? UserInfoUtils.get(getActivity()).getDue_date() : UserInfoUtils.get(getActivity()).getBaby_Birthday()) / 1000);
		}else{
			params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		}
		params.put("date", getSelectedDateStamp());		
		httpInteractive.post("/v1/record/daysymptom", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] resultAry) {
						Object data = HttpJsonParser.parse(statusCode, resultAry,
								getActivity());
						Log.e("result", data + "::");
						if (data instanceof Integer) {

						} else if (data instanceof String) {
							JSONTokener token = new JSONTokener((String) data);
							try {
								JSONObject object = (JSONObject) token.nextValue();
								int code = object.getInt("code");
								switch (code) {
								case 0:
									List<RecordItem> items = gson.fromJson(
											object.getString("list"),
											new TypeToken<List<RecordItem>>() {
											}.getType());
									dbHelper.insertSymptomRecord(items,
											timeStamp);
									// The reply is shown only if the same day is still selected;
									// otherwise it is just cached.
									if (TextUtils.equals(timeStamp, getSelectedDateStamp())) {
										recordItems = items;
										setSymotomContent(recordItems);
									}
									break;
								default:
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only types 3 and 4 open a sub-list screen; other rows are edited in place.
			if (recordItems.get(position).getType() == 3
					|| recordItems.get(position).getType() == 4) {
				if (UserInfoUtils.get(getActivity()).getSession() == null){
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivityForResult(intent, 0);
				}else{
					// Current row values are saved first, and the parent position is stored in the
					// application object so onResume can write the sub-screen result back to the
					// right item.
					saveRecordSymptom();
					MedicalApplication.getApp().setRecordParentPosition(position);
					Bundle bd = new Bundle();
					bd.putParcelableArrayList("sub_list",
							(ArrayList<? extends Parcelable>) recordItems
									.get(position).getChild());
					bd.putString("name", recordItems.get(position).getName() + "");
					bd.putInt("select_mode", recordItems.get(position).getType());
					startActivity(new Intent(getActivity(),
							RecordSubActivity.class).putExtras(bd));
				}
				
			}
		}
	};

	/**
	 * Updates the remark text, attaches the list (creating its adapter once) and shows the given
	 * items.
	 */
	private void setSymotomContent(List<RecordItem> list) {
		pregnancyStatus();
		if (recordAdapter == null) {
			recordAdapter = new RecordAdapter(getActivity(), httpInteractive,
					getActivity());
			lv.setAdapter(recordAdapter);
		}
		ll_root.removeAllViews();
		ll_root.addView(lv);
		recordAdapter.setRecord(list);
		// getRecordState returns false while any row view is missing, so the analysis link check
		// is delayed 500 ms to run after the rows exist.
		new CountDownTimer(500, 100) {
			public void onTick(long param1) {
			}

			@Override
			public void onFinish() {
				changeAnalysisStatus();
			}
		}.start();
		if (isHomeRequest) {
			new CountDownTimer(500, 100) {
				public void onTick(long param1) {
				}

				@Override
				public void onFinish() {
					sv.scrollTo(0, Utils.dip2px(getActivity(), 365));
					isHomeRequest = false;
				}
			}.start();
		}
	}

	/**
	 * Copies on-screen values into recordItems and replaces the day's cache; returns false without
	 * touching the cache if any row has no view, though earlier rows may already be updated in
	 * memory.
	 */
	private boolean saveRecordSymptom() {
		for (int i = 0; i < recordItems.size(); i++) {
			RecordItem ri = recordItems.get(i);
			if (lv.getChildAt(i) == null)
				return false;
			// Type 1 is read from its text view, type 2 becomes "1" or "0" from its toggle, and
			// type 5 writes its two edit fields into the first two children.
			if (recordItems.get(i).getType() == 1) {
				TextView et = (TextView) lv.getChildAt(i).findViewById(
						R.id.tv_content);
				if (!recordItems.get(i).getValue().equals(et.getText().toString())) {
					recordDataChange = true;
					Utils.symptomRefresh = true;
				}
				ri.setValue(et.getText().toString());
			}

			if (recordItems.get(i).getType() == 2) {
				ToggleButton tb = (ToggleButton) lv.getChildAt(i).findViewById(
						R.id.tb_choice);
				if (tb.isChecked()) {
					if(!recordItems.get(i).getValue().equals("1")){
						recordDataChange = true;
						Utils.symptomRefresh = true;
					}
					ri.setValue("1");
				} else {
					if(!recordItems.get(i).getValue().equals("0")){
						recordDataChange = true;
						Utils.symptomRefresh = true;
					}
					ri.setValue("0");
				}
			}

			if(recordItems.get(i).getType() == 5){
				List<RecordSubItem> list = ri.getChild();
				EditText et1 = (EditText)lv.getChildAt(i).findViewById(R.id.et_content1);
				EditText et2 = (EditText)lv.getChildAt(i).findViewById(R.id.et_content2);
				if(!list.get(0).getValue().equals(et1.getText().toString()) 
						|| !list.get(1).getValue().equals(et2.getText().toString())){
					recordDataChange = true;
					Utils.symptomRefresh = true;
				}
				list.get(0).setValue(et1.getText().toString());
				list.get(1).setValue(et2.getText().toString());
				ri.setChild(list);
			}
			recordItems.set(i, ri);
		}
		dbHelper.clearSymptomRecord(getSelectedDateStamp());
		dbHelper.insertSymptomRecord(recordItems, getSelectedDateStamp());
		return true;
	}

	/**
	 * Flattens the day into id/value pairs: one for types 1 and 2, the parent plus every child for
	 * types 3 and 4, and only the two children for type 5; the result is a JSON array.
	 */
	private String getSymptomStr() {
		List<RecordSymptom> symptoms = new ArrayList<RecordSymptom>();
		for (int i = 0; i < recordItems.size(); i++) {
			RecordItem recordItem = recordItems.get(i);
			if (recordItem.getType() == 1 || recordItem.getType() == 2) {
				RecordSymptom rs = new RecordSymptom();
				rs.setTips_id(recordItem.getId());
				rs.setValue(recordItem.getValue());
				symptoms.add(rs);
			}
			if (recordItem.getType() == 3 || recordItem.getType() == 4) {
				RecordSymptom rs_parent = new RecordSymptom();
				rs_parent.setTips_id(recordItem.getId());
				rs_parent.setValue(recordItem.getValue());
				symptoms.add(rs_parent);

				for (int j = 0; j < recordItem.getChild().size(); j++) {
					RecordSymptom rs = new RecordSymptom();
					rs.setTips_id(recordItem.getChild().get(j).getId());
					rs.setValue(recordItem.getChild().get(j).getValue());
					symptoms.add(rs);
				}
				
			}
			if(recordItem.getType() == 5){
				RecordSymptom rs_item1 = new RecordSymptom();
				rs_item1.setTips_id(recordItem.getChild().get(0).getId());
				rs_item1.setValue(recordItem.getChild().get(0).getValue());
				
				RecordSymptom rs_item2 = new RecordSymptom();
				rs_item2.setTips_id(recordItem.getChild().get(1).getId());
				rs_item2.setValue(recordItem.getChild().get(1).getValue());
				
				symptoms.add(rs_item1);
				symptoms.add(rs_item2);
			}
		}
		return gson.toJson(symptoms);
	}

	/**
	 * True when any text is non-empty, any toggle is checked, any sub item of types 3 or 4 equals
	 * "1", or either type 5 field is filled; false as soon as any row view is missing.
	 */
	private boolean getRecordState() {
		boolean hasValue = false;
		for (int i = 0; i < recordItems.size(); i++) {
			RecordItem ri = recordItems.get(i);
			if (lv.getChildAt(i) == null)
				return false;

			if (ri.getType() == 1) {
				TextView et = (TextView) lv.getChildAt(i).findViewById(
						R.id.tv_content);
				if (!et.getText().toString().equals(""))
					hasValue = true;
			}
			if (ri.getType() == 2) {
				ToggleButton tb = (ToggleButton) lv.getChildAt(i).findViewById(
						R.id.tb_choice);
				if (tb.isChecked())
					hasValue = true;
			}
			if (ri.getType() == 3 || ri.getType() == 4) {
				List<RecordSubItem> subItems = ri.getChild();
				for (int j = 0; j < subItems.size(); j++) {
					if (subItems.get(j).getValue().equals("1"))
						hasValue = true;
				}
			}
			
			if(ri.getType() == 5){
				EditText et1 = (EditText)lv.getChildAt(i).findViewById(R.id.et_content1);
				EditText et2 = (EditText)lv.getChildAt(i).findViewById(R.id.et_content2);
				if(!et1.getText().toString().equals("") || !et2.getText().toString().equals(""))
					hasValue = true;
			}
		}
		return hasValue;
	}

	/**
	 * Saves the selected day locally whenever a session, adapter and list exist, and uploads only
	 * if a local or sub-screen change was seen.
	 */
	public void addSymptomRecord() {
		if (UserInfoUtils.get(getActivity()).getSession() == null)
			return;
		if (recordAdapter == null)
			return;
		if (lv == null)
			return;
		if (saveRecordSymptom()) {
			if (recordDataChange
					|| MedicalApplication.getApp().isRecordSubDataChange()) {
				// Both change flags are cleared before posting, so the next call uploads only if
				// new edits are made.
				recordDataChange = false;
				MedicalApplication.getApp().setRecordSubDataChange(false);
				HttpInteractive httpInteractive = HttpInteractive
						.getNewInteractive(getActivity());
				RequestParams params = httpInteractive.getRequestParams();
				params.put("__session", UserInfoUtils.get(getActivity()).getSession());
				params.put("date", getSelectedDateStamp());
				params.put("symptom", getSymptomStr());
				if (UserInfoUtils.get(getActivity()).getSession() != null){
					String info = String.valueOf(UserInfoUtils.get(getActivity()).getMother_status());
					// Analytics event names depend on status 1 or 2; other statuses send no event.
					if(TextUtils.equals("1", info)){
						MobclickAgent.onEvent(getActivity(), "and_pregnant_record_click");
					}else if(TextUtils.equals("2", info)){
						MobclickAgent.onEvent(getActivity(), "and_child_record_click");
					}
				}
				httpInteractive.post("/record/symptomrecord", params,
						addRecordHandler);
			}
		}
	}

	/**
	 * Same seconds conversion as getCurrentMonthFirstDay, applied to selectedDate; lenient numeric
	 * parsing accepts the unpadded month and day.
	 */
	private String getSelectedDateStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String s = null;
		try {
			s = String.valueOf(sdf.parse(selectedDate).getTime()).substring(0,
					10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s;
	}

	AsyncHttpResponseHandler addRecordHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] resultAry) {
			Object data = HttpJsonParser.parse(statusCode, resultAry,
					getActivity());
			if (data instanceof Integer) {

			} else if (data instanceof String) {
				JSONTokener token = new JSONTokener((String) data);
				try {
					JSONObject object = (JSONObject) token.nextValue();
					int code = object.getInt("code");
					switch (code) {
					case 0:

						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
		}
	};

	/**
	 * Marks the selected day as an examination day or unmarks it, depending on the endpoint, and
	 * updates the month cache when the server answers.
	 */
	public void submitPregnancyDate(final String URL) {
		if (recordAdapter == null)
			return;
		// The list offset and month stamp are fixed when the request is sent and used in the
		// callback.
		final int changeIndex = selectedIndex - currentStartPosition;
		final String smonthStamp = monthStamp;
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		params.put("date", getSelectedDateStamp());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					RecordDate recordDate = recordDates.get(changeIndex);
					// "/record/physical" sets the flag to "1" and shows label 3; any other
					// endpoint sets "0" and shows label 2.
					if (URL.equals("/record/physical")) {
						recordDate.setIs_examination("1");
						recordDates.set(changeIndex, recordDate);
						remark.setText(recordLabel[3]);
					} else {
						recordDate.setIs_examination("0");
						recordDates.set(changeIndex, recordDate);
						remark.setText(recordLabel[2]);
					}
					// Every cached month is cleared and only this month is written back.
					dbHelper.clearDateRecord();
					dbHelper.insertDateRecord(recordDates, smonthStamp);
					setCalendarContent();
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
			}

			@Override
			public void onFailure(int statusCode, int code) {
			}

			@Override
			public void onCodeError(int statusCode, int code) {
			}
		});
		String info = String.valueOf(UserInfoUtils.get(getActivity()).getMother_status());
		if(TextUtils.equals("1", info)){
			MobclickAgent.onEvent(getActivity(), "and_pregnancy_check_date_click");
		}else if(TextUtils.equals("2", info)){
			MobclickAgent.onEvent(getActivity(), "and_child_check_date_click");
		}
		httpInteractive.post(URL, params);
	}

	private void pregnancyStatus() {
		// Uses the shown month's start position; a negative offset, such as selectedIndex -1,
		// leaves the remark unchanged.
		if (selectedIndex - cAdapter.getDataCurrentPosition() >= 0) {
			if (recordDates.get(selectedIndex - cAdapter.getDataCurrentPosition())
					.getIs_examination().equals("0")) {
				remark.setText(recordLabel[2]);
			} else {
				remark.setText(recordLabel[3]);
			}
		}
	}

	/**
	 * Lets other screens ask this fragment to reset to the current month and scroll to the
	 * records.
	 */
	public interface AutoScrolllistener {
		public void displaySymptom();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.prevMonth:
			enterPrevMonth(gvFlag);
			break;
		case R.id.nextMonth:
			enterNextMonth(gvFlag);
			break;
		case R.id.remark:
			if (UserInfoUtils.get(getActivity()).getSession() == null) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 0);
			} else {
				// Examination marking only acts when the selected day belongs to the shown month,
				// so the offset points into the right recordDates.
				if (selectedMonth != null
						&& selectedMonth.equals(getSelectMonth())) {
					if (recordDates != null
							&& recordDates
							.get(selectedIndex - currentStartPosition)
							.getIs_examination().equals("0")) {
						submitPregnancyDate("/record/physical");
					} else {
						submitPregnancyDate("/record/physicaldel");
					}
				}
			}
			break;
		case R.id.tv_analysis:
			if (UserInfoUtils.get(getActivity()).getSession() == null) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 0);
			} else {
				// Saves and uploads the day before the analysis screen opens, then stores the read
				// status as false.
				addSymptomRecord();
				startActivity(new Intent(getActivity(), RecordAnalysisActivity.class).putExtra("url",
						AnalysisUrl).putExtra("date", getSelectedDateStamp()));
				saveReadStatus(false);
			}
			break;
		case R.id.tv_back:
			// Returns to today's month, reselecting today through isFirstLoad, and scrolls to the
			// top.
			gvFlag = 0;
			jumpMonth = 0;
			jumpYear = 0;
			isFirstLoad = true;
			initDate();
			LoadFlipper();
			sv.scrollTo(0, 0);
			remark.setVisibility(View.GONE);
			tv_record_title.setVisibility(View.VISIBLE);
			tv_back.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Merges a sub-screen result only when the application flag is set and a parent value was
		// stored; the flag itself stays set so the next addSymptomRecord uploads it.
		if (MedicalApplication.getApp().isRecordSubDataChange()) {
			if (recordAdapter != null) {
				if (MedicalApplication.getApp().getRecordParentValue() == null)
					return;
					RecordItem recordItem = recordItems.get(MedicalApplication
							.getApp().getRecordParentPosition());
					recordItem.setValue(MedicalApplication.getApp()
							.getRecordParentValue());
					recordItem.setChild(MedicalApplication.getApp()
							.getRecordSubItems());
					recordItems.set(MedicalApplication.getApp()
							.getRecordParentPosition(), recordItem);
					recordAdapter.setRecord(recordItems);					
					// Clears the stored position, value and sub items so the same result is not
					// merged again.
					MedicalApplication.getApp().setRecordParentPosition(0);
					MedicalApplication.getApp().setRecordParentValue(null);
					MedicalApplication.getApp().setRecordSubItems(null);
					recordRefreshListener.recordRefresh(false);
					changeAnalysisStatus();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Saves and possibly uploads the current day whenever the fragment stops.
		addSymptomRecord();
	}

	public void saveReadStatus(boolean value) {
		// Mode 0 is private mode; the read flag defaults to false when it was never written.
		SharedPreferences setting = getActivity().getSharedPreferences(
				"record_read_status", 0);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("record_is_refresh", value);
		editor.commit();
	}

	public boolean getReadStatus() {
		SharedPreferences setting = getActivity().getSharedPreferences(
				"record_read_status", 0);
		return setting.getBoolean("record_is_refresh", false);
	}
	
	/**
	 * Shows the analysis link only while some field of the shown day holds a value.
	 */
	private void changeAnalysisStatus(){
		if (getRecordState()){
			tv_analysis.setVisibility(View.VISIBLE);
		}else{
			tv_analysis.setVisibility(View.GONE);
		}
	}
}
