/*
 * Shows a paged list of experts fetched by POST from "/v1/angelexperts/getaelist" and lets the
 * user open one. init wires the title bar and a pull-to-refresh list, then requests page 1. Each
 * reply reaches dataAdapter, which builds the adapter on page 1 or appends to it on later pages.
 * PAGE, nodata and expertAngelAdapter are shared by the refresh listener, the HTTP callbacks and
 * onActivityResult. A result 10 from the detail screen restarts the list at page 1.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ixtenia.android.beans.ExpertBean;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpertDoctorListActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView	pullToRefreshListView;
	private ListView				listView;
	private ImageView				title_back;
	private TextView				title_desc;
	private TextView				title_opera;
	private Gson gson;
	/**
	 * Page of the current or last request, starting at 1; failed requests step it back so it
	 * tracks the last page loaded.
	 */
	private int						PAGE			= 1;
	private int						PAGESIZE		= 10;
	private HttpInteractive			httpInstance;
	/**
	 * Set once a page returns fewer than PAGESIZE items or a null list; pull-up then only shows a
	 * toast until pull-down or result 10 clears it.
	 */
	private boolean					nodata;
	ProgressDialog	progressDialog;
	/**
	 * Created only by a successful non-empty page 1; appending and item clicks depend on it
	 * existing.
	 */
	private ExpertAngelAdapter	expertAngelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it
		// for the custom title to apply.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_doctor_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		init();
	}

	private void init() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);
		title_desc.setText(getString(R.string.expert_doctor));
		title_opera.setVisibility(View.VISIBLE);
		title_opera.setBackgroundResource(R.drawable.expert_doctor_introduce);
		title_opera.setOnClickListener(this);
		
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		// getLoadingLayoutProxy(false, true) targets only the end (footer) layout, so these labels
		// apply to pull-up loading.
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
		listView = pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(listener);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// When offline, no request is sent; the timer ends the refresh spinner and shows
				// the toast.
				if (!MedicalApplication.NETWORKCONTECTION) {
					delayResetListView(getString(R.string.network_disconnection));
					return;
				}
				// A shown header means a pull-down, which restarts from page 1; otherwise this is
				// a pull-up for the next page.
				if (pullToRefreshListView.isHeaderShown()) {
					PAGE = 1;
					nodata = false;
					getDoctorList();
				} else {
					if (nodata) {
						delayResetListView(getString(R.string.no_data));
					} else {
						// Incremented before the request; the error callbacks and dataAdapter undo
						// it on failure, e.g. a failed load of page 3 returns PAGE to 2.
						PAGE++;
						getDoctorList();
					}
				}
			}
		});
		getDoctorList();
	}

	private void delayResetListView(final String toast_message) {
		// Only onFinish acts, so the refresh completes 500 ms after start; the 100 ms ticks do
		// nothing.
		new CountDownTimer(500, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Toast.makeText(ExpertDoctorListActivity.this, toast_message, Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}
		}.start();
	}
	
	private void getDoctorList() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("type", "1");
		params.put("page", PAGE);
		params.put("size", PAGESIZE);
		httpInstance.setTag("1");
		// The shared HttpInteractive instance holds one listener, so each call replaces the
		// previous one.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				pullToRefreshListView.onRefreshComplete();
				dataAdapter(data);
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (PAGE > 1) {
					PAGE--;
				}
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				// Network errors still pass data through dataAdapter, which acts on it only if it
				// parses with code 0.
				pullToRefreshListView.onRefreshComplete();
				dataAdapter(data);
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				if (PAGE > 1) {
					PAGE--;
				}
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/angelexperts/getaelist", params);
	
	}

	/**
	 * Only code 0 is acted on. Any other code, or a parse failure, leaves the list unchanged and
	 * takes PAGE back to the last page loaded.
	 */
	private void dataAdapter(String data) {
		progressDialog.dismiss();
		try {
			if (data != null) {
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = (Integer) object.getInt("code");
				switch (returnCode) {
				case 0:
					String info = object.getString("list");
					Type type = new TypeToken<List<ExpertBean>>(){}.getType();
					List<ExpertBean> list = gson.fromJson(info, type);
					if (list != null && list.size() > 0) {
						// Page 1 replaces the adapter, discarding pages appended earlier. An empty
						// page 1 leaves the old adapter in place.
						if (PAGE == 1) {
							httpInstance.setSaveAble(true);
							expertAngelAdapter = new ExpertAngelAdapter(this, list);
							listView.setAdapter(expertAngelAdapter);
						} else {
							httpInstance.setSaveAble(false);
							expertAngelAdapter.addList(list);
						}
					} else {
						httpInstance.setSaveAble(false);
					}
					// With PAGESIZE 10, a page of 7 items is shown and sets nodata, so the next
					// pull-up loads nothing.
					if (list == null || list.size() < PAGESIZE) {
						nodata = true;
					}
					// Returning here skips the PAGE step-back below, which runs only for null
					// data, a non-zero code or an exception.
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
		if (PAGE > 1) {
			PAGE--;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			// Opens the introduction screen with extra reqType 1.
			startActivity(new Intent(this,
					ExpertAngelIntroduceActivity.class).putExtra("reqType",1));
			break;

		default:
			break;
		}
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ExpertDoctorListActivity.this,ExpertDoctorDetailActivity.class);
				// position - 1 skips the pull-to-refresh header row
				intent.putExtra("id", ((ExpertBean) expertAngelAdapter.getData().get(position - 1)).getId());
				// Request code 9 is the one onActivityResult checks for.
				startActivityForResult(intent, 9);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 10 from the detail screen (request 9) reloads the list from page 1.
		// The adapter is rebuilt only when PAGE is 1.
		if (requestCode == 9 && resultCode == 10) {
			PAGE = 1;
			nodata = false;
			progressDialog.show();
			getDoctorList();
		}
	}

}
