/*
 * Shows a list of reading articles for the user's pregnancy or parenting stage, in one of two
 * modes picked by the "type" extra: daily recommendations (type 1) or a week-by-week list.
 * onCreate reads the extras, builds the views and listeners, then initData posts either
 * getTodayReadList or getWeekReadList through the shared HttpInteractive, each call setting its
 * own result listener just before posting. In daily mode showData merges each page into readBeans
 * and moves firstFlag and lastFlag, which the next pull-down or pull-up request sends as show_day.
 * A "hot" post banner appears at the bottom unless the user already dismissed it today, tracked by
 * date in SharedPreferences.
 */
package com.ixtenia.android.home.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.datepicker.StatusTimePicker;
import com.ixtenia.android.datepicker.StatusTimePicker.OnDailogListener;
import com.ixtenia.android.home.adapter.ReadListAdapter;
import com.ixtenia.android.home.bean.HotReadBean;
import com.ixtenia.android.home.bean.ReadBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.SpeakCommunicationDetailActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Handles the back, title, banner-dismiss and banner clicks itself in onClick; list item clicks
 * and pull refreshes use anonymous listeners.
 */
public class HomeReadActivity extends BaseActivity implements OnClickListener {

	private TextView title_desc;
	private ImageView title_back;

	private RelativeLayout rl_bottom;
	private ImageView iv_gone;
	private RelativeLayout rl_hot;
	private ImageView iv_hot_icon;
	private TextView tv_hot_title;
	private TextView tv_hot_content;

	//类型：1 为每日阅读推荐，其他为按周阅读
	private int type;
	//年龄段标签
	private int currentNum;
	//年龄段下具体天数标签
	private int currentDay;
	private PullToRefreshListView listview_read;
	private List<ReadBean> readBeans = new ArrayList<ReadBean>();
	private ReadListAdapter adapter;
	private Context context;
	private HttpInteractive httpInstance;
	private Gson gson;
	private ListView mListView;
	/**
	 * Show-day values sent when pulling down (firstFlag) or up (lastFlag); they start at
	 * currentNum - 2 and currentNum + 1, then showData resets them to one day before the first and
	 * one after the last loaded item, e.g. items spanning days 10 to 16 give 9 and 17.
	 */
	private int firstFlag;
	private int lastFlag;

	/**
	 * Result code that finish always reports to the caller.
	 */
	public static final int REFRESH_FRONT_PAGE = 2;
	/**
	 * Code 1 selects the due date and 7-day weeks, any other value the baby birthday and 30-day
	 * months; the picker in initSelectData can overwrite it.
	 */
	private int mother_status;
	private CustomeredProgressDialog pdialog;
	/**
	 * Today's date as yyyy-MM-dd, fixed at creation, compared with the stored banner-dismiss date.
	 */
	private String currentDate;
	/**
	 * Stays -1 until a hot post is shown, and rl_hot clicks are ignored while it is -1.
	 */
	private int communityId = -1;

