/*
 * Shows a paged, pull-to-refresh list of consultations for one expert and a button that leads to
 * posting a new one, or to login when there is no session. requestConsultsList either posts a page
 * request or, offline, replays the cached first page. The response handler passes the JSON to
 * dealDataString, which replaces the adapter for page 1 (and caches it) or appends later pages.
 * currentPage and no_data are shared by the refresh listener, the response handler and the parser,
 * and together they keep paging consistent across failures and short pages.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.AngelConsultBean;
import com.ixtenia.android.beans.CacheInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AngelOthersConsultsActivity extends BaseActivity implements
		OnClickListener {
	ImageView titleBack;
	TextView titleDes, titleNext;
	PullToRefreshListView consultList;

	ListView consultContainedList;
	AngelOthersConsultsAdapter consultsAdapter;
	ArrayList<AngelConsultBean> consultTotalList;
	RequestParams requestConsultsParams;
	HttpInteractive httpInstance;
	ProgressDialog progressDialog;

	/**
	 * One-based page number: page 1 replaces the list, higher pages append to it.
	 */
	int currentPage = 1;
	String uid;
	DatabaseUtils dbUtils;
	final int PAGE_SIZE = 10;
	/**
	 * Set when a page returned fewer than PAGE_SIZE items; while true, pulling up only shows
	 * no_data.
	 */
	boolean no_data = false;
	int expertId;
	UserInfoUtils uUtils;
	LinearLayout leave_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.angel_others_consults);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		initVariables();
		initViews();

	}

	@Override
	protected void onResume() {
		// 每次回到页面时重新请求第一页数据
		currentPage = 1;
		// Each return to the screen, e.g. after posting from AngelConsultActivity, reloads page 1.
		requestConsultsList();
		super.onResume();
	}

	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<AngelConsultBean>();
		dbUtils = DatabaseUtils.getInstance(this);
		Intent intent = getIntent();
		expertId = intent.getIntExtra("id", 0);

	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		leave_msg = (LinearLayout) findViewById(R.id.leave_msg);
		leave_msg.setOnClickListener(this);
		titleDes.setText(R.string.others_consults);

		consultList = (PullToRefreshListView) findViewById(R.id.otherConsultsList);

		// Flips scrolling-while-refreshing from whatever the view's current setting is.
		consultList.setScrollingWhileRefreshingEnabled(!consultList
				.isScrollingWhileRefreshingEnabled());
		// BOTH enables the pull-down header, which reloads page 1, and the pull-up footer, which
		// loads the next page.
		consultList.setMode(Mode.BOTH);
		consultList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Offline, no request is made; the refresh indicator is closed after 500
						// ms.
						if (!MedicalApplication.NETWORKCONTECTION) {
							Toast.makeText(
									AngelOthersConsultsActivity.this,
									getString(R.string.network_disconnection),
									Toast.LENGTH_SHORT).show();
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									consultList.onRefreshComplete();
								}
							}, 500);
							return;
						}
						// The header being shown marks a pull-down, which resets to page 1 and
						// clears no_data so paging can resume.
						if (consultList.isHeaderShown()) {
							currentPage = 1;
							no_data = false;
							requestConsultsList();
						} else {
							if (no_data) {
								Toast.makeText(
										AngelOthersConsultsActivity.this,
										getString(R.string.no_data),
										Toast.LENGTH_SHORT).show();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										consultList.onRefreshComplete();
									}
								}, 500);
								return;
							}
							// The page number goes up before the request, and onFailure lowers it
							// again.
							currentPage++;
							requestConsultsList();
						}
					}
				});
		consultContainedList = consultList.getRefreshableView();
		// The list stays without an adapter until a non-empty page 1 arrives.
		consultContainedList.setAdapter(null);
		currentPage = 1;
		// Dismissed by the response handler only when the answered request was for page 1.
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				AngelOthersConsultsActivity.this, true);
		requestConsultsList();
	}

	private void requestConsultsList() {
		// Offline, the cache saved under this user, URL and angel's tag is always rendered as
		// page 1. If nothing was cached, the list stays as it is.
		if (!MedicalApplication.NETWORKCONTECTION) {
			try {
				CacheInfo cacheInfo = dbUtils.getDataByUrl(uid,
						"/v1/consultation/angelconlist", "angel_consults" + expertId);
				if (cacheInfo != null) {
					String str = cacheInfo.getContent_string();
					currentPage = 1;
					dealDataString(str);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		} else {
			// Posts the session, currentPage, a size of 10 and experts_id.
			requestConsultsParams = httpInstance.getRequestParams();
			requestConsultsParams.put("__session", uUtils.getSession());
			requestConsultsParams.put("page", currentPage);
			requestConsultsParams.put("size", PAGE_SIZE);
			requestConsultsParams.put("experts_id", expertId);
			httpInstance.post("/v1/consultation/angelconlist", requestConsultsParams,
					consultsListHandler);
		}
	}

	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responceResults) {
			// Only page-1 loads close the progress dialog; later pages rely on the pull indicator
			// alone.
			if (currentPage == 1)
				progressDialog.dismiss();
			final Object parse = HttpJsonParser.parse(statusCode,
					responceResults, AngelOthersConsultsActivity.this);
			consultList.onRefreshComplete();
			// The parser's result is used only when it is a String.
			if (parse != null) {
				boolean isValidStr = (parse instanceof String);
				if (isValidStr) {
					dealDataString((String) parse);
				}
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// A failed later page steps the counter back, e.g. a failed page 3 returns it to 2 so
			// the next pull-up asks for 3 again.
			if (currentPage == 1)
				progressDialog.dismiss();
			else
				currentPage--;
			consultList.onRefreshComplete();
		}
	};

	private void dealDataString(String str) {

		try {
			JSONTokener tokener = new JSONTokener(str);
			JSONObject object = (JSONObject) tokener.nextValue();

			// Only code 0 is handled; other codes leave the list as it is.
			int code = object.getInt("code");
			switch (code) {
			case 0:
				Gson gson = new Gson();
				List<AngelConsultBean> templist = gson.fromJson(object
						.getString("list"),
						new TypeToken<List<AngelConsultBean>>() {
						}.getType());

				// An empty page changes neither the adapter nor the cache.
				if (templist != null && templist.size() > 0) {
					// Page 1 is cached raw and gets a fresh adapter; later pages are added to the
					// existing adapter.
					if (currentPage == 1) {
						cacheToDB(str);
						consultsAdapter = new AngelOthersConsultsAdapter(this,
								templist);
						consultContainedList.setAdapter(consultsAdapter);
					} else {
						consultsAdapter.addList(templist);
					}
				}
				// A full page of 10 keeps paging open; for 7 items no_data becomes true, and an
				// empty page sets it too.
				if (templist.size() < PAGE_SIZE) {
					no_data = true;
				} else {
					no_data = false;
				}
				break;
			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
			Log.e("AngelOthersConsultsActivity", e.getMessage());
		}
	}

	/**
	 * Stores the raw page-1 response under the same user id, URL and "angel_consults" tag with the
	 * angel's id that the offline branch of requestConsultsList reads.
	 */
	private void cacheToDB(String str) {
		CacheInfo info = new CacheInfo();
		String session = uUtils.getSession();
		String userid = uUtils.getUid();

		info.setUser_id(userid);
		info.setSession(session);
		info.setUrl("/v1/consultation/angelconlist");
		info.setContent_string(str);
		info.setTag("angel_consults" + expertId);
		try {
			// Saving is skipped if dbUtils is null, and a DbException is only logged.
			if (dbUtils != null) {
				dbUtils.saveDataByUrl(info);
			}
		} catch (DbException e) {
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
		case R.id.leave_msg:
			String session = uUtils.getSession();
			// With no session, the login screen is opened with REORDER_TO_FRONT, so an existing
			// login instance is brought forward; otherwise the posting screen opens for this
			// expert's id.
			if (TextUtils.isEmpty(session)) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 1);
			}else{
				Intent intent = new Intent(this, AngelConsultActivity.class);
				intent.putExtra("id", expertId);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

}
