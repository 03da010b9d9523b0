/*
 * Shows the user's own posts as a paged, pull-to-refresh list. Every load posts the current page
 * number. A non-empty response replaces the adapter's data when it is page 1 and appends it
 * otherwise, then advances the page. onResume and pull-down reset to page 1, while pull-up
 * requests the next page. The shared HttpInteractive listener is set just before each post.
 */
package com.ixtenia.android.speek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speek.adapter.MyPostsAdapter;
import com.ixtenia.android.speek.bean.MyPostsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeekMyPostsActivity extends Activity implements View.OnClickListener{

	private PullToRefreshListView myPostsListView;
	
	private TextView title_desc;
	private ImageView title_back;
	
	private MyPostsAdapter adapter; 
	
	private HttpInteractive httpInstance;

	private Gson gson;
	
	/**
	 * Holds only the most recent page's items; the adapter keeps the full list.
	 */
	private List<MyPostsInfo> myPostsInfos;
	
	/**
	 * Passed as a Toast duration, where 1 is Toast.LENGTH_LONG.
	 */
	private final int TOAST_TIME = 1;
	
	/**
	 * Next page to request; it starts at 1 and advances only after a non-empty page arrives.
	 */
	private int currPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// No data is loaded here; onResume, which always follows onCreate, makes the first
		// request.
		initVariable();
		
		initView();
		
		initListener();
	}

	private void initVariable(){
		
		// A window feature must be requested before setContentView, which is why this runs in
		// initVariable before initView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		adapter = new MyPostsAdapter(getApplicationContext());//初始化适配器
		
		gson = new Gson();
		
		httpInstance = HttpInteractive.getInstance(this);	
	}
	
	private void initView(){
		setContentView(R.layout.speek_myposts);
		//设置标题的布局
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        
		myPostsListView = (PullToRefreshListView)findViewById(R.id.myPostsListView);
		
		title_desc = (TextView)findViewById(R.id.title_desc);
		title_back = (ImageView)findViewById(R.id.title_back);
		
		title_desc.setText(R.string.speek_myposts_title);//"我的帖子"
		title_back.setImageResource(R.drawable.left_return_btn);
		
		myPostsListView.setAdapter(adapter);
		// BOTH enables pull-down to refresh and pull-up to load more; the next four calls relabel
		// only the end (footer) indicator.
		myPostsListView.setMode(PullToRefreshBase.Mode.BOTH);
		myPostsListView.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        myPostsListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        myPostsListView.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        myPostsListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
	}
	
	private void initListener(){
		
		title_back.setOnClickListener(this);
		
		myPostsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// the list's header occupies position 0
				MyPostsInfo info = (MyPostsInfo)adapter.getItem(position - 1);
				
				Intent intent = new Intent(SpeekMyPostsActivity.this, SpeekCommunicationDetailActivity.class);
				// The post's community id and its category name are passed to the detail screen.
				intent.putExtra("communityId", info.getCommunity_id());
				intent.putExtra("communityName", info.getClassify_name());
				startActivity(intent);
			}
		});
		
		myPostsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Pull-down resets to page 1 so the response replaces the list. Pull-up keeps
				// currPage, so after a first load of page 1 it requests page 2 and appends.
				if (myPostsListView.isHeaderShown()) {
					
					currPage = 1;
					
					initData();
				} else {
					initData();
				}
			}
		});
	}
	
	private void initData(){
		
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, int code, String data) {

				// Stopped before parsing, so the indicator ends even if the body is null or
				// malformed.
				myPostsListView.onRefreshComplete();
				
				if (data != null) {
					
					JSONTokener token = new JSONTokener(data);
					try {
						
						JSONObject object = (JSONObject)token.nextValue();
						int returnCode = object.getInt("code");
						
						switch (returnCode) {
							case 0:
								String info = object.getString("list");
								
								myPostsInfos = gson.fromJson(info, new TypeToken<List<MyPostsInfo>>(){}.getType());
								
								if (myPostsInfos != null && myPostsInfos.size() > 0){
								
									// Reads currPage when the response arrives, so a reset between
									// post and response changes whether data is replaced or
									// appended.
									if(currPage == 1){
										adapter.setData(myPostsInfos);
										adapter.notifyDataSetChanged();
									}else{
										adapter.addData(myPostsInfos);
										adapter.notifyDataSetChanged();
									}
									
									// After loading page 1, for example, currPage becomes 2, the
									// page the next pull-up asks for.
									currPage++;
								}else{
								
									// An empty page leaves currPage unchanged, so the next pull-up
									// asks for the same page again.
									Toast.makeText(SpeekMyPostsActivity.this, "没有更多数据", TOAST_TIME).show();
								}
								break;

							default:
								break;
						}
					} catch (JSONException e) {}
				}
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
				myPostsListView.onRefreshComplete();
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
				myPostsListView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
				myPostsListView.onRefreshComplete();
			}
		});
		httpInstance.post("/community/mylist", params);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloading page 1 on every resume, such as returning from a post's detail, replaces the
		// list with fresh data.
		currPage = 1;
		initData();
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

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}
}
