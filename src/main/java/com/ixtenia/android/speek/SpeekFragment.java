/*
 * Shows the community page: a swipeable banner of images and three category tiles with comment
 * counts. When the view is created, and on each pull-down refresh, a banner list request is
 * posted; only that request's success callback starts the category request, so categories are
 * never fetched when the banner request fails. Both requests use one shared HttpInteractive
 * instance and set its result listener just before posting. Banner responses become ImageViews
 * handed to the inner pager adapter. Category responses fill the tiles and decide which tile
 * clicks open SpeekCommunicationActivity.
 */
package com.ixtenia.android.speek;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speek.bean.BannerInfo;
import com.ixtenia.android.speek.bean.ClassifyInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @see Description:爱聊页面
 *
 */
public class SpeekFragment extends Fragment implements View.OnClickListener{

	/**
	 * Root view inflated in onCreateView; initView looks up every child widget through it.
	 */
	private View view;
	private RelativeLayout rlSpeekMyposts;
	private RelativeLayout rlSpeekPregnancy;
	private RelativeLayout rlSpeekParenting;
	private RelativeLayout rlSpeekChat;
	
	private ViewPager speekviewPager;
	private LinearLayout llspekmain;
	/**
	 * Page views shared with MyAdapter; it stays null until the first banner response, so getCount
	 * reports 0 before then.
	 */
	private List<ImageView> viewList;
	
	private TextView tvChatCount;//闲聊
	private TextView tvParentingCount;//育儿
	private TextView tvPregnancyCount;//怀胎10月
	private TextView tvPregnancy;
	private TextView tvParenting;
	private TextView tvChat;
	
	private TextView title_desc;
	
	private PullToRefreshScrollView pullScrollView;// 下拉刷新容器
	
	/**
	 * Null until a category response with code 0 arrives; entries 0, 1 and 2 drive the pregnancy,
	 * parenting and chat tiles in that order.
	 */
	private List<ClassifyInfo> classifyInfos = null;//评论分类实体
	/**
	 * Read by the pager click listener at the same index as viewList, so the two lists must keep
	 * the same order and length.
	 */
	private List<BannerInfo> bannerInfos = null;//顶部图片轮播实体
	
	private Gson gson;
	private HttpInteractive httpInstance;
	private DisplayImageOptions options;
	
