/*
 * Shows a paged, pull-to-refresh list of articles for the tag id passed in the launching intent,
 * and opens an article detail screen on tap. initData posts the session, current page and tag id
 * to the article list endpoint. A successful non-empty reply is appended to articlelistBeans,
 * advances currPage and rebinds the adapter. Pulling down, or a detail screen returning result
 * code 20, clears the list and restarts from page 1, while pulling up requests the next page.
 * initValiable must run before initView, since the title text and adapter are prepared there.
 */
package com.ixtenia.android.home.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.bean.GetArticlelistBean;
import com.ixtenia.android.home.navigation.HomeArticleDetailActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 按标签获取的文章列表界面
 */
public class HomeGetArticlelistActivity extends BaseActivity implements View.OnClickListener{

	private PullToRefreshListView lvSearchList;
	private SearchListAdapter adapter;
	
	private CustomeredProgressDialog pdialog;
	private Gson gson;
	private HttpInteractive httpInstance;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Accumulates every page loaded so far; once the adapter has been handed this same list,
	 * clearing it also empties the adapter.
	 */
	private List<GetArticlelistBean> articlelistBeans = new ArrayList<GetArticlelistBean>();
	/**
	 * The next page to request starts at 1 and advances only after a page returns items.
	 */
	private int currPage;
	
	private TextView title_desc;
	private ImageView title_back;
	
	private int tagId; 
	private String titleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt called after
		// it, for the custom_title layout to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.home_knowledge_searchlist);  
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		initValiable();
		initView();
		initListener();
		// Each response handler dismisses this dialog when it is non-null.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);	  //加载等待框
		
