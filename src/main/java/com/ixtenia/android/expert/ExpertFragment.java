/*
 * Builds the expert tab: a pull-to-refresh list of experts fetched page by page from
 * "/experts/list", under a header that holds a banner ViewPager filled from "/banner/bannerlist".
 * onCreateView inflates the layout and then runs initVariable, initView, initLinstener and
 * initData in order. currentPage and expertInfos are shared state. Pulling down, or returning from
 * an expert page, resets them to page 1 with a fresh list; pulling up requests currentPage; each
 * non-empty successful page moves it on by one. Banner images become ImageViews in viewList, and
 * the dot indicators in tips follow the selected page through onPageSelected.
 */
package com.ixtenia.android.expert;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.adapter.ExpertAdapter;
import com.ixtenia.android.expert.bean.ExpertInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.bean.BannerInfo;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 专家
 * @class ExpertFragment
 */
public class ExpertFragment extends Fragment implements ViewPager.OnPageChangeListener{
	/**
	 * The inflated root of the fragment; initView finds the list and the title inside it.
	 */
	private View view = null;//索引视图

	private PullToRefreshListView mPullToReView;
	
	private View headView;
	/**
	 * The next page to request. It starts at 1 and grows by one after each page that is appended,
	 * so after pages 1 and 2 have loaded it is 3.
	 */
	private int currentPage;
	private HttpInteractive httpInstance;
	
	/**
	 * Experts gathered across all loaded pages; a refresh replaces it with a new list, and the
	 * adapter is handed this same reference.
	 */
	private List<ExpertInfo> expertInfos = null;
	private List<BannerInfo> bannerInfos = null;
	//广告视图
	private ViewPager expertviewPager;
	//广告轮播
	private List<ImageView> viewList;
	
	private ViewGroup group;
	private TextView title_desc;
	private RelativeLayout rlExpertIndex ;
	/**
	 * Dot indicators, one per banner, given views only when there is more than one banner.
	 */
	private ImageView[] tips;
	private DisplayImageOptions options = null;
	//服务数据JSON转化
	private Gson gson;
	
	// 服务Adapter
	private ExpertAdapter adapter;
	// 广告Adapter
	private MyAdapter myAdapter;
	