	private MyAdapter myAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.speek_main, container , false);
		
		// Order matters: initView hands myAdapter to the pager, so initVariable must run first;
		// initData needs both httpInstance and pullScrollView.
		initVariable();
		
		initView();
		
		initListener();
		
		initData();
		
		return view;
	}


	private void initVariable(){
		
		gson = new Gson();
		
		httpInstance = HttpInteractive.getInstance(getActivity());
		
		// One default icon is shared by the loading, empty-URI and failure states, so a missing or
		// broken banner still shows a picture.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon).build();
		
		myAdapter = new MyAdapter();
	}
	
	private void initView(){
		
		rlSpeekMyposts = (RelativeLayout)view.findViewById(R.id.rlSpeekMyposts);
		rlSpeekPregnancy = (RelativeLayout)view.findViewById(R.id.rlSpeekPregnancy);
		rlSpeekParenting = (RelativeLayout)view.findViewById(R.id.rlSpeekParenting);
		rlSpeekChat = (RelativeLayout)view.findViewById(R.id.rlSpeekChat);
		
		tvChatCount = (TextView)view.findViewById(R.id.tvChatCount);
		tvParentingCount = (TextView)view.findViewById(R.id.tvParentingCount);
		tvPregnancyCount = (TextView)view.findViewById(R.id.tvPregnancyCount);
		
		tvPregnancy = (TextView)view.findViewById(R.id.tv001);
		tvParenting = (TextView)view.findViewById(R.id.tv003);
		tvChat = (TextView)view.findViewById(R.id.tv005);
		
		title_desc = (TextView)view.findViewById(R.id.title_desc);
		title_desc.setText(getResources().getString(R.string.ilove_speek));//爱聊
		
		speekviewPager = (ViewPager)view.findViewById(R.id.speekviewPager);
		// The adapter is attached while still empty; pages appear once getBanner supplies views
		// and notifies it.
		speekviewPager.setAdapter(myAdapter);//设置适配器
		
		llspekmain = (LinearLayout)view.findViewById(R.id.llspekmain);
		
		pullScrollView = (PullToRefreshScrollView)view.findViewById(R.id.pullScrollView);
	}
	
	private void initListener(){
		
		rlSpeekMyposts.setOnClickListener(this);
		rlSpeekPregnancy.setOnClickListener(this);
		rlSpeekParenting.setOnClickListener(this);
		rlSpeekChat.setOnClickListener(this);
		
		pullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Only a pull from the header side reloads; any other refresh event only leaves
				// the indicator running until some request completes.
				if (pullScrollView.isHeaderShown()) {
					
					initData();
				}
			}
		});
	}
	
	/**
	 * Only the banner request starts here; the category request is chained from its success
	 * callback.
	 */
	private void initData(){
		
		getBannerInfo(); 
	}

	private void getBannerInfo(){
		
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		params.put("type", 2);
		
		// The listener lives on the shared instance, so it is set immediately before this post to
		// receive this request's result.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				
				// Runs first, before any parsing, so categories load whether the banner data is
				// null, malformed or has a non-zero code; it replaces the listener for the next
				// post.
				getClassifyInfo();//获取爱聊分类信息
				
				pullScrollView.onRefreshComplete();
				
				if (data != null) {
					
					JSONTokener token = new JSONTokener(data);
					try {
						
						JSONObject object = (JSONObject)token.nextValue();
						int returnCode = object.getInt("code");
						
						switch (returnCode) {
						
							case 0:
								
								String info = object.getString("list");
								bannerInfos = gson.fromJson(info, new TypeToken<List<BannerInfo>>(){}.getType());
								
								// An empty or missing list hides the banner container instead of
								// showing an empty pager.
								if (bannerInfos != null && bannerInfos.size() > 0) {
									
									getBanner(bannerInfos);//获取顶部滚动条实体信息
								} else {//隐藏滚动条
		
									llspekmain.setVisibility(View.GONE);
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
				
				// Each error path only stops the refresh indicator; categories are not requested
				// and earlier banners stay in place.
				pullScrollView.onRefreshComplete();
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
				pullScrollView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
				pullScrollView.onRefreshComplete();
			}
		});
		
		httpInstance.post("/banner/bannerlist", params);
	}
	
	/**
	 * Builds one ImageView per banner, in list order. Each starts with the decoded default icon,
	 * then ImageLoader replaces it asynchronously. A null URL is passed as an empty string, which
	 * the options turn into the default icon.
	 */
	private void getBanner(List<BannerInfo> bannerInfos){
		
		List<ImageView> imageViews = new ArrayList<ImageView>();
		
		ImageLoader imageLoader = ImageLoader.getInstance();
		
		for (int i = 0; i < bannerInfos.size(); i++) {
			
			ImageView view = new ImageView(getActivity());
			view.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.speek_default_icon));
			
			String imgUrl = bannerInfos.get(i).getImg_url();
			
			// FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			
			imageLoader.displayImage(imgUrl != null ? imgUrl.trim() : "", view, options);
			
			imageViews.add(view);
		}
		
		// Swaps the adapter's list and notifies it; because getItemPosition returns POSITION_NONE,
		// every existing page is dropped and rebuilt from the new views.
		myAdapter.setData(imageViews);
		myAdapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Posts the category request with only the session. The three error callbacks do nothing,
	 * because the banner handler has already ended the refresh.
	 */
	private void getClassifyInfo(){
		
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {

				if (data != null) {
					
					JSONTokener token = new JSONTokener(data);
					try {
						
						JSONObject object = (JSONObject)token.nextValue();
						int returnCode = object.getInt("code");
						
						switch (returnCode) {
						
							case 0:
								
								String info = object.getString("list");
								// Replaces classifyInfos even if the list is shorter than three;
								// operaUI and onClick each check the size they need.
								classifyInfos = gson.fromJson(info, new TypeToken<List<ClassifyInfo>>(){}.getType());
								
								operaUI();//处理UI
								
								break;
	
							default:
								break;
						}
					} catch (JSONException e) {}
				}
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				
				
			}
		});
		
		httpInstance.post("/community/classify", params);
	}

	private void operaUI(){
		
		// Needs all three entries: with two, for example, it returns and the tiles keep their
		// earlier text.
		if (classifyInfos == null || classifyInfos.size() < 3) return;
		
		tvPregnancyCount.setText(String.valueOf(classifyInfos.get(0).getComment_num()));
		tvPregnancy .setText(classifyInfos.get(0).getClassify_name());
		
		tvParentingCount.setText(String.valueOf(classifyInfos.get(1).getComment_num()));
		tvParenting.setText(classifyInfos.get(1).getClassify_name());
		
		tvChatCount.setText(String.valueOf(classifyInfos.get(2).getComment_num()));
		tvChat.setText(classifyInfos.get(2).getClassify_name());
	}
	
	@Override
	public void onClick(View v) {
		
		// Until categories load, every tile ignores clicks, including My Posts, which does not use
		// category data.
		if (classifyInfos == null || classifyInfos.size() == 0) return;
		
		switch (v.getId()) {
		
			case R.id.rlSpeekMyposts:
				
				startActivity(new Intent(getActivity(), SpeekMyPostsActivity.class));//进入我的帖子
				break;
	
			case R.id.rlSpeekPregnancy:
				
				// Index 0 exists here because the early return guarantees at least one entry.
				if (classifyInfos.get(0) != null) {
					
					Intent intent = new Intent(getActivity(), SpeekCommunicationActivity.class);
					intent.putExtra("enterType", 1);//怀胎
					intent.putExtra("classifyId", classifyInfos.get(0).getClassify_id());//分类id
					startActivity(intent);	
				}
				
				break;
	
			case R.id.rlSpeekParenting:
				
				// Size above 1 is checked because only a non-empty list is guaranteed at this
				// point.
				if (classifyInfos.size() > 1 && classifyInfos.get(1) != null) {
					
					Intent intent = new Intent(getActivity(), SpeekCommunicationActivity.class);
					intent.putExtra("enterType", 2);//育儿
					intent.putExtra("classifyId", classifyInfos.get(1).getClassify_id());//分类id
					startActivity(intent);	
				}
					
				break;
	
			case R.id.rlSpeekChat:
				
				// Returns instead of breaking; the effect is the same because nothing follows the
				// switch.
				if (classifyInfos.size() < 3 
						|| classifyInfos.get(2) == null) return;
				
				Intent intent = new Intent(getActivity(), SpeekCommunicationActivity.class);
				intent.putExtra("enterType", 3);//闲聊
				intent.putExtra("classifyId", classifyInfos.get(2).getClassify_id());//分类id
				startActivity(intent);
				break;
	
			default:
				break;
		}
	}
	
	/**
	 * Inner class so that it can read the fragment's viewList and bannerInfos and start activities
	 * through the fragment.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();//内容也就是itme个数
		}
		
		public void setData(List<ImageView> pViewList){
			viewList = pViewList;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the ImageView itself, as instantiateItem returns it.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager that no old page survives a data change, so
			// notifyDataSetChanged rebuilds every page.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			
			// Does nothing while the list is empty, matching instantiateItem's null return in that
			// state.
			if (viewList == null || viewList.size() == 0) return;
			
			container.removeView((View) object);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			if (viewList == null || viewList.size() == 0) return null;
			
			// Adds the stored ImageView itself rather than a new one, so its loaded image survives
			// pages being destroyed and re-added.
			ImageView imageView = viewList.get(position);
				
			container.addView(imageView);
			
			// The click below looks up bannerInfos at this same index, which relies on getBanner
			// building viewList in bannerInfos order.
			final int fposition = position;

			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(), SpeekOperatActActivity.class);
					// Passes the banner's web URL under the key SpeekOperatActActivity reads.
					intent.putExtra("operaUrl", bannerInfos.get(fposition).getWeb_url());
					startActivity(intent);
				}
			});
			
			return viewList.get(position);
		}
	}
}
