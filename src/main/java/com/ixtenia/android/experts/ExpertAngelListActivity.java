/*
 * Shows a paged list of angel experts fetched by POST. Pulling down reloads page 1, and pulling up
 * appends the next page. init sets up the title bar and the pull-to-refresh list, then sends the
 * first request. getAngelList sends PAGE and PAGESIZE and passes both success and network-error
 * replies to dataAdapter, which parses the JSON, then either replaces or extends the adapter and
 * sets nodata when a page comes back short. PAGE and nodata are shared by the refresh listener,
 * the reply callbacks and onActivityResult. Tapping a row opens the detail screen, and result code
 * 10 from it reloads from page 1.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpertAngelListActivity extends BaseActivity implements OnClickListener {

	private ImageView title_back;
	private TextView title_des;
	private TextView title_opera;
	ProgressDialog progressDialog;
	private HttpInteractive httpInstance;
	/**
	 * Page number sent with each request, starting at 1. A pull-up raises it before loading and
	 * onFailure lowers it again.
	 */
	private int PAGE=1;
	private int PAGESIZE=10;
	private Gson gson;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ExpertAngelAdapter expertAngelAdapter;
	private ImageView iv_angel_bg;
	/**
	 * Set once a page returns fewer than PAGESIZE items, so later pull-ups only show a toast and
	 * send no request.
	 */
	private boolean nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_angel_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		init();
	}

	private void init() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_des = (TextView) findViewById(R.id.title_desc);
		title_opera=(TextView) findViewById(R.id.title_opera);
		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);
		title_des.setText(getString(R.string.expert_angel));
		title_opera.setVisibility(View.VISIBLE);
		title_opera.setBackgroundResource(R.drawable.expert_angel_introduce);
		title_opera.setOnClickListener(this);
		iv_angel_bg=(ImageView) findViewById(R.id.iv_angel_bg);
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), ExpertAngelListActivity.this, true);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.lv);
		// BOTH enables the pull-down header and the pull-up footer. The proxy calls below pass
		// (false, true), so the custom labels and arrow apply to the footer only.
		pullToRefreshListView.setMode(Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
		listView=pullToRefreshListView.getRefreshableView();
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(listener);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The refresh indicator is already showing here, so it still has to be ended even
				// though no request is sent.
				if(!MedicalApplication.NETWORKCONTECTION){
					delayResetListView(getString(R.string.network_disconnection));
					return;
				}
				// A visible header means a pull-down, which restarts from page 1 and clears
				// nodata. Otherwise it is a pull-up for the next page.
				if(pullToRefreshListView.isHeaderShown()){
					PAGE=1;
					nodata=false;
					getAngelList();
				}else{
					if(nodata){
						delayResetListView(getString(R.string.no_data));
						return;
					}else{
						PAGE++;
						getAngelList();
					}
				}
			}
		});
		getAngelList();
	}
	private void delayResetListView(final String toast_message) {
		// Ends the refresh after 500 ms and shows the message then. The 100 ms ticks do nothing.
		new CountDownTimer(500, 100) {
			@Override
			public void onTick(long arg0) {
			}
			@Override
			public void onFinish() {
				Toast.makeText(ExpertAngelListActivity.this, toast_message, Toast.LENGTH_SHORT).show();
				pullToRefreshListView.onRefreshComplete();
			}

		}.start();
	}
	/*
	 * 获取天使专家列表
	 */
	private void getAngelList() {
		RequestParams params=httpInstance.getRequestParams();
		params.put("type", "3");
		params.put("page", PAGE);
		params.put("size", PAGESIZE);
		httpInstance.setTag("3");
		// The callbacks are set on the HttpInteractive instance just before post, so this
		// request's reply is routed to them.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.i("result", "getAngelList:" + data);
				pullToRefreshListView.onRefreshComplete();
				dataAdapter(data);
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				pullToRefreshListView.onRefreshComplete();
				dataAdapter(data);
			}

			@Override
			public void onFailure(int statusCode, int code) {
				// Undoes the PAGE++ from a pull-up so the same page is asked for again. For
				// example, a failed request for page 3 sets PAGE back to 2, and the next pull-up
				// asks for 3 again. Page 1 never drops below 1.
				if (PAGE > 1) {
					PAGE--;
				}
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/angelexperts/getaelist", params);
	}

	private void dataAdapter(String data) {
		// Dismissed first, whatever the reply holds. Only code 0 is handled, and any parse error
		// is logged through CrashHandler.
		progressDialog.dismiss();
		Log.i("result", data + "");
		try {
			if (data != null) {
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = object.getInt("code");
				switch (returnCode) {
				case 0:
					String info = object.getString("list");
					Type type = new TypeToken<List<ExpertBean>>() {
					}.getType();
					List<ExpertBean> list = gson.fromJson(info, type);
					if(list!=null&&list.size()>0){
						// Page 1 builds a new adapter and shows the list. Later pages append to
						// the existing adapter, which must already exist from a non-empty page 1.
						if(PAGE==1){
							httpInstance.setSaveAble(true);
							expertAngelAdapter=new ExpertAngelAdapter(this, list);
							listView.setAdapter(expertAngelAdapter);
							pullToRefreshListView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							iv_angel_bg.setVisibility(View.GONE);
						}else{
							httpInstance.setSaveAble(false);
							expertAngelAdapter.addList(list);
						}
					}else{
						// An empty page 1 hides the list and shows the background image. An empty
						// later page leaves the list as it is.
						httpInstance.setSaveAble(false);
						if(PAGE==1){
							pullToRefreshListView.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							iv_angel_bg.setVisibility(View.VISIBLE);
						}
					}
					// With PAGESIZE 10, a page of 7 items sets nodata. A full page of 10 leaves it
					// false, so the next pull-up may still return an empty list.
					if(list==null||list.size()<PAGESIZE){
						nodata=true;
					}
					break;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	private OnItemClickListener listener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent=new Intent(ExpertAngelListActivity.this, ExpertAngelDetailActivity.class);
			// Subtracts one from the row position for the header row that the pull-to-refresh list
			// places before the data.
			intent.putExtra("id", ((ExpertBean) expertAngelAdapter.getData().get(position-1)).getId());
			// Request code 9 is the one onActivityResult checks for.
			startActivityForResult(intent, 9);
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
			case R.id.title_opera:
				startActivity(new Intent(ExpertAngelListActivity.this, ExpertAngelIntroduceActivity.class).putExtra("reqType", 3));
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 9 paired with result code 10 reloads the list from page 1, with the
		// dialog shown.
		if(requestCode==9&&resultCode==10){
			PAGE=1;
			nodata=false;
			progressDialog.show();
			getAngelList();
		}
	}
}
