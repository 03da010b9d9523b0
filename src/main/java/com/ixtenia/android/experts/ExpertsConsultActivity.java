/*
 * Shows the replies to one consultation, whose id comes from the intent's "id" extra, in a
 * pull-to-refresh list loaded page by page from /v1/consultation/replyList with 10 entries per
 * page. Online requests go through consultsListHandler into dealDataString. With no network, only
 * the first load reads the raw first-page body cached in DatabaseUtils. A non-empty first page
 * replaces the adapter and is cached; later pages are appended. A page shorter than PAGE_SIZE sets
 * no_data, which stops further pull-up requests until a pull-down resets it.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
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
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpertsConsultActivity extends BaseActivity implements
		View.OnClickListener {
	ImageView titleBack;
	TextView titleDes, titleOpe;
	ProgressDialog progressDialog;
	HttpInteractive httpInstance;
	UserInfoUtils uUtils;
	DatabaseUtils dbUtils;

	LinearLayout leave_msg;

	ImageView insertImg;
	EditText inputBox;
	TextView sendBtn;

	PullToRefreshListView consultList;
	ListView consultContainedList;
	ExpertsConsultAdapter consultsAdapter;

	// 数据
	RequestParams requestConsultsParams;
	/**
	 * The page to request next: pull-up raises it before requesting, and a failed later page
	 * lowers it again.
	 */
	int currentPage = 1;
	String uid;
	ArrayList<ExpertsConsultBean> consultTotalList;
	// 分页显示数据
	boolean no_data = false;
	/**
	 * Sent as "size" and also used as the threshold for no_data.
	 */
	final int PAGE_SIZE = 10;
	// 数据
	int consultId;
	String expertName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_consult_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		initVariables();
		initViews();
	}

	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<ExpertsConsultBean>();
		dbUtils = DatabaseUtils.getInstance(this);
		consultId = getIntent().getIntExtra("id", 0);
		expertName = getIntent().getStringExtra("expert_name"); // 获取专家名字
	}

	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText("咨询专家" + expertName);
		titleOpe = (TextView) findViewById(R.id.title_opera);
		insertImg = (ImageView) findViewById(R.id.insert_img);
		inputBox = (EditText) findViewById(R.id.content_inputer);
		sendBtn = (TextView) findViewById(R.id.send);
		consultList = (PullToRefreshListView) findViewById(R.id.consult_list);
		// Flips whatever setting the list already has, so the resulting behaviour depends on its
		// initial value.
		consultList
				.setScrollingWhileRefreshingEnabled(!consultList
						.isScrollingWhileRefreshingEnabled());// 刷新的过程中是否可以让listview滑动
		consultList.setMode(Mode.BOTH);

		consultList
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// While offline, a pull only shows the toast and closes the indicator 500
						// ms later; it never reads the cache.
						if (MedicalApplication.NETWORKCONTECTION == false) { // 没网提示
							Toast.makeText(
									ExpertsConsultActivity.this,
									ExpertsConsultActivity.this
											.getString(R.string.network_disconnection),
									Toast.LENGTH_SHORT).show();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									consultList.onRefreshComplete();
								}
							}, 500);
						} else {
							if (consultList.isHeaderShown()) {
								currentPage = 1;
								no_data = false;
								requestConsultsList();
							} else {
								if (no_data) {
									Toast.makeText(
											ExpertsConsultActivity.this,
											getString(R.string.no_data),
											Toast.LENGTH_SHORT).show();
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											consultList.onRefreshComplete();
										}
									}, 500);
								} else {
									// The page number is raised before the request;
									// consultsListHandler.onFailure lowers it again if the request
									// fails.
									currentPage++;
									requestConsultsList();
								}
							}
						}
					}
				});
		consultContainedList = consultList.getRefreshableView();
		// The list stays empty until the first non-empty page creates an adapter in
		// dealDataString.
		consultContainedList.setAdapter(null);
		currentPage = 1;
		requestConsultsList(); // 刷新数据
	}

	private void requestConsultsList() {
		// The cache is looked up by user, URL and consultation. currentPage is set to 1 so the
		// cached body is handled as a first page.
		if (MedicalApplication.NETWORKCONTECTION == false) {
			try {
				CacheInfo info = dbUtils.getDataByUrl(uid,
						"/v1/consultation/replyList", String.valueOf(consultId));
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
			requestConsultsParams.put("consult_id", this.consultId);
			// Only the first page shows a progress dialog, and the handler dismisses it only when
			// currentPage is still 1.
			if (currentPage == 1) {
				progressDialog = CustomeredProgressDialog.createDialog(
						new Handler(), this, true);
			}
			httpInstance.post("/v1/consultation/replyList",
					requestConsultsParams, consultsListHandler);
		}
	}

	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
				Throwable arg3) {
			// For example, a failed request for page 3 sets currentPage back to 2, so the next
			// pull-up asks for page 3 again.
			if (currentPage == 1) {
				progressDialog.dismiss();
			} else {
				currentPage--;
			}
			consultList.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responceResults) {
			if (currentPage == 1) {
				progressDialog.dismiss();
			}
			try {
				// Only a String result is passed on to dealDataString. Any exception from parsing
				// is logged, and the list keeps its rows.
				Object data = HttpJsonParser.parse(statusCode, responceResults,
						ExpertsConsultActivity.this);
				consultList.onRefreshComplete();
				if (data != null && data instanceof String) {
					dealDataString((String) data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		}
	};

	/**
	 * Throws on malformed JSON; both callers catch and log the exception. Only code 0 changes the
	 * list.
	 */
	private void dealDataString(String data) throws Exception {
		JSONTokener token = new JSONTokener(data);
		JSONObject object = (JSONObject) token.nextValue();
		int code = object.getInt("code");
		switch (code) {
		case 0:
			Gson gson = new Gson();
			List<ExpertsConsultBean> templist = gson.fromJson(
					object.getString("list"),
					new TypeToken<List<ExpertsConsultBean>>() {
					}.getType());

			if (templist != null && templist.size() > 0) {
				// Page 1 replaces the adapter, so a pull-down drops earlier pages. Only that raw
				// page-1 body is cached, keyed for the offline lookup in requestConsultsList.
				if (currentPage == 1) {
					cacheToDB(data);
					consultsAdapter = new ExpertsConsultAdapter(this, templist);
					consultContainedList.setAdapter(consultsAdapter);
				} else {
					consultsAdapter.addList(templist);
				}
			}
			// For example, 7 entries out of 10 sets no_data, and 10 entries clears it, so a
			// further pull-up is allowed.
			if (templist.size() < PAGE_SIZE) {
				no_data = true;
			} else
				no_data = false;
			break;
		}

	}

	/**
	 * Stores the raw body under the current user, session, fixed URL and consultation. A storage
	 * error is logged and not passed on.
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
		}
	}
}