		initData();

		
	}
	
	
	private void initValiable() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(HomeGetArticlelistActivity.this);
		options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.home_default_icon) 
		.showImageForEmptyUri(R.drawable.home_default_icon) 
		.showImageOnFail(R.drawable.home_default_icon)  
		.cacheOnDisk(true)  
		.build();
		imageLoader = ImageLoader.getInstance();
		adapter = new SearchListAdapter(HomeGetArticlelistActivity.this);
		currPage = 1;
		
		// getExtras is used without a null check, so the activity expects to be started with tagId
		// and titleName extras.
		Bundle b = getIntent().getExtras();
		tagId = b.getInt("tagId");
		titleName = b.getString("titleName");
	}
	
	private void initView() {
		lvSearchList = (PullToRefreshListView)findViewById(R.id.lvSearchList);
		// BOTH enables pull-down refresh and pull-up loading.
		lvSearchList.setMode(PullToRefreshBase.Mode.BOTH);
		title_desc = (TextView)findViewById(R.id.title_desc);
		title_back = (ImageView)findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		
		title_desc.setText(titleName);
		
		lvSearchList.setAdapter(adapter);
		
	}
	
	private void initListener() {
		title_back.setOnClickListener(HomeGetArticlelistActivity.this);
		
		
		// Set a listener to be invoked when the list should be refreshed.
		lvSearchList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					
				// isHeaderShown tells which end was pulled: the header reloads from page 1, and
				// otherwise the current currPage is requested as the next page.
				if(lvSearchList.isHeaderShown()){
					//刷新
					articlelistBeans.clear();
					adapter.notifyDataSetChanged();
					currPage = 1;
					initData();
				}else{
					//加载更多
					initData();
				}
			}	
		});
		
		lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GetArticlelistBean tmpData = (GetArticlelistBean)adapter.getItem(position - 1);//加入header
				if(tmpData != null){	
					String htmlUrl = tmpData.getHtml_url();
					String titleName = tmpData.getTitle();
					Intent intent = new Intent(HomeGetArticlelistActivity.this, HomeArticleDetailActivity.class);
					intent.putExtra("enterType", 4);//统一文章详情
					intent.putExtra("htmlUrl", htmlUrl);//文章地址
					intent.putExtra("titleName", titleName);//文章标题
					// Integer.parseInt throws NumberFormatException if the id is not numeric.
					intent.putExtra("articel_id", Integer.parseInt(tmpData.getId()));//文章id
					intent.putExtra("articelTitle", tmpData.getTitle());
					intent.putExtra("articelDes", tmpData.getDesc());

					// onActivityResult reacts only to result code 20, whatever the request code.
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	

	private void initData() {
		// Page and tag are read when the call is made, so currPage must be updated before calling.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(HomeGetArticlelistActivity.this).getSession()); //用户session
		params.put("page", currPage);
		params.put("tag_id", tagId);
		
		
		// The tag id, as text, is handed to HttpInteractive before posting; onSuccess later calls
		// setSaveAble true for a non-empty page and false for an empty one.
		httpInstance.setTag(tagId+"");//设置保存的tag
		
		httpInstance.setOnHttpResultListener(new OnHttpResultListener(){

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}	
				// Every handler ends the pull-to-refresh state, whatever the outcome, so the list
				// can be pulled again.
				lvSearchList.onRefreshComplete();
				if (data != null) {

					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject)token.nextValue();
						// Only code 0 is handled; any other code leaves the list unchanged with no
						// message.
						int returnCode = object.getInt("code");
						if(returnCode == 0)
						{
							String info = object.getString("list");
							List<GetArticlelistBean> searchInfo = gson.fromJson(info, new TypeToken<List<GetArticlelistBean>>(){}.getType());
							// An empty or missing list is taken as the end of data: currPage stays
							// put and a toast is shown, so pulling up again requests the same
							// page.
							if(searchInfo != null && searchInfo.size() >0){
								httpInstance.setSaveAble(true);
								articlelistBeans.addAll(searchInfo);
								currPage++;
								
								adapter.setData(articlelistBeans);
								adapter.notifyDataSetChanged();
							}else{
								httpInstance.setSaveAble(false);
								Toast.makeText(HomeGetArticlelistActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_LONG).show();
							}
						
						}

					} catch (Exception e) {
						// Parse failures, including a reply whose first value is not a JSON
						// object, are logged and the list is left as it was.
						e.printStackTrace();
						CrashHandler.trackLog(e);
						}
						}
					}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}	
				lvSearchList.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}	
				lvSearchList.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject)token.nextValue();						
						int returnCode = object.getInt("code");
						if(returnCode == 0)
						{
							// Unlike onSuccess, this replaces the adapter's list with the parsed
							// page instead of appending to articlelistBeans, and currPage does not
							// change.
							String info = object.getString("list");
							List<GetArticlelistBean> searchInfo = gson.fromJson(info, new TypeToken<List<GetArticlelistBean>>(){}.getType());
							adapter.setData(searchInfo);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
						}
						}
					}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}	
				lvSearchList.onRefreshComplete();
			}
		
		
	});
		
		// The request goes out only after the listener is set, so these callbacks handle its
		// reply.
		httpInstance.post("/v1/article/getarticlelist", params);
				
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
	 * Until setData is called, getCount reports zero rows.
	 */
	public class SearchListAdapter extends BaseAdapter {

		private List<GetArticlelistBean> infos ;
		private Context mContext;
		
		
		public SearchListAdapter(Context pContext){
			mContext = pContext;
		}

		@Override
		public int getCount() {
			return infos == null ? 0 : infos.size();
		}

		/**
		 * Keeps the caller's list itself, so later changes to articlelistBeans show after
		 * notifyDataSetChanged.
		 */
		public void setData(List<GetArticlelistBean> pData) {
			if (infos != null) {
				infos = null;
			}
			infos = pData;
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			ImageView ivSearchListIcon;
			TextView ivSearchListTitle;
			TextView ivSearchListScan;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and reused through the ViewHolder tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.home_searchlist_item, null);
				viewHolder.ivSearchListIcon = (ImageView)convertView.findViewById(R.id.ivSearchListIcon);
				viewHolder.ivSearchListTitle = (TextView)convertView.findViewById(R.id.ivSearchListTitle);
				viewHolder.ivSearchListScan = (TextView)convertView.findViewById(R.id.ivSearchListScan);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			GetArticlelistBean bean = infos.get(position);
			viewHolder.ivSearchListTitle.setText(bean.getTitle());
			viewHolder.ivSearchListScan.setText(bean.getView_num());
			String urlImge = bean.getIcon_path();
			
			
			// A null icon path becomes an empty string, which the loader shows as the default icon
			// configured for empty URIs.
			imageLoader.displayImage(urlImge !=null?urlImge.trim():"",viewHolder.ivSearchListIcon, options);
			
			return convertView;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the detail screen clears the list and reloads from page 1.
		if(resultCode == 20){
			articlelistBeans.clear();
			adapter.notifyDataSetChanged();
			currPage = 1;
			initData();
		}
	}
	
}