	private boolean bottomVisible = false;
	private RelativeLayout rl_content;
	private RelativeLayout rl_no_content;
	UserInfoUtils uUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_read);
		uUtils = UserInfoUtils.get(this);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_white);
		initVaribale();
		initView();
		initListener();
		// Created before initData so every request callback can dismiss it; the callbacks still
		// null-check it.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(),this, true);
		initData();
	}

	
	@SuppressLint("SimpleDateFormat") 
	private void initVaribale() {
		// This base context is used for the adapter, the preferences and the list item intents.
		context = getBaseContext();
		// Each extra defaults to 1 when the caller does not pass it, so a bare intent opens daily
		// mode.
		type = getIntent().getIntExtra("type", 1);
		currentNum = getIntent().getIntExtra("currentNum", 1);
		currentDay = getIntent().getIntExtra("currentDay", 1);
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);

		adapter = new ReadListAdapter(context);
		mother_status = uUtils.getMother_status();
		firstFlag = currentNum - 2;
		lastFlag = currentNum + 1;
		// 获取当前日期（大写M为月，小写m为分）
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		currentDate = sdf.format(new Date());
		// Total days passed to the adapter, e.g. mother_status 1, currentNum 20, currentDay 3
		// gives 20 * 7 + 3 = 143; with another status, currentNum 5 and currentDay 3 give 5 * 30 +
		// 3 = 153.
		if (type == 1) {
			//计算总天数（孕期按周，育儿按30天的月）
			int enterDay = (currentNum * (mother_status == 1 ? 7 : 30)) + currentDay;
			adapter.setEnterDay(enterDay);
		}
	}

	/**
	 * 设置头条阅读状态
	 * @param flag 关闭头条时的日期
	 * @return 是否保存成功
	 */
	private boolean setHotReadFlag(String flag) {
		// Stores the dismiss date; commit writes synchronously and returns its success, which
		// onClick ignores.
		SharedPreferences preference = context.getSharedPreferences(
				"hot_read_status", Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		editor.putString("hotFlag", flag);
		return editor.commit();
	}
	
	/**
	 * 读取头条阅读状态
	 * @return 关闭头条时的日期，未设置时为 null
	 */
	private String getHotReadFlag(Context context) {
		SharedPreferences preference = context.getSharedPreferences(
				"hot_read_status", Context.MODE_PRIVATE);
		// Null means the banner was never dismissed, so showData treats it as visible.
		return preference.getString("hotFlag", null);
	}

	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		// The drop-down icon marks the title as the picker trigger; setBounds is needed because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		if(type==1){
			Drawable nav_up=getResources().getDrawable(R.drawable.drop_down_icon);
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
			title_desc.setCompoundDrawables(null, null, nav_up, null);
		}
		

		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		iv_gone = (ImageView) findViewById(R.id.iv_gone);
		rl_hot = (RelativeLayout) findViewById(R.id.rl_hot);
		iv_hot_icon = (ImageView) findViewById(R.id.iv_hot_icon);
		tv_hot_title = (TextView) findViewById(R.id.tv_hot_title);
		tv_hot_content = (TextView) findViewById(R.id.tv_hot_content);
		if (type == 1) {
			title_desc.setText(R.string.home_read_recommend);
		} else {
			title_desc.setText(R.string.home_read_about_baby);
			rl_bottom.setVisibility(View.GONE);
		}

		listview_read = (PullToRefreshListView) findViewById(R.id.listview_read);
		// Only daily mode can page in both directions; the weekly list loads once and cannot be
		// pulled.
		if (type == 1) {
			listview_read.setMode(Mode.BOTH);
		} else {
			listview_read.setMode(Mode.DISABLED);
		}
		// The (false, true) arguments target only the pull-up loading layout for the custom arrow.
		listview_read.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));
		mListView=listview_read.getRefreshableView();
		mListView.setAdapter(adapter);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_no_content = (RelativeLayout) findViewById(R.id.rl_no_content);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		if(type==1){
			title_desc.setOnClickListener(this);
		}
		
		iv_gone.setOnClickListener(this);
		rl_hot.setOnClickListener(this);
		listview_read.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The refreshable list counts its header row as position 0, hence position - 1 as
				// the adapter index; the whole list is passed so the detail screen can page from
				// that index.
				List<ReadBean> allDate = adapter.getAllData();
				Intent intent = new Intent(context,
						HomeReadDetailActivity.class);
				intent.putExtra("enterType", type);
				intent.putExtra("currentPosition", position - 1);
				intent.putExtra("alldata", (Serializable) allDate);
				startActivity(intent);
			}
		});

		if (type == 1) {
			listview_read.setOnRefreshListener(new OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-down asks for days before firstFlag with action 1, pull-up asks for
					// days after lastFlag with action 2; pNum 0 is not sent for type 2.
					if (listview_read.isHeaderShown()) {
						getTodayReadList(0, 1, 2, firstFlag, false);
					} else {
						getTodayReadList(0, 2, 2, lastFlag, false);
					}
				}
			});
		}
	}

	private void initData() {
		if (type == 1) {
			// First load asks by age number currentNum; currentDay is passed but a first load does
			// not send show_day.
			getTodayReadList(currentNum, 0, 0, currentDay, true);
		} else {
			getWeekReadList(true);
		}
	}

	private void getTodayReadList(int pNum, final int pAction, final int pType,
			final int pShowDay, final boolean isFirst) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("filter_status", mother_status);
		//未登录情况下才传入object_date和mother_status
		if (uUtils.getSession() == null) {
			if (mother_status == 1) {
				params.put("object_date", uUtils.getDue_date() / 1000);
			} else {
				params.put("object_date", uUtils.getBaby_Birthday() / 1000);
			}
			params.put("mother_status", mother_status);
		}
		// Three request shapes: a first load sends num with type 1, pType 1 sends type and num,
		// pType 2 sends type, action and show_day; e.g. a pull-up with lastFlag 17 sends type 2,
		// action 2, show_day 17.
		if (!isFirst) {
			if (pType == 1) {
				params.put("type", pType);
				params.put("num", pNum);
			} else if (pType == 2) {
				params.put("type", pType);
				params.put("action", pAction);
				params.put("show_day", pShowDay);
			}
		} else {
			params.put("num", pNum);
			params.put("type", 1);
		}
		// Every outcome dismisses the dialog and ends the refresh animation so the list is not
		// left spinning; fresh data and cached data on a network error both go through showData.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
				if (data != null) {
					showData(data, pAction, isFirst);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String cachedata) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
				if (cachedata != null) {
					showData(cachedata, pAction, isFirst);
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();

			}
		});
		httpInstance.post("/v4/article/readday", params);

	}

	/**
	 * Loads the weekly list in one request; the response shares the code/list JSON layout with the
	 * daily one but is applied directly instead of through showData.
	 */
	private void getWeekReadList(final boolean isFirst) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("mother_status", uUtils.getMother_status());
		//未登录情况下才传入object_date
		if (uUtils.getSession() == null) {
			if (uUtils.getMother_status() == 1) {
				params.put("object_date", uUtils.getDue_date() / 1000);
			} else {
				params.put("object_date", uUtils.getBaby_Birthday() / 1000);
			}
		}
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
				if (data != null) {
					// Saving is switched on only when data arrives, and off when the success
					// callback carries none.
					httpInstance.setSaveAble(true);
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							List<ReadBean> beans = gson.fromJson(info,
									new TypeToken<List<ReadBean>>() {
									}.getType());
							// An empty list swaps in the no-content view only on the first load.
							if (isFirst) {
								if (beans.size() < 1) {
									rl_content.setVisibility(View.GONE);
									rl_no_content.setVisibility(View.VISIBLE);
								}
							}
							adapter.setData(beans);
							adapter.notifyDataSetChanged();
							// Status 1 jumps 12 rows past currentNum, e.g. currentNum 5 selects
							// row 17; otherwise row currentNum.
							if (mother_status == 1) {
								mListView.setSelection((currentNum + 12));
							} else {
								mListView.setSelection(currentNum);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}

				} else {
					httpInstance.setSaveAble(false);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String cachedata) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
				if (cachedata != null) {
					try {
						JSONTokener token = new JSONTokener(cachedata);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							String info = object.getString("list");
							List<ReadBean> beans = gson.fromJson(info,
									new TypeToken<List<ReadBean>>() {
									}.getType());
							adapter.setData(beans);
							adapter.notifyDataSetChanged();
							// The cached path always selects row currentNum regardless of
							// mother_status.
							mListView.setSelection(currentNum);
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if(pdialog!=null)pdialog.dismiss();
				listview_read.onRefreshComplete();

			}
		});
		httpInstance.post("/v4/banner/indexbanner", params);
	}

	/**
	 * srcollType 1 prepends the page, 2 or anything else appends it, so the list stays ordered by
	 * day.
	 */
	private void showData(String data, final int srcollType,
			final boolean isFirst) {
		try {
			JSONTokener token = new JSONTokener(data);
			JSONObject object = (JSONObject) token.nextValue();
			int returnCode = object.getInt("code");
			if (returnCode == 0) {
				String info = object.getString("list");
				List<ReadBean> beans = gson.fromJson(info,
						new TypeToken<List<ReadBean>>() {
						}.getType());
				// An empty page keeps the current list; only a first load switches to the
				// no-content view.
				if (beans != null && beans.size() > 0) {
					rl_content.setVisibility(View.VISIBLE);
					rl_no_content.setVisibility(View.GONE);
					//热门人气帖
					String hotInfo = object.getString("hot");
					if (type == 1) {
						if (hotInfo != null && !"".equals(hotInfo)) {
							HotReadBean hotReadBean = gson.fromJson(hotInfo,
									HotReadBean.class);
							String hotReadFlag = getHotReadFlag(getBaseContext());
							// A dismiss date equal to today hides the banner; a date from an
							// earlier day shows it again.
							if (hotReadFlag != null && currentDate.equals(hotReadFlag)) {
								bottomVisible = false;
							} else {
								bottomVisible = true;
							}
							if (hotReadBean != null && bottomVisible) {
								rl_bottom.setVisibility(View.VISIBLE);
								Animation anim = AnimationUtils.loadAnimation(this, R.anim.hotspot_anim);
								rl_bottom.startAnimation(anim);
								tv_hot_title.setText(hotReadBean.getTitle());
								tv_hot_content.setText(hotReadBean.getContent());
								// Kept so a click on rl_hot can open this post.
								communityId = hotReadBean.getId();
							} else {
								rl_bottom.setVisibility(View.GONE);
							}
						} else {
							rl_bottom.setVisibility(View.GONE);
						}
					}
					// E.g. days 10 to 16 loaded and a pull-down returning 3 to 9 are prepended to
					// give 3 to 16, after which firstFlag becomes 2.
					if (srcollType == 2) {
						readBeans.addAll(beans);
					} else if (srcollType == 1) {
						readBeans.addAll(0, beans);
					} else {
						readBeans.addAll(beans);
					}
					adapter.setData(readBeans);
					adapter.notifyDataSetChanged();
					// Only the first load jumps to the adapter's location position; later pages
					// keep the scroll.
					if (isFirst) {
						int diPosition = adapter.getLocationPosition();
						mListView.setSelection(diPosition);
					}

					// readBeans cannot be empty here because beans was non-empty and was just
					// added.
					ReadBean firstBean = readBeans.get(0);
					ReadBean lastBena = readBeans.get(readBeans.size() - 1);
					firstFlag = firstBean.getShow_day() - 1;
					lastFlag = lastBena.getShow_day() + 1;
				} else {
					if (isFirst) {
						rl_content.setVisibility(View.GONE);
						rl_no_content.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_desc:
			initSelectData();
			break;
		// Stores today's date so showData keeps the banner hidden until the date differs.
		case R.id.iv_gone:
			rl_bottom.setVisibility(View.GONE);
			setHotReadFlag(currentDate);
			break;
		case R.id.rl_hot:
			if (communityId != -1) {
				Intent intent = new Intent(this,SpeakCommunicationDetailActivity.class);
				intent.putExtra("intent_type", 1);
				intent.putExtra("communityId",communityId);
				intent.putExtra("communityName", "帖子详情");
				startActivity(intent);
			}
			break;
		}

	}
	
	private void initSelectData() {
		final StatusTimePicker picker = new StatusTimePicker(this, StatusTimePicker.DateType.TYPE);
		picker.setOnDailogListener(new OnDailogListener() {

			@Override
			public void OnDailogListen(int code, View view) {
				switch (code) {
				case 1:
					// Code 1 replaces the status and reloads from scratch: the list is cleared,
					// and isFirst true makes the request send num with type 1 even though pType is
					// 1.
					mother_status = picker.getType();// 类型
					int num = picker.getData();// 年龄
					readBeans.clear();
					getTodayReadList(num, 0, 1, 0, true);
					// Resets the location position that showData reads on a first load.
					adapter.setLocationPosition(0);
					break;

				default:
					break;
				}

			}
		});
		picker.show();
	}

	@Override
	public void finish() {
		// Every close through finish, including the back button in the title, returns this code.
		setResult(REFRESH_FRONT_PAGE);
		super.finish();
	}

}
