/*
 * Shows one expert's profile (taken from the "experts_id" intent extra) above a pull-to-refresh
 * list of that expert's consultation questions, and lets the user follow, like, search or ask the
 * expert. The expert detail request fills the header views and the first list, and a separate
 * paged request appends later pages to the same list. Follow and like requests each post an action
 * and then fetch the detail again, so the header always redraws from server state. The lists
 * mAdvInfos, mAdvInfosTotal and currentPage are shared by all of these callbacks. A placeholder
 * item flagged empty stands in for the list until real entries arrive.
 */
package com.ixtenia.android.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.expert.adapter.ExpertIntroduceAdapter;
import com.ixtenia.android.expert.bean.AdvisoryInfo;
import com.ixtenia.android.expert.bean.ExpertInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 专家简介页面
 */
public class ExpertIntroduceActivity extends Activity implements View.OnClickListener {

	/**  网络请求操作类对象  */
	private HttpInteractive    httpInstance;
	
	/**  加载更多网络请求操作类对象  */
	private HttpInteractive    getMoreHttpInstance;
	
	/**  Gson解析对象  */
	private Gson gson;
	
	/**  专家对象  */
	private ExpertInfo mExpertInfo = null;
	
	/**  从网络请求获取的数据  */
	private List<AdvisoryInfo> mAdvInfos = null;
	
	/**  总Item数据  */
	private List<AdvisoryInfo> mAdvInfosTotal = new ArrayList<AdvisoryInfo>();
	
	/**  专家头像链接  */
	private String img_headUrl = null;
	
	/**
	 * 当前页 刚开始是第二页
	 */
	private int currentPage;
	
	/**   专家ID */
	private int expertId;
	
	// view 组件
	/**  Item头部布局  */
	private View headView;
	
	/**  专家头像视图  */
	private ImageView headPortraitImg;
	
	/**  昵称视图  */
	private TextView nickText;                                                                                                                                  
	
	/**  是否天使视图  */
	private TextView isAngelText;
	
	/**  是否专家视图  */
	private TextView isExpertText;
	
	/**  标题描述  */
	private TextView titleText;
	
	/**  关注布局  */
	private LinearLayout attentionLayout;
	
	/**  专家认证描述 */
	private TextView attestaInfoText;
	
	/**  赞布局    */
	private LinearLayout praiseLayout;
	
	/**  我要向他咨询按钮    */
	private Button mewilladvisoryButton;
	
	/**  关注图标    */
	private ImageView attentionIcon;
	
	/**  关注描述  */
	private TextView attentionText;
	
	/**  点赞文本  */
	private TextView praiseCountText;
	
	/**  点赞图标  */
	private ImageView praiseIcon;
	
	/**  上拉刷新结合  */
	private PullToRefreshListView mPullToReView;
	
	/**  专家Item布局适配器 */
	private ExpertIntroduceAdapter adapter;
	
	/**  顶部左侧图标  */
	private ImageView title_back;
	
	/**  顶部描述  */
	private TextView title_desc;
	
	/**  顶部操作图标  */
	private TextView title_opera;
	
	/**  图片下载加载器配置 */
	private DisplayImageOptions options;
	
	// progressDialog
	/**  进度框  */
	ProgressDialog progressDialog;
	
	// onCreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initVariable must run before initView because it calls requestWindowFeature, which
		// Android only accepts before setContentView. initListener comes last because it wires the
		// views that initView looks up.
		initVariable();
		initView();
		
