/*
 * Shows one community category: a list header with its name, description, counts and icon above a
 * pull-to-refresh list of its posts. onCreate runs initVariable, initView, initListener and
 * initData in that order, and initData fetches the category detail, whose success with code 0
 * triggers the first posts fetch. getPostsList pages through posts with currPage, which drops to 1
 * on pull-down or on result code 20 or 21 from a child screen, and rises by one after each
 * non-empty page. Both requests go through the same httpInstance, each setting its own result
 * listener just before posting.
 */
package com.ixtenia.android.speek;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speek.adapter.CommunicationAdapter;
import com.ixtenia.android.speak.bean.ClassifyDetailInfo;
import com.ixtenia.android.speek.bean.PostsListInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 社区指定分类界面
 */
public class SpeekCommunicationActivity extends Activity implements OnClickListener{

	private TextView title_desc; //标题栏标题控件
	private ImageView title_back; //标题栏返回按钮控件
	private ImageView ivCommunicationIcon;
	
	private RelativeLayout rlSendPosts; //“写社区”操作控件
	private TextView tvCommunicationsummary; //分类描述
	private TextView tvJoinCount; //评论数量
	private TextView tvReviewCount; //帖子数量
	
	private int enterType; //进入模块（1：怀孕期  2：哺乳期）
	
	private TextView title_opera;//标题栏操作控件
	
	private RelativeLayout listViewHead;
	private PullToRefreshListView lvCommunication;
	private ListView mListView;
	
	/**
	 * Holds only the page most recently fetched; the rows on screen are whatever the adapter was
	 * given.
	 */
	private List<PostsListInfo> infos;
	
	private CommunicationAdapter adapter; //社区分类帖子集合数据
	
	private Gson gson; //Json解析器
	private HttpInteractive httpInstance; //网络访问管理实例
	private DisplayImageOptions options; //图片显示配置
	
	/**
	 * Read from the intent only when enterType is non-zero; sent with every request and handed to
	 * the search and posting screens.
	 */
	private int classifyId;
	
	//帖子显示页数
	private int currPage = 1;
	
	/**
	 * Passed as the Toast duration, where 1 is the value of Toast.LENGTH_LONG.
	 */
	private final int TOAST_TIME = 1;
	
