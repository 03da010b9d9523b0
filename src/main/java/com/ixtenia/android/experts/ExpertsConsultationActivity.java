/*
 * Shows a paged list of consultations with one expert, identified by the expert_id intent extra.
 * requestConsultsList posts page currentPage to /v1/consultation/angelconlist, or when offline
 * reloads the cached first page from the database. Both results go to dealDataString, which builds
 * a new ConsultationAdapter (and caches the data) for page 1 and appends every later page. Pulling
 * down resets to page 1; pulling up advances currentPage unless no_data shows the last page was
 * short. Tapping a row opens either the user's own unresolved thread, whose result 10 is passed
 * back on exit, or a read-only view.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.ixtenia.android.customview.circularimage.CircularImage;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 专家的咨询列表
 */
public class ExpertsConsultationActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private TextView title_desc;
	private ImageView title_back;
	private PullToRefreshListView lvExpertsConsultation;
	private ListView containedList;
	private TextView vtReserve;
	private ConsultationAdapter adapter;
	/**
	 * Page numbers start at 1. The network failure handler undoes a pull-up increment.
	 */
	int currentPage = 1;
	/**
	 * Set when the last parsed page had fewer than PAGE_SIZE items. It blocks further pull-up
	 * requests until a pull-down clears it.
	 */
	boolean no_data = false;
	/**
	 * Set by onActivityResult and read by backControl to decide whether to return result 10.
	 */
	private boolean dataRefresh;
	
	/**
	 * Created only for network requests on page 1, which is why the response handler dismisses it
	 * only when currentPage is 1.
	 */
	ProgressDialog progressDialog;
	String uid;
	RequestParams requestConsultsParams;
	ArrayList<AngelConsultBean> consultTotalList;
	HttpInteractive httpInstance;
	UserInfoUtils uUtils;
	
	/**
	 * Sent as the request's size and compared with each page's item count to detect the last page.
	 */
	final int PAGE_SIZE = 10;
	ConsultationAdapter consultsAdapter;
	DatabaseUtils dbUtils;
	int expertId;
	String expertName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the title feature to be requested before setContentView and the custom
		// title layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.experts_consultation);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		// initView must run before initListener because the listeners go on views it looks up. The
		// first load comes from onResume, not from here.
		initVariable();
		initView();
		initListener();
	}
	
	private void initVariable(){
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<AngelConsultBean>();
		dbUtils = DatabaseUtils.getInstance(this);
		// Defaults to 0 when the extra is missing, and that 0 is then used in requests and cache
		// tags.
		expertId = getIntent().getIntExtra("expert_id", 0);
		expertName = getIntent().getStringExtra("expert_name");
	}
	
	private void initView(){
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText(getString(R.string.others_consults));
		title_back.setImageResource(R.drawable.title_back_red);
		//预约资讯
		vtReserve = (TextView) findViewById(R.id.vtReserve);
		lvExpertsConsultation =  (PullToRefreshListView)findViewById(R.id.lvExpertsConsultation);
		// Flips the view's current setting rather than setting a fixed value.
		lvExpertsConsultation.setScrollingWhileRefreshingEnabled(!lvExpertsConsultation.isScrollingWhileRefreshingEnabled());
		// BOTH enables pull-down (header) and pull-up (footer) refreshing; isHeaderShown in
		// onRefresh tells them apart.
		lvExpertsConsultation.setMode(PullToRefreshBase.Mode.BOTH);
		lvExpertsConsultation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!MedicalApplication.NETWORKCONTECTION) {
                	Toast.makeText(ExpertsConsultationActivity.this, getString(R.string.network_disconnection), Toast.LENGTH_SHORT).show();
                	// The Handler is created on the UI thread, so the indicator is closed there
                	// 500 ms after the toast.
                	new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lvExpertsConsultation.onRefreshComplete();
                        }
                    }, 500L);
                } else {
                	if (lvExpertsConsultation.isHeaderShown()) {
						// A pull-down restarts from page 1 and clears no_data, so paging can go
						// forward again.
						currentPage = 1;
						no_data = false;
						requestConsultsList();
					} else {
						if(no_data){
							Toast.makeText(ExpertsConsultationActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
							new Handler().postDelayed(new Runnable() {
		                        @Override
		                        public void run() {
		                            lvExpertsConsultation.onRefreshComplete();
		                        }
		                    }, 500L);
						}else{
							// For example, after page 2 has loaded, currentPage becomes 3. If that
							// request fails, onFailure sets it back to 2.
							currentPage++;
							requestConsultsList();
						}
					}
                }
            }
        });
		// The pull-to-refresh wrapper adds a header row to this ListView, which is why onItemClick
		// subtracts one from the position.
		containedList = lvExpertsConsultation.getRefreshableView();
		containedList.setOnItemClickListener(this);
		// The list stays empty until the first page with items is parsed.
		containedList.setAdapter(null);
	}
	
	//请求咨询列表的回调
	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responceResults) {
			// Dismisses only for page 1, because only page-1 requests create the dialog.
			if (currentPage == 1) {
				progressDialog.dismiss();
			}
			try {
				// Only a String result is handed on. Any exception, such as malformed JSON in
				// dealDataString, is logged, and the indicator may stay open if the exception
				// happens before onRefreshComplete.
				Object data = HttpJsonParser.parse(statusCode, responceResults, ExpertsConsultationActivity.this);
				lvExpertsConsultation.onRefreshComplete();
				if(data !=null && data instanceof String){
					dealDataString((String)data);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			if (currentPage == 1) {
				progressDialog.dismiss();
			} else {
				// Undoing the increment makes the next pull-up request the same page again.
				currentPage--;
			}
			lvExpertsConsultation.onRefreshComplete();
		}
			
	};
	
	private void requestConsultsList(){
		if (!MedicalApplication.NETWORKCONTECTION) {
			try {
				// Reads the entry under the same user, URL and "expert_consults"+expertId tag that
				// cacheToDB writes. currentPage is forced to 1 so the cached page rebuilds the
				// adapter. Any exception while reading or parsing is logged and leaves the list as
				// it was.
				CacheInfo info = dbUtils.getDataByUrl(uid,"/v1/consultation/angelconlist", "expert_consults" + expertId);
				String contentStr = info.getContent_string();
				currentPage = 1;
				dealDataString(contentStr);
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		} else {
			// Parameters are fetched fresh for each request; page and size drive the server's
			// paging.
			requestConsultsParams = httpInstance.getRequestParams();
			requestConsultsParams.put("__session", uUtils.getSession());
			requestConsultsParams.put("page", currentPage);
			requestConsultsParams.put("size", PAGE_SIZE);
			requestConsultsParams.put("experts_id", expertId);
			if(currentPage == 1){
			    progressDialog = CustomeredProgressDialog.createDialog(new Handler() , this ,true);
			}
			httpInstance.post("/v1/consultation/angelconlist", requestConsultsParams, consultsListHandler);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen reloads page 1, which replaces the adapter and discards
		// pages loaded earlier.
		currentPage = 1;
		requestConsultsList();
	}

	/**
	 * Only code 0 is acted on; any other code leaves the list and no_data unchanged. The "list"
	 * field is parsed with Gson into AngelConsultBean objects.
	 */
	private void dealDataString(String data)throws Exception {
		JSONTokener token = new JSONTokener(data);
		JSONObject object = (JSONObject)token.nextValue();
		int code = object.getInt("code");
		switch (code) {
		case 0:
			Gson gson = new Gson();
			List<AngelConsultBean> templist = gson.fromJson(object.getString("list"), new TypeToken<List<AngelConsultBean>>(){}.getType());
			// An empty page leaves the current adapter untouched, so a pull-down that returns
			// nothing keeps the old rows.
			if(templist!=null && templist.size()>0){
				if(currentPage == 1){
					// Only page 1 is cached, as the raw response string, so the offline path can
					// replay it through this same method.
					cacheToDB(data);
					consultsAdapter = new ConsultationAdapter(this , templist);
					containedList.setAdapter(consultsAdapter);
				}else{
					consultsAdapter.addList(templist);
				}
			}
			// For example, 7 items is less than 10, so no_data becomes true. Exactly 10 keeps
			// paging open, so the next pull-up may return an empty page.
			if(templist.size() < PAGE_SIZE){
				no_data = true;
			}else{
				no_data = false;
			}
			break;
		}
	}
	
	/**
	 * 缓存咨询列表数据
	 */
	private void cacheToDB(String data){
		// The user id, URL and tag together form the key that requestConsultsList reads back when
		// offline.
		CacheInfo info = new CacheInfo();
		String session = uUtils.getSession();
		String userid = uUtils.getUid();
		info.setUser_id(userid);
		info.setSession(session);
		info.setUrl("/v1/consultation/angelconlist");
		info.setContent_string(data);
		info.setTag("expert_consults" + expertId);
		try {
			if (dbUtils != null) {
				dbUtils.saveDataByUrl(info);
			}
		} catch (DbException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	
	private void initListener() {
		title_back.setOnClickListener(this);
		vtReserve.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backControl();
			break;
		case R.id.vtReserve:
		    String session = uUtils.getSession();
			// An empty session sends the user to login. REORDER_TO_FRONT brings an existing
			// LoginActivity forward instead of starting a new one.
			if(TextUtils.isEmpty(session)){
		          Intent loginIntent = new Intent(this,LoginActivity.class);
	              loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	              startActivityForResult(loginIntent, 200);
	        }else{
			Intent intent = new Intent(this,ExpertConsultStartPage.class);
			intent.putExtra("expert_id", expertId);
			intent.putExtra("expert_name", expertName);
			startActivity(intent);
	        }
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Subtracting one accounts for the header row. For example, the first data row arrives as
		// position 1 and maps to index 0.
		AngelConsultBean angelBean = consultsAdapter.getData().get(position-1);
		Intent intent = new Intent();
		int isResolved = angelBean.getIs_resolve();
		intent.putExtra("id", angelBean.getId());
		intent.putExtra("expert_name", expertName);
		intent.putExtra("is_resolve", isResolved);
		intent.putExtra("passed_uid", angelBean.getUid());
		intent.putExtra("baby_status", angelBean.getBaby_status());
		intent.putExtra("expert_id", expertId);
		// The bean's numeric uid is turned into a string to compare it with the stored uid. For
		// example, uid "42", bean uid 42 and is_resolve 0 open the editable thread under request
		// code 9.
		if(isResolved == 0 && TextUtils.equals(uid, angelBean.getUid()+"")){
			intent.setClass(this, ExpertsUserConsultActivity.class);
			startActivityForResult(intent, 9);
		}else{
			intent.setClass(this, ExpertsOtherConsultActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 9 comes from onItemClick. Result 10 means the opened thread changed, so this
		// screen reports 10 to its own caller on exit.
		if (requestCode == 9 && resultCode == 10) {
			dataRefresh = true;
		}
	}
	
	@Override
	public void onBackPressed() {
		// backControl sets the result before finishing, so the caller receives 10 whenever
		// dataRefresh is set.
		backControl();
		super.onBackPressed();
	}
	
	private void backControl(){
		if (dataRefresh) {
			setResult(10);
		}
		finish();
	}

	/**
	 * Single-row-type adapter over the Gson-parsed page. It keeps that list by reference and
	 * appends later pages into it.
	 */
	public class ConsultationAdapter extends BaseAdapter {
		SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
		private LayoutInflater mInflater;
		Context context;
		List<AngelConsultBean> data;
		DisplayImageOptions options;
		ImageLoader imageInstance;
		
		public ConsultationAdapter(Context pContext , List<AngelConsultBean> list) {
			mInflater = LayoutInflater.from(pContext);
			this.context = pContext;
			this.data = list;
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_mother)
			.showImageForEmptyUri(R.drawable.default_mother)
			.showImageOnFail(R.drawable.default_mother)
			.cacheInMemory(true)
			.build();
			imageInstance = ImageLoader.getInstance();
		}

		public int getCount() {
			return data != null ? data.size() : 0;
		}

		public Object getItem(int position) {  
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Appends each item to the same list and notifies after every item. A
		 * ConcurrentModificationException is logged and stops the loop.
		 */
		public void addList(List<AngelConsultBean> addList) {
			try {
				for (AngelConsultBean e : addList) {
					data.add(e);
					ConsultationAdapter.this.notifyDataSetChanged();
				}
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		}
		
		public List<AngelConsultBean> getData() {
            return data;
        }

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder ;
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.experts_consultation_item, null);
				viewHolder.ciConsultationIcon = (CircularImage)convertView.findViewById(R.id.ciConsultationIcon);
				viewHolder.tvConsultationTitle = (TextView)convertView.findViewById(R.id.tvConsultationTitle);
				viewHolder.tvConsultationTime = (TextView)convertView.findViewById(R.id.tvConsultationTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			AngelConsultBean bean = data.get(position);
			// The avatar comes from getAvater, and the shared options show the default drawable
			// while it loads or if it fails.
			imageInstance.displayImage(bean.getAvater(), viewHolder.ciConsultationIcon, options);
			viewHolder.tvConsultationTitle.setText(bean.getContent());
			viewHolder.tvConsultationTime.setText(formatTime(bean.getTime())+"");
			return convertView;
		}

		public class ViewHolder {
			CircularImage ciConsultationIcon;
			TextView tvConsultationTitle;
			TextView tvConsultationTime;
		}
		
		/**
		 * Converts seconds to milliseconds the same way as the message adapter; for example, 60
		 * becomes 60,000 ms before formatting.
		 */
		private String formatTime(long time){
            java.sql.Date date = new java.sql.Date(time * 1000);
            return format.format(date);
        }
	}
}
