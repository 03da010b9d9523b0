/*
 * Shows the replies of one consultation in a pull-to-refresh list, fetched ten at a time from
 * /v1/consultation/replyList or, when offline, rebuilt from a cached first page. initViews wires
 * the list and starts the first request, requestConsultsList chooses network or cache,
 * consultsListHandler receives the response, and dealDataString parses it and either builds a
 * fresh adapter or appends to the current one. currentPage and no_data are shared across these
 * steps: pulling down resets to page 1, pulling up advances a page, and every failed or rejected
 * response steps the page back. The message button opens login when there is no session, otherwise
 * the start-consultation page.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.CacheInfo;
import com.ixtenia.android.beans.ExpertsConsultBean;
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

public class ExpertsOtherConsultActivity extends BaseActivity implements
		OnClickListener {
	ImageView titleBack;
	TextView titleDes;
	TextView titleOpe;
	TextView top_status;
	ListView consultContainedList;
	UserInfoUtils uUtils;
	/**
	 * Comes from the "id" extra, defaulting to 0; it is both the consult_id request parameter and
	 * the cache tag.
	 */
	int consultId;
	String expertName;
	int passedUid;
	int isResolved;
	String uid;
	int expert_id;
	String expert_name;
	/**
	 * Page of the most recent request, starting at 1; page 1 replaces the adapter, and any higher
	 * page appends to it.
	 */
	int currentPage = 1;
	/**
	 * Set once a page returns fewer than PAGE_SIZE rows; while true, pull-up only shows a toast.
	 */
	boolean no_data = false;
	final int PAGE_SIZE = 10;
	PullToRefreshListView consultList;
	ArrayList<ExpertsConsultBean> consultTotalList;

	HttpInteractive httpInstance;
	DatabaseUtils dbUtils;
	RequestParams requestConsultsParams;
	ProgressDialog progressDialog;

	RelativeLayout send_consult_layout;
	RelativeLayout rl_bottom;
	Button btn_message;
	ExpertsConsultAdapter consultsAdapter;

	String baby_status;

	/**
	 * Holds the running screen from onCreate until finish clears it.
	 */
	public static ExpertsOtherConsultActivity INSTANCE = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_consult_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		// initVariables must run first, because initViews reads the extras it stores and
		// immediately sends a request that uses consultId and uid.
		initVariables();
		initViews();

		INSTANCE = this;

	}

	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<ExpertsConsultBean>();
		dbUtils = DatabaseUtils.getInstance(this);
		consultId = getIntent().getIntExtra("id", 0);
		expertName = getIntent().getStringExtra("expert_name");
		isResolved = getIntent().getIntExtra("is_resolve", 0);
		passedUid = getIntent().getIntExtra("passed_uid", 0);
		baby_status = getIntent().getStringExtra("baby_status");

		expert_id = getIntent().getIntExtra("expert_id", 0);
		// Read from the same "expert_name" key as expertName, so the two fields hold the same
		// value; this one is passed on by the message button.
		expert_name = getIntent().getStringExtra("expert_name");
	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);

		titleDes = (TextView) findViewById(R.id.title_desc);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// A display exactly 480 pixels wide shows the bare name; any other width adds the prefix.
		if (width == 480) {
			titleDes.setText(expertName);
		} else {
			titleDes.setText("咨询专家" + expertName);
		}
		titleOpe = (TextView) findViewById(R.id.title_opera);
		titleOpe.setVisibility(View.VISIBLE);
		top_status = (TextView) findViewById(R.id.top_status);
		top_status.setText(baby_status);

		// The resolved label appears only when the consultation is resolved and the current uid
		// equals passedUid as text, for example uid "42" with passedUid 42.
		if (isResolved == 1 && TextUtils.equals(uid, passedUid + "")) {
			titleOpe.setText(getString(R.string.is_resolved));
			titleOpe.setTextColor(Color.BLACK);
		}
		send_consult_layout = (RelativeLayout) findViewById(R.id.send_consult_layout);
		// The composing area is hidden and the bottom bar with the message button is shown in its
		// place.
		send_consult_layout.setVisibility(View.GONE);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		rl_bottom.setVisibility(View.VISIBLE);
		btn_message = (Button) findViewById(R.id.btn_message);
		btn_message.setOnClickListener(this);

		consultList = (PullToRefreshListView) findViewById(R.id.consult_list);
		// Flips the list's current setting instead of setting a fixed value.
		consultList.setScrollingWhileRefreshingEnabled(!consultList
				.isScrollingWhileRefreshingEnabled());
		consultList.setMode(Mode.BOTH);
		consultList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Offline pulls make no request; the refresh indicator is closed after 500 ms so
				// it does not keep spinning.
				if (!MedicalApplication.NETWORKCONTECTION) {
					Toast.makeText(ExpertsOtherConsultActivity.this,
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

				// Pull-down starts over from page 1 and clears no_data. Pull-up raises the page
				// before requesting it, and the handler lowers it again if the request fails.
				if (consultList.isHeaderShown()) {
					currentPage = 1;
					no_data = false;
					requestConsultsList();
				} else {
					if (no_data) {
						Toast.makeText(ExpertsOtherConsultActivity.this,
								getString(R.string.no_data), Toast.LENGTH_SHORT)
								.show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								consultList.onRefreshComplete();
							}
						}, 500);
					} else {
						currentPage++;
						requestConsultsList();
					}
				}
			}
		});
		consultContainedList = consultList.getRefreshableView();
		consultContainedList.setSelector(android.R.color.transparent);
		// The list has no adapter until dealDataString builds one from the first page.
		consultContainedList.setAdapter(null);
		currentPage = 1;
		requestConsultsList();
	}

	/**
	 * Offline, the page is rebuilt from the cached first-page response. currentPage is forced back
	 * to 1 so dealDataString replaces the adapter instead of appending, and a later pull-up
	 * continues from page 2. The lookup uses uid, the URL and consultId.
	 */
	private void requestConsultsList() {
		if (!MedicalApplication.NETWORKCONTECTION) {
			try {
				CacheInfo info = dbUtils.getDataByUrl(uid,
						"/v1/consultation/replyList", String.valueOf(consultId));
				// Any exception from the lookup or from reading the cached row is logged, and the
				// list stays as it was.
				String contentStr = info.getContent_string();
				currentPage = 1;
				dealDataString(contentStr);
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		} else {
			requestConsultsParams = httpInstance.getRequestParams();
			requestConsultsParams.put("__session", uUtils.getSession());
			requestConsultsParams.put("page", currentPage);
			requestConsultsParams.put("size", PAGE_SIZE);
			requestConsultsParams.put("consult_id", consultId);
			// The progress dialog is created only for page 1, and the handler dismisses it only
			// under the same condition.
			if (currentPage == 1) {
				progressDialog = CustomeredProgressDialog.createDialog(
						new Handler(), this, true);
			}
			httpInstance.post("/v1/consultation/replyList",
					requestConsultsParams, consultsListHandler);
		}
	}

	/**
	 * HttpJsonParser.parse yields a String only for a usable body. Any other result, or a
	 * transport failure, rolls currentPage back so that the same page is retried.
	 */
	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responceResults) {
			if (currentPage == 1) {
				progressDialog.dismiss();
			}
			Object data = HttpJsonParser.parse(statusCode, responceResults,
					ExpertsOtherConsultActivity.this);
			consultList.onRefreshComplete();
			if (data != null && data instanceof String) {
				dealDataString((String) data);
			} else if (currentPage > 1) {
				// For example, a failed request for page 3 leaves currentPage at 2, so the next
				// pull-up asks for page 3 again.
				currentPage--;
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (currentPage == 1) {
				progressDialog.dismiss();
			}
			if (currentPage > 1) {
				currentPage--;
			}
			consultList.onRefreshComplete();
		}
	};

	/**
	 * A response code of 0 means success. The "list" array is deserialised with Gson, and the raw
	 * text is cached only for page 1. An empty list leaves the current adapter untouched.
	 */
	private void dealDataString(String data) {
		try {
			JSONTokener token = new JSONTokener(data);
			JSONObject object = (JSONObject) token.nextValue();
			int code = object.getInt("code");
			switch (code) {
			case 0:
				Gson gson = new Gson();
				List<ExpertsConsultBean> templist = gson
						.fromJson(
								object.getString("list"),
								new TypeToken<List<ExpertsConsultBean>>() {
								}.getType());
				if (templist != null && templist.size() > 0) {
					if (currentPage == 1) {
						cacheToDB(data);
						consultsAdapter = new ExpertsConsultAdapter(this,
								templist);
						// Images are shown only to the asker of a resolved consultation, using the
						// same uid test as the title label.
						if (isResolved == 1
								&& TextUtils.equals(uid, passedUid + "")) {
							consultsAdapter.setNeedHideImg(false);
						} else {
							consultsAdapter.setNeedHideImg(true);
						}
						consultContainedList.setAdapter(consultsAdapter);
					} else {
						consultsAdapter.addList(templist);
					}
				}
				// A short page, for example 7 rows when PAGE_SIZE is 10, marks the end of the
				// thread.
				if (templist.size() < PAGE_SIZE)
					no_data = true;
				else
					no_data = false;
				break;
			default:
				// A non-zero code is treated like a failure and undoes the page increment.
				if (currentPage > 1) {
					currentPage--;
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
			Log.e("ExpertsConsultActivity", e.getMessage());
		}
	}

	/**
	 * Stores the raw first-page response keyed by user id, URL and consultId as tag. These are the
	 * same keys requestConsultsList uses when reading the cache offline.
	 */
	private void cacheToDB(String data) {
		CacheInfo info = new CacheInfo();
		String session = uUtils.getSession();
		String userid = uUtils.getUid();
		info.setUser_id(userid);
		info.setSession(session);
		info.setUrl("/v1/consultation/replyList");
		info.setTag(String.valueOf(consultId));
		info.setContent_string(data);
		try {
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
		case R.id.btn_message:
			Log.e("SPF", "I want to consult!!！");
			String session = uUtils.getSession();
			// Without a session the user is sent to login (request code 200); otherwise the
			// expert's id and name are forwarded to the start page.
			if (TextUtils.isEmpty(session)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(loginIntent, 200);
			} else {
				Intent intentMsg = new Intent(this,
						ExpertConsultStartPage.class);
				intentMsg.putExtra("expert_id", expert_id);
				intentMsg.putExtra("expert_name", expert_name);
				startActivity(intentMsg);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void finish() {
		// Clears the static reference before the screen closes.
		INSTANCE = null;
		super.finish();
	}
}