	/**
	 * Set only when the detail request succeeds; forwarded with each opened post.
	 */
	private String communityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: the custom title is requested in initVariable before initView calls
		// setContentView, and initListener uses views that initView looks up.
		initVariable();
		initView();
		initListener();
		initData();
		
		
	}
	
	
	//初始化变量
	private void initVariable() {
		
		//自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// A missing extra reads as 0, and then the adapter, Gson, HTTP instance and image options
		// are not created and classifyId stays 0.
		enterType = getIntent().getExtras().getInt("enterType"); //获取模块类型
		if(enterType != 0){
			adapter = new CommunicationAdapter(getApplicationContext());
			classifyId = getIntent().getExtras().getInt("classifyId");
			gson = new Gson();
			httpInstance = HttpInteractive.getInstance(this);
			// One default icon serves for loading, an empty URI and a failed load.
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.speek_default_icon)
			.showImageForEmptyUri(R.drawable.speek_default_icon)
			.showImageOnFail(R.drawable.speek_default_icon)
			.build();
		}
		
	}
	
	@SuppressLint("InflateParams") 
	private void initView() {
		
		setContentView(R.layout.speek_communication);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		
		title_opera = (TextView) findViewById(R.id.title_opera);
		// This title is provisional: a successful detail response overwrites it with the category
		// name.
		if(enterType == 1){
			title_desc.setText(R.string.speek_pregnancy);
			
		}else if(enterType == 2){
			title_desc.setText(R.string.speek_parenting);
		}else{
			title_desc.setText(R.string.speek_chat);
		}
		
		title_back.setImageResource(R.drawable.left_return_btn);
		
		title_opera.setBackgroundResource(R.drawable.speek_search);
		title_opera.setVisibility(View.VISIBLE);
		
		lvCommunication = (PullToRefreshListView)findViewById(R.id.lvCommunication);
		// BOTH enables pull-down to reload and pull-up to fetch the next page; the proxy calls
		// with (false, true) relabel only the bottom loading layout.
		lvCommunication.setMode(Mode.BOTH);
		lvCommunication.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lvCommunication.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lvCommunication.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lvCommunication.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
		
		mListView = lvCommunication.getRefreshableView();
		
		listViewHead =(RelativeLayout) getLayoutInflater().inflate(R.layout.speek_communication_title, null);
		
		mListView.addHeaderView(listViewHead);
		
		// The header is added before setAdapter, since older Android versions reject addHeaderView
		// once an adapter is set.
		mListView.setAdapter(adapter);
		
		rlSendPosts =(RelativeLayout) findViewById(R.id.rlSendPosts);
		tvCommunicationsummary = (TextView) findViewById(R.id.tvCommunicationsummary);
		tvJoinCount = (TextView) findViewById(R.id.tvJoinCount);
		tvReviewCount = (TextView) findViewById(R.id.tvReviewCount);
		
		ivCommunicationIcon = (ImageView) findViewById(R.id.ivCommunicationIcon);
		
	}
	
	
	private void initListener() {
		
		title_back.setOnClickListener(this);
		title_opera.setOnClickListener(this);
		rlSendPosts.setOnClickListener(this);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//跳转到社区详情界面
				if(position == 0 | position == 1){
					return;
				}else{
					Intent intent = new Intent(SpeekCommunicationActivity.this, SpeekCommunicationDetailActivity.class);
					intent.putExtra("communityId", ((PostsListInfo) adapter.getItem(position -2)).getCommunity_id());
					intent.putExtra("communityName", communityName);
					// Started for a result so that onActivityResult can reload the list when this
					// screen returns.
					startActivityForResult(intent,100);
				}
			}
		});
		//下拉、上拉刷新
		lvCommunication.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// 下拉
				if (lvCommunication.isHeaderShown()) {
					// 页码清空
					currPage = 1;

					// 获取全部帖子
					getPostsList();
				} else {
					//上拉
					getPostsList();
				}
				
			}
			
		});
		
	}
	
	/**
	 * Only the detail is requested here; its success handler requests the first page of posts, so
	 * the header and communityName are set before any posts arrive from this path.
	 */
	private void initData() {
		
		//获取分类详情
		getClassifyDetail();

	}
	
	private void getClassifyDetail(){
		RequestParams requestParams = httpInstance.getRequestParams();
		requestParams.put("__session", UserInfoUtils.get(SpeekCommunicationActivity.this).getSession());
		requestParams.put("classify_id", classifyId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener(){

			@Override
			public void onSuccess(int statusCode, int code, String result) {
				
				// A null result, a non-zero code or a JSON error leaves the header and list
				// untouched, since the catch block is empty.
				if(result != null){
					JSONTokener jsonParser = new JSONTokener(result);
					try {
						JSONObject response = (JSONObject) jsonParser.nextValue();
						int state = response.getInt("code");
						switch (state) {
						case 0:
							
							String detail = response.getString("detail");
							
							ClassifyDetailInfo info = gson.fromJson(detail, ClassifyDetailInfo.class);
							
							communityName = info.getClassify_name();
							
							title_desc.setText(communityName);
							
							tvCommunicationsummary.setText(info.getDescription());
							
							tvJoinCount.setText(String.valueOf(info.getComment_num()));
							
							tvReviewCount.setText(String.valueOf(info.getPost_num()));
							
							String iconUrl = info.getIcon();
							
							// displayImage receives a non-null string even when the icon is
							// absent; present URLs are trimmed of surrounding whitespace first.
							ImageLoader.getInstance().displayImage(iconUrl != null ? iconUrl.trim() : "",
									ivCommunicationIcon, options);
							
							//获取帖子列表
							getPostsList();
							
							break;
						default:
							break;
						}
						
					} catch (JSONException e) {
						
					}
					
				}
				
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String result) {
				
			}

			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			
		});
		
		httpInstance.post("/community/classifydetail", requestParams);
		
		
	}
	
	
	private void getPostsList(){
		
		RequestParams requestParams = httpInstance.getRequestParams();
		requestParams.put("__session", UserInfoUtils.get(SpeekCommunicationActivity.this).getSession());
		requestParams.put("classify_id", classifyId);
		requestParams.put("page", currPage);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener(){

			@Override
			public void onSuccess(int statusCode, int code, String result) {
				
				// Ending the refresh first stops the spinner on every success path, including
				// empty or unparsable replies; each error callback below does the same.
				lvCommunication.onRefreshComplete();
				
				if(result != null){
					JSONTokener jsonParser = new JSONTokener(result);
					try {
						JSONObject response = (JSONObject) jsonParser.nextValue();
						int state = response.getInt("code");
						switch (state) {
						case 0:
							
							String list = response.getString("list");
							
							infos = gson.fromJson(list, new TypeToken<List<PostsListInfo>>(){}.getType());
							
							// Page 1 replaces the adapter rows and later pages append. currPage
							// advances only after a non-empty page: after pages 1 and 2 load it is
							// 3, and an empty page 3 leaves it at 3 so the next pull-up asks for
							// page 3 again.
							if(infos != null && infos.size()>0){
								
								//判断是否是第一页
								if(currPage == 1){
									adapter.setData(infos);
									adapter.notifyDataSetChanged();
								}else{
									adapter.addData(infos);
									adapter.notifyDataSetChanged();
								}
								currPage++;
							}else{
								// Also shown when page 1 is empty; the adapter is left as it was.
								Toast.makeText(SpeekCommunicationActivity.this, "没有更多数据", TOAST_TIME).show();
							}
							
							break;
						default:
							break;
						}
						
					} catch (JSONException e) {
						
					}
				}
				
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				lvCommunication.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String result) {
				lvCommunication.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				lvCommunication.onRefreshComplete();
			}
			
		});
		
		httpInstance.post("/community/list",requestParams);
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:  //跳转到搜索界面
			
			Intent intent = new Intent(getApplicationContext(), SpeekSearchActivity.class);
			intent.putExtra("classifyId", classifyId);
			startActivity(intent);
			
			break;
		case R.id.rlSendPosts: //跳转到发帖界面
			
			Intent intent1 = new Intent(getApplicationContext(), SpeekPostsActivity.class);
			intent1.putExtra("classifyId", classifyId);
			// Started for a result so onActivityResult can reload the posts after posting.
			startActivityForResult(intent1,100);
			
			break;

		default:
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 20 from the detail or 21 from the posting screen reloads from page 1;
		// requestCode is not checked.
		if(20 == resultCode || 21 == resultCode){
			currPage = 1;
			getPostsList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
