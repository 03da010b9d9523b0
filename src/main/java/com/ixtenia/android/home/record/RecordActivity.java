/*
 * Shows and records one kind of health measurement (mother weight, blood pressure, baby weight,
 * height or head size) for a day picked on a horizontal date carousel, with a chart panel below
 * it. onCreate builds things in a fixed order: init reads the record type, initDataMap fills the
 * chart labels, initInputLayout builds the carousel and the input panel and sets the server type
 * code, and initMapLayout builds the chart with that code. Each day selection posts to
 * /v4/health/data, and dealHealthData fills the panel and stores range limits and current values
 * in fields. Tapping the panel uses those fields to open RulerActivity, and a successful return
 * re-requests the day and refreshes the chart.
 */
package com.ixtenia.android.home.record;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseFragmentActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlow;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.register.MotherBaseDataActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles the title bar and day-arrow clicks itself; taps on the measurement panel go to
 * rulerListener instead.
 */
public class RecordActivity extends BaseFragmentActivity implements OnClickListener
{
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * The adapter supplies one item per carousel position; getItem divided by 1000 is what gets
	 * sent as the request date.
	 */
	private FancyCoverFlowSampleAdapter fancyCoverFlowSampleAdapter;
	/**
	 * Read from the RECORD_TYPE extra in init(). Values 1, 4, 5 and 6 use the single-value panel;
	 * 2 and 3 are handled identically as blood pressure with the two-value panel.
	 */
	int recordType = 0;
	LinearLayout input_data_layout;
	private HttpInteractive httpInteractive;
	TextView title_desc, title_opera;
	ShowDataWindow showpop;
	private Gson gson;
	/**
	 * Low and high pressure ranges, filled from the lsta and hsta arrays of the last successful
	 * response and passed to the ruler as minlimit/maxlimit.
	 */
	private float low_pressure_min, low_pressure_max, high_pressure_min,
			high_pressure_max;
	/**
	 * Values of the selected day, zeroed on every selection and set only when the response says a
	 * record exists, so the ruler is never pre-filled from another day.
	 */
	private float currentValue=0.0f,currentLowValue=0.0f,currentHighValue=0.0f;
	/**
	 * Range for the single-value types, taken from the response's sta array.
	 */
	private float minlimit=0.0f, maxlimit=0.0f;
	MapFrame mapFrame;
	LinearLayout show_data_layout;
	/**
	 * Chart labels keyed by left, low, user and high, handed to MapFrame in initMapLayout.
	 */
	HashMap<String, String> showTextMap = new HashMap<String, String>();
	TextView analysis_btn;
	/**
	 * Type code sent to the server and to MapFrame; stays 1 unless initInputLayout's switch
	 * matches the record type.
	 */
	private int requstHealthType = 1;
	ImageView title_back;
	/**
	 * When the INTENT_TYPE extra is 1, the back button opens MainContentActivity before finishing.
	 */
	int intentType;
	/**
	 * Carousel position of the last selection, reused for the ruler's date and for the refresh in
	 * onActivityResult.
	 */
	private int selectedIndex;
	/**
	 * The panel from createSingleLayout or createDoubleLayout; dealHealthData finds all its views
	 * inside it, so it must exist before any response arrives.
	 */
	private View recordView=null;
	UserInfoUtils uUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_main);
		httpInteractive = HttpInteractive.getInstance(this);
		gson = new Gson();
		intentType = getIntent().getIntExtra("INTENT_TYPE", 0);
		uUtils = UserInfoUtils.get(this);
		// init must run before initDataMap because it reads recordType, and initInputLayout must
		// run before initMapLayout because it sets requstHealthType, which MapFrame receives.
		init();
		initDataMap(recordType);
		initInputLayout();
		initMapLayout();

	}

	private void init()
	{
		title_back = (ImageView) findViewById(R.id.title_back);
		analysis_btn = (TextView) findViewById(R.id.analysis_btn);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_opera.setOnClickListener(this);
		title_opera.setVisibility(View.GONE);
		title_back.setOnClickListener(this);
		analysis_btn.setOnClickListener(this);
		recordType = getIntent().getIntExtra("RECORD_TYPE", 0);
	}

	/**
	 * Fills showTextMap for the given record type; an unmatched type leaves the map as it was
	 * (empty on first call).
	 */
	private void initDataMap(int type)
	{
		String map_add = getString(R.string.map_add);
		String map_normal_low = getString(R.string.map_normal_low);
		String map_normal_high = getString(R.string.map_normal_high);
		String map_baby_head = getString(R.string.map_baby_head);
		String map_baby_height = getString(R.string.map_baby_height);
		String map_baby_weight = getString(R.string.map_baby_weight);
		String map_my_weight = getString(R.string.map_my_weight);
		String map_my_pessure = getString(R.string.map_my_pessure);
		String map_low_pessure = getString(R.string.map_low_pessure);
		String map_high_pessure = getString(R.string.map_high_pessure);
		switch (type)
		{
		case 1:
			showTextMap.clear();
			// The left label is the add text followed by a literal zero amount with its unit.
			showTextMap.put("left", map_add + "0kg");
			showTextMap.put("low", map_normal_low);
			showTextMap.put("user", map_my_weight);
			showTextMap.put("high", map_normal_high);
			break;
		case 2:
		case 3:
			showTextMap.clear();
			showTextMap.put("left", map_my_pessure);
			showTextMap.put("low", map_low_pessure);
			// Pressure charts have no user label, so the key is present with a null value.
			showTextMap.put("user", null);
			showTextMap.put("high", map_high_pessure);
			break;
		case 4:
			showTextMap.clear();
			showTextMap.put("left", map_add + "0kg");
			showTextMap.put("low", map_normal_low);
			showTextMap.put("user", map_baby_weight);
			showTextMap.put("high", map_normal_high);
			break;
		case 5:
			showTextMap.clear();
			showTextMap.put("left", map_add + "0cm");
			showTextMap.put("low", map_normal_low);
			showTextMap.put("user", map_baby_height);
			showTextMap.put("high", map_normal_high);
			break;
		case 6:
			showTextMap.clear();
			showTextMap.put("left", map_add + "0cm");
			showTextMap.put("low", map_normal_low);
			showTextMap.put("user", map_baby_head);
			showTextMap.put("high", map_normal_high);
			break;

		default:
			break;
		}
	}

	private void showDatePop()
	{
		// A new window is built on every tap, for the current record type.
		showpop = new ShowDataWindow(this, recordType);
		showpop.show();
	}

	private void initMapLayout()
	{
		LinearLayout show_data = (LinearLayout) findViewById(R.id.show_data);
		// requstHealthType must already be set by initInputLayout, or the chart gets the default
		// 1.
		mapFrame = new MapFrame(this, requstHealthType);
		mapFrame.setTitleStrings(showTextMap);
		View view = mapFrame.getView();
		show_data.addView(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		View dataShow = mapFrame.getShowData();
		// getShowData can return null, in which case the chart has no tap action.
		if (dataShow != null)
		{
			dataShow.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// A null session means the user is not logged in, so login is opened instead
					// of the window.
					if (uUtils.getSession() == null)
					{
						startLogin();
					}
					else
					{
						showDatePop();
					}
				}
			});
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Forwarded so the chart can react to focus changes; the null check covers calls before
		// initMapLayout assigns it.
		if (mapFrame != null)
			mapFrame.onWindowFocusChanged(hasFocus);

	}

	private void initInputLayout()
	{
		// Builds the date carousel, wires its selection and day arrows, then picks the measurement
		// panel and server type code from recordType.
		input_data_layout = (LinearLayout) findViewById(R.id.input_data);
		View view = LayoutInflater.from(RecordActivity.this).inflate(
				R.layout.record_calendar, null);
		fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.coverflow);
		fancyCoverFlowSampleAdapter = new FancyCoverFlowSampleAdapter(this);

		fancyCoverFlow.setAdapter(fancyCoverFlowSampleAdapter);
		fancyCoverFlow.setReflectionEnabled(false);

		// Unselected days are faded to 0.1 alpha but keep full scale and no rotation, so only the
		// chosen day stands out.
		fancyCoverFlow.setUnselectedAlpha((float) 0.1);
		fancyCoverFlow.setUnselectedSaturation((float) 1.0);
		fancyCoverFlow.setUnselectedScale((float) 1.0);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity((float) 0.1);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				fancyCoverFlow.setCallbackDuringFling(false);
				fancyCoverFlowSampleAdapter.setSelectItem(position);
				// The title action is shown only away from today, since tapping it jumps back to
				// today's position.
				if (fancyCoverFlow.getSelectedItemPosition() != fancyCoverFlowSampleAdapter
						.getTodayPos())
				{
					title_opera.setVisibility(View.VISIBLE);
				}
				else
				{
					title_opera.setVisibility(View.GONE);
				}
				// Clears the previous day's values before the new request, so a ruler opened
				// before the response arrives starts empty.
				currentValue=0.0f;
				currentLowValue=0.0f;
				currentHighValue=0.0f;
				selectedIndex = position;
				requestRecordAccordingPos(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		ImageView iv_last_day = (ImageView) view.findViewById(R.id.iv_last_day);
		ImageView iv_next_day = (ImageView) view.findViewById(R.id.iv_next_day);
		iv_last_day.setOnClickListener(this);
		iv_next_day.setOnClickListener(this);
		// 默认显示最当前时间
		fancyCoverFlow.setSelection(fancyCoverFlowSampleAdapter.getTodayPos());
		LinearLayout ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
		String titlebar = null;
		// Maps record type to server type code: 1 to 1, 2 and 3 to 2, 4 to 5, 5 to 4 and 6 to 3,
		// and chooses a one-value or two-value panel.
		switch (recordType)
		{
		case 1:
			requstHealthType = 1;
			titlebar = getString(R.string.record_mother_weight);
			recordView=createSingleLayout();
			break;
		case 2:
		case 3:
			requstHealthType = 2;
			titlebar = getString(R.string.record_mother_pressure);
			recordView=createDoubleLayout();
			break;
		case 4:
			requstHealthType = 5;
			titlebar = getString(R.string.record_baby_weight);
			recordView=createSingleLayout();
			// The single-value panel is shared, so baby types overwrite its title text; type 1
			// keeps the layout's own title.
			TextView tv_title=(TextView) recordView.findViewById(R.id.tv_title);
			tv_title.setText(getString(R.string.weight_value));
			break;
		case 5:
			requstHealthType = 4;
			titlebar = getString(R.string.record_baby_height);
			recordView=createSingleLayout();
			TextView tv_height_title=(TextView) recordView.findViewById(R.id.tv_title);
			tv_height_title.setText(getString(R.string.baby_height_value));
			break;
		case 6:
			requstHealthType = 3;
			titlebar = getString(R.string.record_baby_head);
			recordView=createSingleLayout();
			TextView tv_head_title=(TextView) recordView.findViewById(R.id.tv_title);
			tv_head_title.setText(getString(R.string.baby_head_value));
			break;
		default:
			break;
		}
		ll_root.addView(recordView);
		input_data_layout.addView(view);
		title_desc.setText(titlebar);
	}

	/**
	 * 选中某条的时候，刷新当前采集日期的数据
	 *
	 * @param postion
	 */
	private void requestRecordAccordingPos(int postion)
	{
		// Builds a request for the date at the given position and the current server type code,
		// and sends it only when a session exists; otherwise nothing is sent and the panel keeps
		// its current state.
		String session = uUtils.getSession();
		RequestParams params = httpInteractive.getRequestParams();
		// The item value is divided by 1000 before sending, for example 86400000 becomes 86400.
		params.put("date", fancyCoverFlowSampleAdapter.getItem(postion) / 1000);
		params.put("type", requstHealthType);
		if (!TextUtils.isEmpty(session))
		{
			params.put("__session", session);
			// The listener is set right before each post so the reply goes to dealHealthData;
			// failure, network and code errors do nothing, leaving the panel unchanged.
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener()
			{

				@Override
				public void onSuccess(int responseCode, int pathFlag,
						String responseData)
				{
					dealHealthData(responseData);
				}

				@Override
				public void onFailure(int responseCode, int pathFlag)
				{

				}

				@Override
				public void onNetWorkError(int responseCode, int pathFlag,
						String msg)
				{
				}

				@Override
				public void onCodeError(int responseCode, int pathFlag)
				{
				}
			});
			httpInteractive.post("/v4/health/data", params);
		}
	}

	/**
	 * Parses the day's response and updates recordView, the range fields and the current-value
	 * fields. Only code 0 is acted on, and a null response is ignored.
	 */
	private void dealHealthData(String responseData)
	{
		Log.i("result", "dealHealthData" + responseData);
		try
		{
			if(responseData!=null)
			{
			JSONObject object = (JSONObject) new JSONTokener(responseData)
					.nextValue();
			switch (object.getInt("code"))
			{
			case 0:
				// The data field is itself a JSON text, so it is parsed a second time into
				// jsonObject.
				String todayDatas = object.getString("data");
				JSONObject jsonObject = new JSONObject(todayDatas);
				TextView tv_description=(TextView) recordView.findViewById(R.id.tv_description);
				tv_description.setText(jsonObject.getString("description"));
				// havaRecord is read from the outer object, not from data; 1 means a value was
				// saved for this day.
				int hasRecord=object.getInt("havaRecord");
				if (recordType == 2
						|| recordType == 3)
				{
					ImageView iv_low = (ImageView) recordView.findViewById(R.id.iv_low);
					RelativeLayout rl_low = (RelativeLayout) recordView
							.findViewById(R.id.rl_low);
					ImageView iv_high = (ImageView) recordView
							.findViewById(R.id.iv_high);
					RelativeLayout rl_high = (RelativeLayout) recordView
							.findViewById(R.id.rl_high);
					// lsta and hsta are read as lists of floats where index 0 is the minimum and
					// index 1 the maximum, for example [60, 90] gives min 60 and max 90.
					JSONArray jsonArray = new JSONArray(
							jsonObject.getString("lsta"));
					List<Float> list_low = gson.fromJson(
							jsonArray.toString(),
							new TypeToken<List<Float>>()
							{
							}.getType());
					low_pressure_min = list_low.get(0);
					low_pressure_max = list_low.get(1);
					JSONArray ja = new JSONArray(
							jsonObject.getString("hsta"));
					List<Float> list_high = gson.fromJson(
							ja.toString(),
							new TypeToken<List<Float>>()
							{
							}.getType());
					high_pressure_min = list_high.get(0);
					high_pressure_max = list_high.get(1);
					tv_description.setText(jsonObject.getString("description"));
					// With a record, both halves show their value, offset with the mmHg unit and
					// trend arrow; without one, both show only the add icon.
					if(hasRecord==1)
					{
						
					TextView tv_low_value=(TextView) recordView.findViewById(R.id.tv_low_value);
					ImageView iv_low_arrow=(ImageView) recordView.findViewById(R.id.iv_low_arrow);
					TextView tv_low_growth=(TextView) recordView.findViewById(R.id.tv_low_growth);
					TextView tv_high_value=(TextView) recordView.findViewById(R.id.tv_high_value);
					ImageView iv_high_arrow=(ImageView) recordView.findViewById(R.id.iv_high_arrow);
					TextView tv_high_growth=(TextView) recordView.findViewById(R.id.tv_high_growth);
					tv_low_value.setText(jsonObject.getString("mama_lbp"));
					// The value is kept as a float so the ruler can be pre-filled with it.
					currentLowValue=Float.valueOf(jsonObject.getString("mama_lbp"));
					tv_high_value.setText(jsonObject.getString("mama_hbp"));
					currentHighValue=Float.valueOf(jsonObject.getString("mama_hbp"));
					tv_low_growth.setText(jsonObject.getString("loffset")+getString(R.string.mmhg));
					tv_high_growth.setText(jsonObject.getString("hoffset")+getString(R.string.mmhg));
					// A trend of -1 shows a down arrow and 1 an up arrow; 0 hides the arrow and
					// replaces the offset with the normal text; any other value leaves the arrow
					// as it was.
					switch (jsonObject.getInt("ltrend"))
					{
					case -1:
						iv_low_arrow.setVisibility(View.VISIBLE);
						iv_low_arrow
								.setImageResource(R.drawable.record_go_down);
						break;
					case 0:
						iv_low_arrow.setVisibility(View.GONE);
						tv_low_growth.setText(getString(R.string.normal));
						break;
					case 1:
						iv_low_arrow.setVisibility(View.VISIBLE);
						iv_low_arrow.setImageResource(R.drawable.record_go_up);
						break;

					default:
						break;
					}
					switch (jsonObject.getInt("htrend"))
					{
					case -1:
						iv_high_arrow.setVisibility(View.VISIBLE);
						iv_high_arrow
								.setImageResource(R.drawable.record_go_down);
						break;
					case 0:
						iv_high_arrow.setVisibility(View.GONE);
						tv_high_growth.setText(getString(R.string.normal));
						break;
					case 1:
						iv_high_arrow.setVisibility(View.VISIBLE);
						iv_high_arrow
								.setImageResource(R.drawable.record_go_up);
						break;

					default:
						break;
					}
					// A saved record may hold only one half; a value of exactly "0" means that
					// half is missing, so its add icon is shown instead of its value block.
					if (jsonObject.getString("mama_lbp")
							.equals("0"))
					{
						iv_low.setVisibility(View.VISIBLE);
						rl_low.setVisibility(View.GONE);
						iv_low.setOnClickListener(rulerListener);
					}
					else
					{
						iv_low.setVisibility(View.GONE);
						rl_low.setVisibility(View.VISIBLE);
						rl_low.setOnClickListener(rulerListener);
					}
					if (jsonObject.getString("mama_hbp").equals(
							"0"))
					{
						iv_high.setVisibility(View.VISIBLE);
						rl_high.setVisibility(View.GONE);
						iv_high.setOnClickListener(rulerListener);
					}
					else
					{
						iv_high.setVisibility(View.GONE);
						rl_high.setVisibility(View.VISIBLE);
						rl_high.setOnClickListener(rulerListener);
					}
					}
					else
					{
						iv_low.setVisibility(View.VISIBLE);
						iv_high.setVisibility(View.VISIBLE);
						rl_low.setVisibility(View.GONE);
						rl_high.setVisibility(View.GONE);
						iv_low.setOnClickListener(rulerListener);
						iv_high.setOnClickListener(rulerListener);
					}
				}
				else
				{
					ImageView iv_single=(ImageView) recordView.findViewById(R.id.iv_single);
					RelativeLayout rl_single=(RelativeLayout) recordView.findViewById(R.id.rl_single);
					// The sta pair gives the single-value range in the same min, max order as the
					// pressure arrays.
					JSONArray jsonArray=new JSONArray(jsonObject.getString("sta"));
					List<Float>list=gson.fromJson(jsonArray.toString(), new TypeToken<List<Float>>(){}.getType());
					minlimit=list.get(0);
					maxlimit=list.get(1);
					tv_description.setText(jsonObject.getString("description"));
					if(hasRecord==1)
					{
						iv_single.setVisibility(View.GONE);
						rl_single.setVisibility(View.VISIBLE);
						// The value block gets its listener only here, so tapping it pre-fills the
						// ruler with currentValue.
						rl_single.setOnClickListener(rulerListener);
						TextView tv_value=(TextView) recordView.findViewById(R.id.tv_value);
						ImageView iv_arrow=(ImageView) recordView.findViewById(R.id.iv_arrow);
						TextView tv_growth=(TextView) recordView.findViewById(R.id.tv_growth);
						String unit="";
						// Each single-value type reads its own field from data and picks kg or cm
						// as the unit; other types leave the value and unit empty.
						switch (recordType)
						{
						case 1:
							tv_value.setText(jsonObject.getString("mama_weight"));
							currentValue=Float.valueOf(jsonObject.getString("mama_weight"));
							unit=getString(R.string.kg);
							break;
						case 4:
							tv_value.setText(jsonObject.getString("baby_weight"));
							currentValue=Float.valueOf(jsonObject.getString("baby_weight"));
							unit=getString(R.string.kg);
							break;
						case 5:
							tv_value.setText(jsonObject.getString("baby_height"));
							currentValue=Float.valueOf(jsonObject.getString("baby_height"));
							unit=getString(R.string.cm);
							break;
						case 6:
							tv_value.setText(jsonObject.getString("baby_hc"));
							currentValue=Float.valueOf(jsonObject.getString("baby_hc"));
							unit=getString(R.string.cm);
							break;
	
						default:
							break;
						}
						// The offset text gets the unit appended; the trend switch below uses the
						// same -1, 0, 1 meaning as the pressure arrows.
						tv_growth.setText(jsonObject.getString("offset")+unit);
						switch (jsonObject.getInt("trend"))
						{
						case -1:
							iv_arrow.setVisibility(View.VISIBLE);
							iv_arrow.setImageResource(R.drawable.record_go_down);
							break;
						case 0:
							iv_arrow.setVisibility(View.GONE);
							tv_growth.setText(getString(R.string.normal));
							break;
						case 1:
							iv_arrow.setVisibility(View.VISIBLE);
							iv_arrow.setImageResource(R.drawable.record_go_up);
							break;
	
						default:
							break;
						}
					}
					else
					{
						// With no record, only the add icon is tapped, and the ruler opens without
						// a current value.
						iv_single.setVisibility(View.VISIBLE);
						rl_single.setVisibility(View.GONE);
						iv_single.setOnClickListener(rulerListener);
					}
				}
	
	
				break;

			default:
				break;
			}
		}
		} catch (Exception e)
		{
			// Any failure in parsing, such as a missing key, a range array with fewer than two
			// entries or a non-numeric value, is logged and reported, and updates already made to
			// the panel remain.
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	/**
	 * 描述：体重、宝宝头围、身高不同的控件显示
	 *
	 */
	private View createSingleLayout()
	{
		// Only the add icon gets rulerListener here; the value block's listener is attached in
		// dealHealthData once a record exists.
		View recordView=LayoutInflater.from(this).inflate(R.layout.record_single_layout, null);
		ImageView iv_single=(ImageView) recordView.findViewById(R.id.iv_single);
		iv_single.setOnClickListener(rulerListener);
		return recordView;
	}
	/**
	 * 描述：低压、高压布局
	 *
	 */
	private View createDoubleLayout()
	{
		View recordView=LayoutInflater.from(this).inflate(R.layout.record_double_layout, null);
		LinearLayout ll_high_value=(LinearLayout) recordView.findViewById(R.id.ll_high_value);
		// The high-pressure block gets a computed left margin so the two blocks spread across the
		// screen width.
		ll_high_value.setLayoutParams(getLayoutParams());
		ImageView iv_low = (ImageView) recordView.findViewById(R.id.iv_low);
		ImageView iv_high = (ImageView) recordView.findViewById(R.id.iv_high);
		iv_low.setOnClickListener(rulerListener);
		iv_high.setOnClickListener(rulerListener);
		return recordView;
		
	}
	
	/**
	 * 描述：动态计算空间比例
	 */
	public LayoutParams getLayoutParams(){
		// Splits the width left after 244dp of content into thirds; for a 1080-pixel screen where
		// dip2px returns 732, the margin is (1080 - 732) / 3 = 116 pixels, using integer division.
		LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int widthPixels = Utils.getScreenMetrics(this).widthPixels;
		int margin = (widthPixels - Utils.dip2px(this, 244)) /3;
		lp.setMargins(margin, 0, 0, 0);
		return lp;
	}

	/**
	 * 
	 * 进入单次图表或者测量界面或者为登录弹出登录界面
	 *
	 */
	private OnClickListener rulerListener = new OnClickListener()
	{

		// Requires a session and, before measuring, the baseline data for the current kind of
		// record. When mother_status is 1, a zero weight sends the user to the base-data screen;
		// otherwise the baby type's own baseline (weight, height or head) must be non-zero.
		@Override
		public void onClick(View v)
		{
			if (uUtils.getSession() == null)
				startLogin();
			else
			{
				if (uUtils.getMother_status() == 1)
				{
					if (uUtils.getWeight() == 0)
					{
						startInputData();
						return;
					}
				}
				else
				{
					if (recordType == 4
							&& uUtils.getBaby_weight() == 0)
					{
						startInputData();
						return;
					}
					else if (recordType == 5
							&& uUtils.getBaby_height() == 0)
					{
						startInputData();
						return;
					}
					else if (recordType == 6
							&& uUtils.getBaby_head() == 0)
					{
						startInputData();
						return;
					}
				}
				
				//以当前的日期
				Intent intent=new Intent(RecordActivity.this, RulerActivity.class);
				intent.putExtra("recordType", recordType);
				intent.putExtra("date", fancyCoverFlowSampleAdapter.getItem(selectedIndex)/1000);
				// The extras depend on which view was tapped. Add icons pass only the range, value
				// blocks also pass the current value for pre-filling, and pressure views pass the
				// other half's value too.
				switch (v.getId())
				{
				
				case R.id.iv_single:
					intent.putExtra("minlimit", minlimit);
					intent.putExtra("maxlimit", maxlimit);
					break;
				case R.id.rl_single:
					//回显当前数值
					intent.putExtra("currentValue", currentValue);
					intent.putExtra("minlimit", minlimit);
					intent.putExtra("maxlimit", maxlimit);
					break;
				case R.id.iv_low:
					intent.putExtra("highvalue", currentHighValue);
					// For pressure, the record type is replaced with 3 for the low half and 2 for
					// the high half, so the ruler edits one half while knowing the other.
					intent.putExtra("recordType", 3);
					intent.putExtra("minlimit", low_pressure_min);
					intent.putExtra("maxlimit", low_pressure_max);
					break;
				case R.id.rl_low:
					intent.putExtra("currentValue", currentLowValue);
					intent.putExtra("highvalue", currentHighValue);
					intent.putExtra("recordType", 3);
					intent.putExtra("minlimit", low_pressure_min);
					intent.putExtra("maxlimit", low_pressure_max);
					Log.i("currentValue", currentLowValue+"::");
					break;
					
				case R.id.iv_high:
					intent.putExtra("lowvalue", currentLowValue);
					intent.putExtra("recordType", 2);
					intent.putExtra("minlimit", high_pressure_min);
					intent.putExtra("maxlimit", high_pressure_max);
					break;
				case R.id.rl_high:
					//回显当前数值
					intent.putExtra("currentValue", currentHighValue);
					intent.putExtra("lowvalue", currentLowValue);
					intent.putExtra("recordType", 2);
					intent.putExtra("minlimit", high_pressure_min);
					intent.putExtra("maxlimit", high_pressure_max);
					Log.i("currentValue", currentHighValue+"::");
					break;
				}

				// Request code 0 makes onActivityResult re-request this day and refresh the chart
				// when the ruler returns.
				startActivityForResult(intent, 0);
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.title_back:
			// Coming from an entry that set INTENT_TYPE to 1, the main screen is opened before
			// this one closes.
			if(intentType==1)
			{
				Intent intent=new Intent(this, MainContentActivity.class );
				startActivity(intent);
			}
		    finish();
			break;
		case R.id.title_opera:
			fancyCoverFlow
					.setSelection(fancyCoverFlowSampleAdapter.getTodayPos());
			break;
		case R.id.iv_last_day:
			// The day arrows step one position and stop at the first and last carousel item; the
			// new selection triggers the same request as a swipe.
			if (fancyCoverFlow.getSelectedItemPosition() != 0)
				fancyCoverFlow.setSelection(fancyCoverFlow
						.getSelectedItemPosition() - 1);
			break;
		case R.id.iv_next_day:
			if (fancyCoverFlow.getSelectedItemPosition() != fancyCoverFlowSampleAdapter
					.getCount() - 1)
				fancyCoverFlow.setSelection(fancyCoverFlow
						.getSelectedItemPosition() + 1);
			break;
		case R.id.analysis_btn:
			// Login from the analysis button uses request code 1, which onActivityResult ignores,
			// so no refresh follows it.
			if (TextUtils.isEmpty(uUtils.getSession()))
			{
				Intent Logintent = new Intent(this, LoginActivity.class);
				Logintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(Logintent, 1);
			} else
			{
				Intent intent = new Intent(this, HealthAnalysisActivity.class);
				intent.putExtra("RECORD_TYPE", recordType);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// startLogin, startInputData and the ruler all use request code 0, so a RESULT_OK or 35
		// from any of them re-requests the selected day and refreshes the chart.
		if (requestCode == 0)
		{
			switch (resultCode)
			{
			case RESULT_OK:
			case 35:
				requestRecordAccordingPos(selectedIndex);
				if (mapFrame != null)
					mapFrame.setMapReflash();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 进入登录界面
	 */
	private void startLogin()
	{
		Intent intent = new Intent(this, LoginActivity.class);
		// REORDER_TO_FRONT brings an existing login screen forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 0);

	}

	/**
	 * 进入基础数据填写界面
	 */
	private void startInputData()
	{
		Intent intent = new Intent(this, MotherBaseDataActivity.class);
		// Passes the user's mother status so the base-data screen can show the matching fields,
		// and returns with request code 0.
		intent.putExtra("MOTHER_STATUS", Integer.valueOf(uUtils.getMother_status()));
		intent.putExtra("ENTERTYPE",
				2);
		startActivityForResult(intent, 0);

	}

}
