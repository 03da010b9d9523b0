/*
 * Shows a paged list of articles that the user can pull down to reload or pull up to extend, and
 * opens a detail screen when a row is tapped. onCreate builds the shared HTTP helper, adapter and
 * views, then requests page 1 through getMoreArticleInfo. Each response callback appends any
 * returned articles to articleInfos, hands that list to the adapter and advances currPage. A
 * pull-down refresh clears the list and resets currPage to 1 first. When the detail screen returns
 * result code 20, onActivityResult uses choosePosition to bump the view count of the row that was
 * opened.
 */
package com.ixtenia.android.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.adapter.MoreArticleAdapter;
import com.ixtenia.android.home.bean.MoreArticleInfo;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeMoreArticleActivity extends Activity implements OnClickListener{
	private Gson gson;
	private PullToRefreshListView lvMoreArticle;
	private HttpInteractive httpInstance;
	private ImageView title_back;
	private TextView title_desc;
	private MoreArticleAdapter adapter;
	private DisplayImageOptions options;
	private boolean isLogin;
	private int motherStatus,objectDate,mamOrDad;
	private List<MoreArticleInfo> articleInfos = new ArrayList<MoreArticleInfo>();
	/**
	 * Next page to request. It starts at 1, advances only after a non-empty page arrives, and is
	 * reset to 1 by a pull-down refresh.
	 */
	private int currPage = 1;
	private final int TOAST_TIME = Toast.LENGTH_LONG;
	/**
	 * Adapter index of the article last opened, kept so onActivityResult can update that same
	 * entry; it stays -1 until a row is clicked.
	 */
	private int choosePosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The order matters: initVariable calls requestWindowFeature, which Android requires
		// before initView calls setContentView. The first request goes out last, after the list
		// and its listeners exist.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		// The same drawable stands in while an image loads, when the URI is empty and when loading
		// fails.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.home_everyread_icon) 	
		.showImageForEmptyUri(R.drawable.home_everyread_icon)
		.showImageOnFail(R.drawable.home_everyread_icon)
		.cacheOnDisk(true).build();
		adapter = new MoreArticleAdapter(this.getApplicationContext(),options);
		Intent intent =getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		mamOrDad =intent.getExtras().getInt("mamOrDad");
	}

	private void initView() {
		setContentView(R.layout.home_article_more);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		lvMoreArticle = (PullToRefreshListView) findViewById(R.id.lvMoreArticle);
		
		title_back.setImageResource(R.drawable.left_return_btn);
		title_desc.setText(R.string.home_more_article);
		lvMoreArticle.setAdapter(adapter);
		// BOTH lets the user pull down at the top to refresh and pull up at the bottom to load
		// more. The four proxy calls below pass (false, true), so they relabel only the bottom
		// loading layout as a load-more control.
		lvMoreArticle.setMode(Mode.BOTH);
		lvMoreArticle.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		lvMoreArticle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The clicked position is shifted down by one before it indexes the adapter, so
				// position 1 maps to item 0. choosePosition keeps that same index.
				choosePosition =position -1;
				MoreArticleInfo info =(MoreArticleInfo) adapter.getItem(position-1);
				if(info!=null){
					Intent intent = new Intent(HomeMoreArticleActivity.this,HomeArticleDetailActivity.class);
					intent.putExtra("enterType",3);
					intent.putExtra("htmlUrl",info.getHtml_url());
					intent.putExtra("articel_id",info.getId());
					intent.putExtra("articelTitle", info.getTitle());
					intent.putExtra("articelDes", info.getDesc());
					// The result comes back to onActivityResult, where result code 20 increments
					// this article's view count.
					startActivityForResult(intent,100);
				}
			}
		});
		
		lvMoreArticle.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull clears the rows and restarts from page 1. A footer pull keeps the
				// rows and requests currPage, the page after the last non-empty one.
				if(lvMoreArticle.isHeaderShown()){
					articleInfos.clear();
					adapter.notifyDataSetChanged();
					currPage =1;
					initData();
				}else{
					initData();
				}
			}
		});
	}

	private void initData() {
		getMoreArticleInfo();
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
	 * A logged-in user is identified by session alone. Otherwise mother_status and a date from the
	 * stored profile are sent instead. type 2 and the current page are added in both cases.
	 */
	private void getMoreArticleInfo(){
		UserInfoUtils uUtils = UserInfoUtils.get(this);
		isLogin = uUtils.getSession()!=null;
		RequestParams params = httpInstance.getRequestParams();
		if(isLogin){
			params.put("__session", uUtils.getSession());
		}else{
			motherStatus=uUtils.getMother_status();
			// Status 1 takes the due date and any other status takes the baby birthday; the value
			// is divided by 1000 and cast to int. For example, 1500000000000 becomes 1500000000.
			objectDate=(int) ((motherStatus == 1 ? uUtils.getDue_date() : uUtils.getBaby_Birthday()) / 1000);
			params.put("mother_status", motherStatus);
			params.put("object_date", objectDate);
		}
		params.put("type", 2);
		params.put("page", currPage);
		httpInstance.setTag("2");
		// A new listener is installed on the helper before every post, so the callbacks below
		// belong to this request.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			public void onSuccess(int paramInt1, int paramInt2, String paramString) {
				
				// Every callback ends the pull animation first, so the list is never left stuck in
				// its refreshing state, whatever the outcome.
				lvMoreArticle.onRefreshComplete();
				if (paramString != null) {
					JSONTokener token = new JSONTokener(paramString);
					try {
						JSONObject jsonObjMain = (JSONObject) token.nextValue();
						int code = jsonObjMain.getInt("code");
						// Only code 0 is acted on. Any other code, or an unparseable body, leaves
						// the list unchanged.
						switch (code) {
						case 0:
							String info = jsonObjMain.getString("list");
							List<MoreArticleInfo> infos = gson.fromJson(info, new TypeToken<List<MoreArticleInfo>>(){}.getType());
							if(infos != null && infos.size()>0){
								httpInstance.setSaveAble(true);
								articleInfos.addAll(infos);
								adapter.setData(articleInfos);
								adapter.notifyDataSetChanged();
								// The page counter advances only when rows arrive, so an empty
								// reply makes the next pull ask for the same page again.
								currPage+=1;
							}else{
								// An empty page clears the helper's save flag and shows a no-data
								// toast.
								httpInstance.setSaveAble(false);
								Toast.makeText(HomeMoreArticleActivity.this, getResources().getString(R.string.no_data), TOAST_TIME).show();
							}
							break;
						}
					} catch (JSONException localJSONException) {
					}
				}

			}

			@Override
			public void onCodeError(int paramInt1, int paramInt2) {
				lvMoreArticle.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int paramInt1, int paramInt2,String paramString) {
				// A network-error callback may still carry a body; it is parsed the same way as a
				// success, but without touching the save flag.
				lvMoreArticle.onRefreshComplete();
				if (paramString != null) {
					JSONTokener token = new JSONTokener(paramString);
					try {
						JSONObject jsonObjMain = (JSONObject) token.nextValue();
						int code = jsonObjMain.getInt("code");
						switch (code) {
						case 0:
							String info = jsonObjMain.getString("list");
							// Like onSuccess, this appends the parsed page to articleInfos and
							// sets the adapter to the whole accumulated list.
							List<MoreArticleInfo> infos = gson.fromJson(info, new TypeToken<List<MoreArticleInfo>>(){}.getType());
							if(infos != null && infos.size()>0){
								articleInfos.addAll(infos);
								if(currPage ==1){
									adapter.setData(articleInfos);
									adapter.notifyDataSetChanged();
								}else{
									adapter.setData(articleInfos);
									adapter.notifyDataSetChanged();
								}
								currPage+=1;
							}else{
								Toast.makeText(HomeMoreArticleActivity.this, getResources().getString(R.string.no_data), TOAST_TIME).show();
							}
							break;
						}
					} catch (JSONException localJSONException) {
					}
				}

			}

			@Override
			public void onFailure(int paramInt1, int paramInt2) {
				lvMoreArticle.onRefreshComplete();
			}
		});
		
		httpInstance.post("/v1/article/readday" , params);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// choosePosition, set on the last click, selects the entry. Its view count is incremented
		// in place and written back to the same index of articleInfos before the adapter is
		// refreshed.
		if(resultCode==20){
			MoreArticleInfo info =(MoreArticleInfo)adapter.getItem(choosePosition);
			if(info!=null){
				int viewNum=info.getView_num();
				viewNum+=1;
				info.setView_num(viewNum);
				articleInfos.set(choosePosition, info);
				adapter.setData(articleInfos);
				adapter.notifyDataSetChanged();
			}
		}
		
	}
	
	public void onResume() {
	    super.onResume();    
	    // Analytics pause and resume are paired with the activity lifecycle.
	    MobclickAgent.onResume(this);
	}
	public void onPause() {
	    super.onPause(); 
	    MobclickAgent.onPause(this);
	}
	
}
