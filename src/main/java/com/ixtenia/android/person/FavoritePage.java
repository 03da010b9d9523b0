/*
 * Shows the favorites for the current session in a pull-to-load list, fetched page by page from
 * /v5/teacher/mycollects. onCreate sets a custom title and calls initViews, which wires up the
 * list and requests page 1. Each pull from the bottom increments PAGE and requests the next page,
 * unless the network flag is off or the last page came back short. getFavoriteList posts the
 * session, page and size; its callback creates a FavoriteAdapter for page 1 or appends to it for
 * later pages, and failures roll PAGE back so the next pull asks for the same page.
 */
package com.ixtenia.android.person;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.Collection;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FavoritePage extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private TextView titleDes;
	private ImageView titleBack;

	private FavoriteAdapter favoriteAdapter;

	/**
	 * One-based page number sent as p; page 1 builds a new adapter, and higher pages append to it.
	 */
	private int PAGE = 1;
	private int PAGESIZE = 10;
	/**
	 * Set once a page returns fewer than PAGESIZE items, e.g. 7 of 10; after that, pulls only show
	 * a toast.
	 */
	private boolean nodata;

	ProgressDialog progressDialog;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout is set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.favorite_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		initViews();
	}

	private void initViews() {
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText("我的收藏");
		titleDes.setVisibility(View.VISIBLE);
		titleBack.setOnClickListener(this);

		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.favorite_list);
		// Only pulling from the bottom is enabled, so the gesture loads more items rather than
		// refreshing from the top.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(this);
		listView.setSelector(android.R.color.transparent);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// With no network, or after the last page, the pull is ended through
				// delayResetListView instead of a request, and PAGE stays unchanged.
				if (!MedicalApplication.NETWORKCONTECTION) {
					delayResetListView(getString(R.string.network_disconnection));
				} else if (nodata) {
					delayResetListView(getString(R.string.no_data));
				} else {
					PAGE++;
					getFavoriteList();
				}
			}
		});
		getFavoriteList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Left empty; taps are handled by the click listener FavoriteAdapter sets on each row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * 获取收藏列表
	 */
	private void getFavoriteList() {
		// httpInteractive, getSession and gson come from the base activity; the result listener is
		// set before post and replaced on each call.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", getSession());
		params.put("p", PAGE);
		params.put("size", PAGESIZE);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int status, int code, String response) {
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				List<Collection> list = null;
				try {
					if (response != null) {
						JSONTokener token = new JSONTokener(response);
						JSONObject object = (JSONObject) token.nextValue();
						// Only code 0 is handled; any other code leaves the list and PAGE as they
						// are.
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getJSONObject("data").getString("list");
							// TypeToken keeps the generic element type, so Gson builds Collection
							// objects rather than maps.
							Type type = new TypeToken<List<Collection>>() {
							}.getType();
							list = gson.fromJson(info, type);
							if (null != list && list.size() > 0) {
								if (PAGE == 1) {
									favoriteAdapter = new FavoriteAdapter(FavoritePage.this, list);
									listView.setAdapter(favoriteAdapter);
									pullToRefreshListView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.VISIBLE);
								} else {
									favoriteAdapter.addList(list);
								}
							} else if (PAGE == 1) {
								pullToRefreshListView.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
							}
							if (list.size() < PAGESIZE) {
								nodata = true;
							}
							break;

						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onNetWorkError(int status, int code, String response) {
				pullToRefreshListView.onRefreshComplete();
				// Undoes the increment made by the pull so the next pull retries the same page;
				// page 1 is never lowered.
				if (PAGE > 1) PAGE--;

			}

			@Override
			public void onFailure(int status, int code) {
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (PAGE > 1) PAGE--;
			}

			@Override
			public void onCodeError(int status, int code) {
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
				if (PAGE > 1) PAGE--;
			}
		});
		httpInteractive.post("/v5/teacher/mycollects", params);
	}

	/**
	 * 延时重置列表
	 * 
	 * @param toast_message
	 */
	private void delayResetListView(final String toast_message) {
		// Waits 500 ms, ignoring the 100 ms ticks, then shows the toast and ends the
		// pull-to-refresh state.
		new CountDownTimer(500, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Toast.makeText(FavoritePage.this, toast_message, Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}
		}.start();
	}
}