	/**
	 * Banner requests use their own instance from getNewInteractive, so setting its listener
	 * leaves the listener that getExpertInfo sets on httpInstance in place.
	 */
	private HttpInteractive newhttpiInteractive;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The first two rows of the list are headers (the pull-to-refresh header and
			// headView), so position 2 maps to adapter item 0; tapping position 5, for example,
			// opens the expert at index 3.
			if (position < 2) {
				return;
			}
			Intent intent = new Intent(getActivity(), ExpertIntroduceActivity.class);
			ExpertInfo expertInfo = (ExpertInfo)ExpertFragment.this.adapter.getItem(position -2);
			int uId = expertInfo.getUid();
			intent.putExtra("experts_id", uId);
			// Any result from the expert page, whatever its code, triggers the full reload in
			// onActivityResult.
			startActivityForResult(intent, 200);
		}
		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.expert_index_fragment, container,false);
		initVariable();
		initView();
		initLinstener();
		initData();
		return view;
	}

	@Override
	public void onResume(){
		// Closes any refresh indicator left open, for example when a request ended while the
		// fragment was not showing.
		if(mPullToReView!=null)
			mPullToReView.onRefreshComplete();
		super.onResume();
	}	
	@Override
	public void onPause(){
		if(mPullToReView!=null)
			mPullToReView.onRefreshComplete();
		super.onPause();
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads from the first page into a new list whatever the request or result code.
		currentPage = 1;
		expertInfos = new ArrayList<ExpertInfo>();
		getExpertInfo();
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * 初始化变量
	 */
	private void initVariable() {
		// Unlike the detail screen, these options also cache images in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.speek_default_icon).showImageForEmptyUri(R.drawable.speek_default_icon).showImageOnFail(R.drawable.speek_default_icon).cacheInMemory(true).cacheOnDisk(true).build();
		currentPage = 1;
		gson = new Gson();
		viewList = new ArrayList<ImageView>();
		httpInstance = HttpInteractive.getInstance(getActivity());
		myAdapter = new MyAdapter();
		adapter = new ExpertAdapter(getActivity(),options);
		expertInfos = new ArrayList<ExpertInfo>();
	}

	/**
	 * 实例化视图
	 */
	@SuppressLint("InflateParams") 
	private void initView() {
		// Inflated with no parent because it becomes a ListView header later, which is why the
		// lint warning is suppressed.
		headView = LayoutInflater.from(getActivity()).inflate(R.layout.expert_index_headview, null);

		mPullToReView = (PullToRefreshListView)view.findViewById(R.id.expert_pullReView);
		expertviewPager = (ViewPager) headView.findViewById(R.id.expertviewPager);
		expertviewPager.setAdapter(myAdapter);
		title_desc = (TextView)view.findViewById(R.id.title_desc);
		title_desc.setText(R.string.expert_title);
		group = (ViewGroup) headView.findViewById(R.id.llViewGroup);
		// This flips the library's current setting rather than setting a fixed value.
		mPullToReView.setScrollingWhileRefreshingEnabled(!mPullToReView.isScrollingWhileRefreshingEnabled());
		// BOTH allows pulling down from the top and pulling up from the bottom, and onRefresh
		// tells the two apart.
		mPullToReView.setMode(PullToRefreshBase.Mode.BOTH);
		
		rlExpertIndex = (RelativeLayout)headView.findViewById(R.id.rlExpertIndex);
	}
	
	

	/**
	 * 初始化监听器
	 */
	private void initLinstener() {
		mPullToReView.setOnItemClickListener(onItemClickListener);
		expertviewPager.setOnPageChangeListener(this);
		mPullToReView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull from the top reloads from page 1; a pull from the bottom fetches the next
				// page into the existing list.
				if(refreshView.isHeaderShown()){
					currentPage = 1;
					expertInfos = new ArrayList<ExpertInfo>();
					getExpertInfo();
				}
				if(refreshView.isFooterShown()){
					getExpertInfo();
				}
			}
			
		});
		ListView lv = mPullToReView.getRefreshableView();
		// The header is added before setAdapter because older Android releases reject
		// addHeaderView once an adapter is set.
		lv.addHeaderView(headView);
		lv.setAdapter(adapter);
		
		currentPage = 1;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The banner request and the expert request run independently, and either one can close
		// the refresh indicator.
		getBannerInfo();
		getExpertInfo();
	}
	 //获取广告轮播信息
    private void getBannerInfo(){
    	newhttpiInteractive = HttpInteractive.getNewInteractive(getActivity());
		RequestParams params = newhttpiInteractive.getRequestParams();
		params.put("__session",UserInfoUtils.get(getActivity()).getSession());
		params.put("type", 3);
		newhttpiInteractive.setTag("3");
		newhttpiInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {

				mPullToReView.onRefreshComplete();
				if(data != null){
					// The banner list is read only when the response has a body.
					JsonArray info = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
					bannerInfos = gson.fromJson(info,new TypeToken<List<BannerInfo>>(){}.getType());
					if(bannerInfos != null){
						// The instance is marked saveable only when the list parses to a non-null
						// value.
						newhttpiInteractive.setSaveAble(true);
						getBanner(bannerInfos);
					}else{
						newhttpiInteractive.setSaveAble(false);
					}
					// The whole banner area is hidden when there are no banners.
					if(bannerInfos != null && bannerInfos.size()>0){
						rlExpertIndex.setVisibility(View.VISIBLE);
					}else{
						rlExpertIndex.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				mPullToReView.onRefreshComplete();
				// A network-error response that still carries a body is shown as banners in the
				// same way as a success.
				if(data != null){
					JsonArray info = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
					bannerInfos = gson.fromJson(info,new TypeToken<List<BannerInfo>>(){}.getType());
					if(bannerInfos != null && bannerInfos.size()>0){
						rlExpertIndex.setVisibility(View.VISIBLE);
					}else{
						rlExpertIndex.setVisibility(View.GONE);
					}
					getBanner(bannerInfos);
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
		newhttpiInteractive.post("/banner/bannerlist", params);
    }
	/**
	 * 获取服务数据
	 */
	private void getExpertInfo() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		// Sends currentPage, which refreshes reset to 1 and successful appends advance.
		params.put("page", currentPage);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode,int code,String data) {
				mPullToReView.onRefreshComplete();
				if(data != null){
					int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					// Only a response with code 0 changes the list.
					if(returnCode == 0){
						List<ExpertInfo> infos = null;
						// A parse failure is swallowed, leaving infos null, and is then handled
						// like an empty page.
						try {
							JsonArray info = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
							infos = gson.fromJson(info,new TypeToken<List<ExpertInfo>>(){}.getType());
						} catch (Exception e) {
						}
						// On an empty page nothing is appended and currentPage stays the same, so
						// the next pull-up asks for the same page again.
						if(infos == null || infos.size()<1){
							httpInstance.setSaveAble(false);
						}else{
							httpInstance.setSaveAble(true);
							expertInfos.addAll(infos);
							if(adapter != null){
								adapter.setData(expertInfos);
								adapter.notifyDataSetChanged();
								// initVariable always creates the adapter, so each appended page
								// advances the counter.
								currentPage += 1;
							}
						}
					}
				}
			}
			@Override
			public void onCodeError(int statusCode,int code) {
				mPullToReView.onRefreshComplete();

			}
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				mPullToReView.onRefreshComplete();
				if(data != null){
					int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					if(returnCode == 0){
						// A code-0 network-error response replaces the current list with its list,
						// treated as page 1.
						currentPage = 1;
						List<ExpertInfo> infos = null;
						try {
							JsonArray info = HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
							infos = gson.fromJson(info,new TypeToken<List<ExpertInfo>>(){}.getType());
						} catch (Exception e) {
						}
						// An empty or unparsable list leaves the current expert list and page as
						// they were.
						if(infos != null && infos.size()>=1){
							expertInfos = new ArrayList<ExpertInfo>();
							expertInfos.addAll(infos);
							if(adapter != null){
								adapter.setData(expertInfos);
								adapter.notifyDataSetChanged();
								// After the reset above, this leaves currentPage at 2, ready for
								// the next pull-up.
								currentPage += 1;
							}
						}
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				mPullToReView.onRefreshComplete();

			}
		});
		
		httpInstance.post("/experts/list", params);
	}
	
	/**
	 * 获取广告信息
	 * @param bannerInfos
	 */

	private void getBanner(final List<BannerInfo> bannerInfos){
		// Builds one ImageView per banner; a null URL becomes an empty string, which shows the
		// empty-URI placeholder from options.
		List<ImageView> imageViews = new ArrayList<ImageView>();
		for (int i = 0; i < bannerInfos.size(); i++) {
			ImageView view = new ImageView(getActivity());
			String imgUrl = bannerInfos.get(i).getImg_url();
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(imgUrl !=null ?imgUrl.trim() :"", view,options);
			imageViews.add(view);
		}
		
		if(myAdapter != null){
			myAdapter.setData(imageViews);
			myAdapter.notifyDataSetChanged();
			// One slot per page, so the dots match the banner count.
			tips = new ImageView[myAdapter.getCount()];
			// With a single banner no dot views are created.
			if(tips.length > 1){
				for (int i = 0; i < tips.length; i++) {
					ImageView imageViwe = new ImageView(getActivity());
					imageViwe.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
					tips[i] = imageViwe;
					// The first dot starts selected to match page 0.
					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.guide_point_choose);
					} else {
						tips[i].setBackgroundResource(R.drawable.guide_point_default);
					}
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 10;
					layoutParams.rightMargin = 10;
					layoutParams.bottomMargin = 15;
					// Each dot is added to the indicator row with these margins.
					group.addView(imageViwe, layoutParams);
				}
			}
			
		}
	}
	/**
	 * 广告Adapter
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count follows whatever list setData last stored in the shared viewList field.
			return viewList == null ? 0 :viewList.size();
		}
		public void setData(List<ImageView> pViewList){
			viewList = pViewList;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/** 从容器中移除item的视图 */
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			if (viewList == null || viewList.size() == 0) {
				return;
			}
			// Each page is a fixed ImageView from viewList, so a destroyed page is detached from
			// the container, not discarded.
			container.removeView(viewList.get(position));
		}

		/** 将item中初始化对象放入容器 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The stored ImageView is attached directly instead of being built anew, and the same
			// instance is returned as the page key that isViewFromObject compares.
			if (viewList != null && viewList.size() != 0) {
				final int fposition = position;
				ImageView imageView = (ImageView) viewList.get(position);
				container.addView(imageView);
				imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Uses the fragment's bannerInfos field, opening the detail screen with
						// the clicked banner's image URL and logging an analytics event first.
						Intent intent = new Intent(ExpertFragment.this.getActivity(),ExpertDetectActivity.class);
						intent.putExtra("operaUrl", bannerInfos.get(fposition).getImg_url());
						MobclickAgent.onEvent(ExpertFragment.this.getActivity(), "and_non_invasive_click");
						ExpertFragment.this.startActivity(intent);
					}
				});
				return viewList.get(position);
			}
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// The modulo keeps the index within the banner count; with one page per banner it equals
		// the position, so page 2 of 3 highlights dot 2.
		setImageBackground(arg0 % viewList.size());
	}

	/**
	 * 添加指示
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Marks only the dot at selectItems as chosen and resets every other dot.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.guide_point_choose);
			} else {
				tips[i].setBackgroundResource(R.drawable.guide_point_default);
			}
		}
	}
}