		initListener();
	}
	
	// onStart
	@Override
	protected void onStart() {
		super.onStart();
		
		// The expert detail is fetched on every onStart, so coming back from the search, advisory
		// or issue screens reloads the header and the first list.
		initData();
	}
	
	/**
	 * 初始化除布局外的其它对象
	 */
	private void initVariable() {
		// 设置自定义标题栏支持
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 图片下载显示   默认配置
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.speek_default_icon) 
		.showImageForEmptyUri(R.drawable.speek_default_icon)
		.showImageOnFail(R.drawable.speek_default_icon)
		.cacheOnDisk(true)			//图片缓存
		.build();
		// get Gson
		gson = new Gson();
		// http instance
		httpInstance = HttpInteractive.getInstance(this);
		// The paging request uses its own handle, so its listener setup stays apart from the one
		// that the detail, follow and like calls install on httpInstance.
		getMoreHttpInstance = HttpInteractive.getInstance(this);
		// current page
		currentPage = 2; 
		// 初始化专家详情对象
		mExpertInfo = new ExpertInfo();
		// 获取专家ID
		expertId = getIntent().getIntExtra("experts_id", 0);
		// 实例化 详情适配器
		adapter = new ExpertIntroduceAdapter(this);
		// Starts empty rather than null, so the first load-more response can append to it before
		// any detail has arrived.
		mAdvInfos = new ArrayList<AdvisoryInfo>();
	}
	
	/**
	 * 初始化视图
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		// 加载顶部条布局
		setContentView(R.layout.expert_intro_activity);
		// Uses the custom title feature requested in initVariable, and must come after
		// setContentView.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,  R.layout.custom_title);
		
		//加载头部视图布局
		headView = LayoutInflater.from(this).inflate(R.layout.expert_intro_headview, null);
		//昵称
		nickText = (TextView) headView.findViewById(R.id.intro_expert_name);
		//是否冠为天使
		isAngelText = (TextView) headView.findViewById(R.id.intro_identifying_momangel);
		//是否冠为专家
		isExpertText = (TextView) headView.findViewById(R.id.intro_identifying_expter);
		//专家描述
		titleText = (TextView) headView.findViewById(R.id.intro_expert_desc);
		// 关注布局
		attentionLayout = (LinearLayout) headView.findViewById(R.id.intro_addattention);
		// 专家认证描述
		attestaInfoText = (TextView) headView.findViewById(R.id.tvExpertAttestationInfo);
		//专家头像
		headPortraitImg = (ImageView) headView.findViewById(R.id.intro_headportrait);
		//点赞布局
		praiseLayout = (LinearLayout) headView.findViewById(R.id.intro_praise_ll);
		//我要向他咨询 按钮
		mewilladvisoryButton = (Button) headView.findViewById(R.id.expert_intro_mewilladvisory);
		//关注图标
		attentionIcon = (ImageView) headView.findViewById(R.id.intro_attention_icon);
		//关注文字
		attentionText = (TextView) headView.findViewById(R.id.intro_attention);
		//点赞图标
		praiseIcon = (ImageView) headView.findViewById(R.id.intro_praisecount_icon);
		//点赞文字
		praiseCountText = (TextView) headView.findViewById(R.id.intro_praisecount);
		
		//下拉刷新
		mPullToReView = (PullToRefreshListView) findViewById(R.id.intro_pullReView);
		
		// 通用顶部控件布局
		title_back = (ImageView) findViewById(R.id.title_back); 
		// The custom title bar's left icon works as back, and its right view shows a search icon
		// and opens expert search.
		title_back.setImageResource(R.drawable.left_return_btn);
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_desc.setText(R.string.expert_intro_title);
		
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_opera.setBackgroundResource(R.drawable.speek_search);
		title_opera.setVisibility(View.VISIBLE);
		
		// 切换刷新时是否允许滚动
		mPullToReView.setScrollingWhileRefreshingEnabled(!mPullToReView.isScrollingWhileRefreshingEnabled());
		// 上拉显示更多 底部刷新
		mPullToReView.setMode(PullToRefreshBase.Mode.BOTH);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The only data load tied to onStart; paging starts in initListener.
		getExpertIntroduceInfo();
	}
	
	/**
	 * 初始化监听器
	 */
	private void initListener() {
		//返回
		title_back.setOnClickListener(this);
		
		//搜索
		title_opera.setOnClickListener(this);
		
		//我要向他咨询 按钮
		mewilladvisoryButton.setOnClickListener(this);
		
		//关注
		attentionLayout.setOnClickListener(this);
		
		//点赞
		praiseLayout.setOnClickListener(this);
		
		// listView 下拉刷新监听
		mPullToReView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			// With Mode.BOTH, a pull-down shows the header and reloads the detail from scratch,
			// while a pull-up shows the footer and asks for the next page.
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉事件
				if(mPullToReView.isHeaderShown()) {
					//重置当前页
					currentPage = 2;
					// A new list replaces the old one, so the detail response starts from the
					// first list again instead of adding onto old pages.
					mAdvInfos = new ArrayList<AdvisoryInfo>();
					getExpertIntroduceInfo();
				}
				// 上拉事件
				if(mPullToReView.isFooterShown()) {
					loadMoreconSult();
				}
			}
			
		});
		
		// headView is added before setAdapter, which older ListView versions require for header
		// views.
		ListView lv = mPullToReView.getRefreshableView();
		lv.addHeaderView(headView);
		//列表为空时显示暂无数据项
		if(adapter.getCount()==0){
			// When the adapter has no rows, one AdvisoryInfo flagged empty goes into
			// mAdvInfosTotal so the list shows a no-data row.
			AdvisoryInfo info=new AdvisoryInfo();
			info.setEmpty(true);
			mAdvInfosTotal.add(info);
			adapter.setData(mAdvInfosTotal);
		}
		// The first load-more fires right after this, asking for page 2 even before the detail
		// response returns.
		lv.setAdapter(adapter);
		//注册列表项Item点击事件
		lv.setOnItemClickListener(onItemClickListener);
		//设置当前页刚开始为2
		currentPage = 2;
		//加载更多
		loadMoreconSult();
	}

	/**
	 * 专家提问列表项点击监听
	 */
	private AdapterView.OnItemClickListener onItemClickListener =new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 and 1 are the two list headers, so taps there are ignored, and so are
			// taps when the only row is the empty placeholder. For example, tapping position 4
			// opens adapter item 2, passing that item's qid along with the expert id.
			if(position >= 2 && !(mAdvInfosTotal.size()==1&&mAdvInfosTotal.get(0).isEmpty())){
				Intent intent = new Intent(ExpertIntroduceActivity.this, ExpertIssueDetailsActivity.class);
				// 传入ID 
				intent.putExtra("experts_id", expertId);
				// 减去两个列表头部
				intent.putExtra("qid", ((AdvisoryInfo) adapter.getItem(position-2)).getQid());
				startActivity(intent);
			}
		}
		
	};
	/**
	 * 专家介绍列表信息拉取
	 */
	private void getExpertIntroduceInfo() {
		// Sends the session token and the expert id, and tags the request with the id as a string.
		RequestParams params = httpInstance.getRequestParams();
		//会话令牌
		params.put("__session", UserInfoUtils.get(this).getSession());
		//专家ID
		params.put("experts_id", expertId);
		//请求标记
		httpInstance.setTag("" + expertId);
		// This listener is installed on httpInstance right before the post below, replacing any
		// listener a follow call set earlier.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Every callback ends the pull-to-refresh animation first, so the spinner stops
				// whether the request succeeds or fails.
				mPullToReView.onRefreshComplete();
				if (data != null) {
					JSONTokener json = new JSONTokener(data);
					JSONObject jw;
					try {
						// The body is parsed twice: org.json reads the "detail" object as a string
						// for Gson, and HttpJsonParser reads "code" and "list".
						jw = (JSONObject) json.nextValue();
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						// 获取信息成功
						switch (returnCode) {
						// Only code 0 updates the screen; any other code leaves the current header
						// and list as they are.
						case 0:
							//请求的结果
							String info = jw.getString("detail");
							mExpertInfo = gson.fromJson(info, ExpertInfo.class);
							//专家图片头像链接
							img_headUrl = mExpertInfo.getAvatar();
							// 显示专家图片
							ImageLoader.getInstance().displayImage(
									img_headUrl != null ? img_headUrl : "", headPortraitImg, options);
							// The header views are filled before the list is parsed, so a list
							// that fails to parse still leaves the profile shown.
							doStatusLoadView(mExpertInfo);
							JsonArray advArray = HttpJsonParser.getJsonObject(data)
									.get("list").getAsJsonArray();
							mAdvInfos = gson.fromJson(advArray,	new TypeToken<List<AdvisoryInfo>>() {}.getType());
							if(mAdvInfos != null) {
								// The save flag on the handle is set by whether Gson produced a
								// list from "list".
								httpInstance.setSaveAble(true);
							} else {
								httpInstance.setSaveAble(false);
							}
							// Real entries replace mAdvInfosTotal only while it still holds just
							// the empty placeholder; after that it is not touched here.
							if((mAdvInfos.size()>0)&&(mAdvInfosTotal.size()==1&&mAdvInfosTotal.get(0).isEmpty())){
								//清除暂无数据项
								mAdvInfosTotal.clear();
								//添加真实数据
								mAdvInfosTotal.addAll(mAdvInfos);
							}
							// An empty list borrows the contents of mAdvInfosTotal. For example,
							// on a first load with no questions, mAdvInfos becomes the single
							// placeholder, so the no-data row still shows.
							if(mAdvInfos.size()==0){
								//加载暂无数据
								mAdvInfos.addAll(mAdvInfosTotal);
							}
							
							// Paging starts again from page 2 after each detail load, so the next
							// pull-up continues straight after this list.
							currentPage = 2;
							// The adapter now shows mAdvInfos, the same list that load-more
							// appends to.
							adapter.setData(mAdvInfos);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// Takes the same steps as onSuccess on a body that comes with a network error, except
			// that it leaves the save flag unchanged.
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				mPullToReView.onRefreshComplete();
				if (data != null) {
					JSONTokener json = new JSONTokener(data);
					JSONObject jw;
					try {
						jw = (JSONObject) json.nextValue();
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						// 获取信息成功
						switch (returnCode) {
						case 0:
							//请求的结果
							String info = jw.getString("detail");
							mExpertInfo = gson.fromJson(info, ExpertInfo.class);
							//专家图标头像链接
							img_headUrl = mExpertInfo.getAvatar();
							// 显示专家图片
							ImageLoader.getInstance().displayImage(
									img_headUrl != null ? img_headUrl : "", headPortraitImg, options);
							doStatusLoadView(mExpertInfo);
							JsonArray advArray = HttpJsonParser.getJsonObject(data)
									.get("list").getAsJsonArray();
							mAdvInfos = gson.fromJson(advArray,	new TypeToken<List<AdvisoryInfo>>() {}.getType());
							if((mAdvInfos.size()>0)&&(mAdvInfosTotal.size()==1&&mAdvInfosTotal.get(0).isEmpty())){
								//清除暂无数据项
								mAdvInfosTotal.clear();
								//添加真实数据
								mAdvInfosTotal.addAll(mAdvInfos);
							}
							if(mAdvInfos.size()==0){
								//加载暂无数据
								mAdvInfos.addAll(mAdvInfosTotal);
							}
							currentPage = 2;
							adapter.setData(mAdvInfos);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			// A failure without a body only stops the refresh animation; the views keep their last
			// data.
			@Override
			public void onFailure(int statusCode, int code) {
				mPullToReView.onRefreshComplete();
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				mPullToReView.onRefreshComplete();
			}
		});
		
		//请求参数
		httpInstance.post("/experts/expertdetail", params);
	}
	
	/**
	 * Only defers to the base class; every screen here is opened with startActivity, so no result
	 * is expected.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**	
	 * 填充数据到控件 
	 * 
	 * @param expertInfo
	 */
	@SuppressLint("NewApi")
	private void doStatusLoadView(ExpertInfo expertInfo) {
		
		//获取专家昵称
	    nickText.setText(expertInfo.getNick());
	    
	    //点赞次数
	    praiseCountText.setText("" + expertInfo.getDig());
	    
	    // Employer and title show on two lines of one TextView.
	    titleText.setText(expertInfo.getEmployer() + "\n" + expertInfo.getTitle());
	    
	    // The body goes through Html.fromHtml so the six &nbsp; entities become spaces that indent
	    // the first line.
	    attestaInfoText.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + expertInfo.getAttestation_info()));
	    
	    //是否是天使
	    if(expertInfo.getIs_angel() == 1) {
	    	// The badges are only ever made visible here; their hidden state comes from the
	    	// layout.
	    	isAngelText.setVisibility(View.VISIBLE);
	    }
	    
	    //是否是专家
	    if(expertInfo.getIs_pro() == 1) {
	    	isExpertText.setVisibility(View.VISIBLE);
	    }
	    
	    //是否关注
	    if(expertInfo.getIs_follow() == 1) {
	    	// When is_follow is 1 the follow button reads as already followed with the cancel
	    	// icon; otherwise it offers to follow.
	    	attentionText.setText("已关注");
	    	attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.export_attention_cancle));
	    } else {
	    	attentionText.setText("关注");
	    	attentionIcon.setImageDrawable(getResources().getDrawable(R.drawable.export_attention));
	    }
	    
	    //是否点过赞
	    if (expertInfo.getIs_good() == 1) {
	    		// When is_good is 1 the like count turns grey on a grey background; otherwise it
	    		// is red on the unchecked background.
	    		praiseCountText.setTextColor(Color.parseColor("#bababa"));
	    		praiseIcon.setImageDrawable(getResources().getDrawable(R.drawable.export_praise_cancle));
	    			// 背景  色系更新
	    			praiseLayout.setBackground(getResources().getDrawable(R.drawable.expert_intro_gray));
	    } else {
	    		praiseCountText.setTextColor(Color.parseColor("#ff7878"));
	    		praiseIcon.setImageDrawable(getResources().getDrawable(R.drawable.export_praise_ok));
	    		// 背景 色系更新
	    		praiseLayout.setBackground(getResources().getDrawable(R.drawable.expert_operate_unchecked));
	    }
	}

	@Override
	public void onClick(View v) {
		// Dispatches every click registered in initListener by view id; list rows are handled by
		// onItemClickListener instead.
		switch (v.getId()) {
		//返回
		case R.id.title_back:
			this.finish();
			break;
		//搜索
		case R.id.title_opera:
			Intent intent2 = new Intent(ExpertIntroduceActivity.this, ExpertSearchListActivity.class);
			intent2.putExtra("experts_id", expertId);
			startActivity(intent2);
			break;
		//关注	
		case R.id.intro_addattention:
			// mExpertInfo is set in initVariable, so this check passes even before the detail
			// loads, and the flags then hold their Java defaults.
			if (mExpertInfo != null) {
				// 查看是否关注   取消关注操作
				if(mExpertInfo.getIs_follow() == 1) {
					
					// Unfollowing asks for confirmation first, while following is sent at once
					// without a dialog.
					CustomDeleteDialog cdd = new CustomDeleteDialog(ExpertIntroduceActivity.this);
					cdd.setTitleText("取消专家关注","确定取消对该专家的关注吗？");
					cdd.setButtonText("确定","取消");
					cdd.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {
						
						@Override
						public void OnDailogListen(int code, View view) {
							switch (code) {
								//0 确定
								case 0:
									// The dialog reports 0 for the confirm button, and only that
									// sends is_attention 0.
									doAttention(0);
									break;
								//1 取消
								default:
									break;
							}
						}
					});
					cdd.show();
					
				} else {
					// is_attention 1 asks the server to follow.
					doAttention(1);
				}
			}
			break;
		//赞
		case R.id.intro_praise_ll:
			// Each tap sends a like request; the server reply and the detail reload decide what
			// the button shows.
			doDig();
			break;
		//我要向他咨询 
		case R.id.expert_intro_mewilladvisory:
			// Passes the avatar URL and nickname from the last detail load; before any load these
			// can be null.
			Intent intent = new Intent(ExpertIntroduceActivity.this, ExpertAdvisoryActivity.class);
			//专家图片链接
			intent.putExtra("img_headUrl", img_headUrl );
			intent.putExtra("experts_id",expertId );
			intent.putExtra("nickname", mExpertInfo.getNick());
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 专家关注处理
	 * 
	 * @param isAttentionId
	 */
	private void doAttention(final int isAttentionId) {
		// Sends type 1 for an expert target, the expert id as object_id, and 1 or 0 in
		// is_attention.
		RequestParams params = httpInstance.getRequestParams();
		//会话令牌
		params.put("__session", UserInfoUtils.get(this).getSession());
		//关注的动作类型 1 专家
		params.put("type", 1);
		//专家ID
		params.put("object_id", expertId);
		//是否关注 
		params.put("is_attention", isAttentionId);
		// The listener is replaced on the shared httpInstance before posting, and
		// getExpertIntroduceInfo replaces it again when the reload below runs.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					// 关注成功
					switch (returnCode) {
						case 0:
							// The message depends on is_follow as it stood before this request,
							// since the reload has not run yet.
							String tipInfo;
							// 如果是取消关注  显示提示信息 和重置专家状态
							if(mExpertInfo.getIs_follow() != 1) {
								tipInfo = "关注成功";
								mExpertInfo.setIs_good(0);
							} else {
								tipInfo = "你取消了对该专家的关注";
								mExpertInfo.setIs_good(1);
							}
							Toast.makeText(ExpertIntroduceActivity.this, tipInfo, Toast.LENGTH_LONG).show();
							// Fetches the detail again so the follow label and icon come from the
							// server's new state.
							getExpertIntroduceInfo();
							break;
						// Codes 1 to 4 each show their own error text, and nothing is reloaded.
						case 1:
							Toast.makeText(ExpertIntroduceActivity.this,"关注对象ID不能为空" ,Toast.LENGTH_LONG).show();
							break;
						case 2:
							Toast.makeText(ExpertIntroduceActivity.this,"关注类型参数错误" ,Toast.LENGTH_LONG).show();
							break;
						case 3:
							Toast.makeText(ExpertIntroduceActivity.this,"操作类型不合法" ,Toast.LENGTH_LONG).show();
							break;
						case 4:
							Toast.makeText(ExpertIntroduceActivity.this,"操作重复" ,Toast.LENGTH_LONG).show();
							break;
						default:
							break;
					}
				}
			}
			
			// Network errors and failures are ignored here, so the follow button keeps its old
			// state.
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
		});
		
		// post请求数据
	    httpInstance.post("/notice/attention", params);
	}
	
	/**
	 * 专家点赞处理
	 */
	private void doDig() {
		// Shows a progress dialog and posts with affirmHandler instead of a result listener; both
		// handler callbacks dismiss that dialog.
		RequestParams params = httpInstance.getRequestParams();
		//会话令牌
		params.put("__session", UserInfoUtils.get(this).getSession());
		//专家id
		params.put("experts_id", expertId);
		//创建进度框
		progressDialog = CustomeredProgressDialog.show(
				ExpertIntroduceActivity.this, null, getString(R.string.isloading));
		//post请求数据
		httpInstance.post("/experts/dig", params,affirmHandler);
	}
	
	/**
	 * 响应处理类  从原始网络请求中分离处理
	 */
	AsyncHttpResponseHandler affirmHandler = new AsyncHttpResponseHandler() {
		// Handles the like response outside the HttpInteractive listener mechanism.
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] resultAry) {
			// The dialog is dismissed before parsing, so a JSON error cannot leave it on screen.
			progressDialog.dismiss();
			Object result = HttpJsonParser.parse(statusCode, resultAry, ExpertIntroduceActivity.this);
			// HttpJsonParser.parse returns a String for a body to read; other results are skipped.
			if (!(result instanceof Integer) && result instanceof String) {
				JSONTokener json = new JSONTokener((String) result);
				JSONObject jw;
				try {
					jw = (JSONObject) json.nextValue();
					int code = jw.getInt("code");
					switch (code) {
							// The like message shows only when is_good was not 1 before the
							// request; the reload then redraws the like state.
							case 0:
								//赞  
								if (mExpertInfo.getIs_good() != 1) {
									Toast.makeText(ExpertIntroduceActivity.this,"点赞 ", Toast.LENGTH_LONG).show();
								}
								// Reloads the detail to refresh the like count and colours.
								getExpertIntroduceInfo();
								break;
							case 1:
								Toast.makeText(ExpertIntroduceActivity.this,"专家ID不能为空", Toast.LENGTH_LONG).show();
								break;
						default:
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
			// On failure only the dialog is closed; the like state stays unchanged.
			progressDialog.dismiss();
		}
	};
	
	/**
	 * 加载更多数据请求处理
	 */
	private void loadMoreconSult() {
		// Requests page currentPage of the expert's consultations with the session token.
		RequestParams params = getMoreHttpInstance.getRequestParams();
		//会话令牌
		params.put("__session", UserInfoUtils.get(this).getSession());
		//当前页
		params.put("page", currentPage);
		//专家ID
		params.put("experts_id", expertId);
		// Tagged with the same expert id string as the detail request.
		getMoreHttpInstance.setTag("" + expertId);
		getMoreHttpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// The animation stops before parsing, because an empty or missing page returns
				// without touching the views.
				mPullToReView.onRefreshComplete();
				if (data != null) {
					JsonArray advArray = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
					List<AdvisoryInfo> infos = gson.fromJson(advArray, new TypeToken<List<AdvisoryInfo>>() {}.getType());
					// 加载成功
					if (infos != null && infos.size() >= 1) {
						// The save flag follows whether the page had entries: true here, false in
						// the else branch.
						getMoreHttpInstance.setSaveAble(true);
						// New entries are appended to mAdvInfos, the list the adapter already
						// shows, so earlier pages stay visible.
						mAdvInfos.addAll(infos);
						
						// currentPage moves on only after a non-empty page. For example, starting
						// at 2, one page with entries makes the next request ask for 3, while an
						// empty page keeps asking for 3.
						if (adapter != null) {
							adapter.setData(mAdvInfos);
							adapter.notifyDataSetChanged();
							//当前页数++ 
							currentPage++;
						}
					} else {
						getMoreHttpInstance.setSaveAble(false);
					}
				}
			}
			
			// Appends a page from an error body the same way, but leaves the save flag unchanged.
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				mPullToReView.onRefreshComplete();
				if (data != null) {
					JsonArray advArray = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
					List<AdvisoryInfo> infos = gson.fromJson(advArray, new TypeToken<List<AdvisoryInfo>>() {}.getType());
					// 加载成功
					if (infos != null && infos.size() >= 1) {
						mAdvInfos.addAll(infos);
						if (adapter!= null) {
							adapter.setData(mAdvInfos);
							adapter.notifyDataSetChanged();
							//当前页数++ 
							currentPage++;
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				mPullToReView.onRefreshComplete();
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				mPullToReView.onRefreshComplete();
			}
		});
		//post请求网络数据
		getMoreHttpInstance.post("/experts/loadmoreconsult", params);
	}
	
	@Override
	public void onResume() {
		// Resume and pause both report to the analytics agent, so this screen's visible time is
		// tracked.
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Paired with the onResume call above.
		super.onPause();
		//友盟统计
		MobclickAgent.onPause(this);
	}
}
