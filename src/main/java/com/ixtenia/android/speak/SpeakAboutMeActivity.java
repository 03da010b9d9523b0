/*
 * Shows two pull-up-to-load lists in a two-page ViewPager: page one is filled from
 * "/community/mylist" and page two from "/v2/community/myfavor". Each list has its own page
 * counter and no-more-data flag. A pull from the list's end either raises the counter and posts
 * again, or shows a toast once the flag is set. Each JSON reply either builds a fresh adapter
 * (page 1) or appends to the existing one. Tapping a row opens the detail screen, and a RESULT_OK
 * return resets both lists and reloads them from page one.
 */
package com.ixtenia.android.speak;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.adapter.MyPostsAdapter;
import com.ixtenia.android.speak.adapter.MyPraisePostsAdapter;
import com.ixtenia.android.speak.bean.MyPostsInfo;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 我说的页面
 */
@SuppressLint("InflateParams")
public class SpeakAboutMeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tab headers; clicking one switches the ViewPager page, which then restyles the icons and
	 * texts below.
	 */
	private LinearLayout ll_first_layout,ll_second_layout;
	private ImageView iv_my_publish,iv_my_praise;
	private TextView tv_my_publish,tv_my_praise;
	/**
	 * Bar half the screen wide along the header bottom, slid between halves by onPageSelected.
	 */
	private ImageView indicator;
	private TextView title_desc;
	private ImageView title_back;
	private ViewPager viewPager;
	private PullToRefreshListView lv_publish,lv_praise;
	private MyPostsAdapter myPostsAdapter;
	private MyPraisePostsAdapter myPraisePostsAdapter;
	ProgressDialog progressDialog;
	List<View> viewList = new ArrayList<View>();
	private int screenW;
	/**
	 * One-based page numbers sent as "page"; each list keeps its own so paging one never shifts
	 * the other.
	 */
	private int PAGE =1; // 页码
	private int PRAISE_PAGE =1; // 我的点赞的页码
	/**
	 * A reply with fewer items than this marks its list as having no further pages.
	 */
	private int PAGESIZE =10;//每页数量
	/**
	 * Set once a reply for the first list is short or empty; cleared only by onActivityResult.
	 */
	private boolean nodata;
	private boolean praiseNodata;
	
	/**
	 * Shared by both requests; each request sets the tag and result listener on it just before
	 * posting.
	 */
	private HttpInteractive httpInstance;
	private Gson gson;
	/**
	 * Last selected page, used as the start offset of the next indicator animation.
	 */
	private int index;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.speak_about_me);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		init();
	}
	
	private void init(){
		// Dismissed by every result handler below, whichever outcome the request has.
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_desc.setText(R.string.speak_about_me);
		title_back.setImageResource(R.drawable.title_back_red);
		ll_first_layout = (LinearLayout) findViewById(R.id.ll_first_layout);
		ll_first_layout.setOnClickListener(this);
		ll_second_layout = (LinearLayout) findViewById(R.id.ll_second_layout);
		ll_second_layout.setOnClickListener(this);
		iv_my_publish = (ImageView) findViewById(R.id.iv_my_publish);
		iv_my_praise = (ImageView) findViewById(R.id.iv_my_praise);
		tv_my_publish = (TextView) findViewById(R.id.tv_my_publish);
		tv_my_praise = (TextView) findViewById(R.id.tv_my_praise);
		indicator = (ImageView) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Building each page view also starts that list's first request, so both load before the
		// user switches pages.
		viewList.add(addFirstView());
		viewList.add(addSecondView());
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		// Width is half the screen, one tab; height is 2 dp converted to pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenW/2,Utils.dip2px(this, 2.0F));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		indicator.setLayoutParams(lp);
	}
	/**
	 * 添加viewpager中的第一个view
	 */
	private View addFirstView(){
		View firstView = LayoutInflater.from(this).inflate(R.layout.speak_about_me_firstview, null);
		lv_publish = (PullToRefreshListView) firstView.findViewById(R.id.lv_publish);
		initListView(lv_publish);
		// Loads page 1 at once; PAGE starts at 1 and nodata at false.
		getMyPublishPost(lv_publish);
		lv_publish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull at the end loads more, matching the PULL_FROM_END mode set in
				// initListView.
				if (lv_publish.isFooterShown()) {
					if (nodata) {
						delayResetListView(getString(R.string.no_data), lv_publish);
					} else {
						// Raised before the request; onFailure lowers it again so the same page is
						// retried on the next pull.
						PAGE++;
						getMyPublishPost(lv_publish);
					}
				}
			}
		});
		
		lv_publish.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position runs one ahead of the adapter index, so one is subtracted
				// to reach the item.
				MyPostsInfo info = (MyPostsInfo) myPostsAdapter.getItem(position-1);
				Intent intent = new Intent(SpeakAboutMeActivity.this,SpeakCommunicationDetailActivity.class);
				intent.putExtra("req_type", 7);
				intent.putExtra("communityId", info.getCommunity_id());
				intent.putExtra("communityName", info.getClassify_name());
				// Request code 1 is not checked later; onActivityResult reloads both lists on any
				// RESULT_OK.
				startActivityForResult(intent,1);
			}
		});
		
		return firstView;
	}
	
	/**
	 * 添加viewpager中的第二个view
	 */
	private View addSecondView(){
		View secondeView = LayoutInflater.from(this).inflate(R.layout.speak_about_me_secondview, null);
		lv_praise = (PullToRefreshListView) secondeView.findViewById(R.id.lv_praise);
		initListView(lv_praise);
		getMyPraisePost(lv_praise);
		lv_praise.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lv_praise.isFooterShown()) {
					// Same rule as the first list, using the praise list's own flag and counter.
					if (praiseNodata) {
						delayResetListView(getString(R.string.no_data), lv_praise);
					} else {
						PRAISE_PAGE++;
						getMyPraisePost(lv_praise);
					}
				}
			}
		});
		
		lv_praise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyPostsInfo info = (MyPostsInfo) myPraisePostsAdapter.getItem(position-1);
				Intent intent = new Intent(SpeakAboutMeActivity.this,SpeakCommunicationDetailActivity.class);
				intent.putExtra("req_type", 7);
				intent.putExtra("communityId", info.getCommunity_id());
				intent.putExtra("communityName", info.getClassify_name());
				startActivityForResult(intent,2);
			}
		});
		
		return secondeView;
	}
	
	private void initListView(PullToRefreshListView lv) {
		// Only the end loading layout is used, so the labels are set only on it (includeStart
		// false, includeEnd true).
		lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		lv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
	}
	
	/**
	 * ViewPager切换监听器
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// With a 1080 px screen x is 540; going from page 0 to 1 slides the bar from 0 to 540
			// px.
			int x = screenW/2;
			Animation animation = new TranslateAnimation(index*x, position*x, 0, 0);
			index = position;
			// The animation moves only the drawing, not the layout, so fill-after keeps the bar at
			// its end offset.
			animation.setFillAfter(true);
			animation.setDuration(300);
			indicator.startAnimation(animation);
			if (position == 0) {
				iv_my_publish.setImageResource(R.drawable.my_publish_selected);
				iv_my_praise.setImageResource(R.drawable.my_praise_default);
				tv_my_publish.setTextColor(getResources().getColor(R.color.experts_tip_color));
				tv_my_praise.setTextColor(getResources().getColor(R.color.bg_btLoadmore));
			}else{
				iv_my_publish.setImageResource(R.drawable.my_publish_default);
				iv_my_praise.setImageResource(R.drawable.my_praise_selected);
				tv_my_publish.setTextColor(getResources().getColor(R.color.bg_btLoadmore));
				tv_my_praise.setTextColor(getResources().getColor(R.color.experts_tip_color));
			}
		}
	}

	/**
	 * Serves the two views built in init; pages are never created here, only attached and
	 * detached.
	 */
	public class MyPagerAdapter extends PagerAdapter{
		List<View> viewList;
		public MyPagerAdapter(List<View> viewList){
			this.viewList = viewList;
		}
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// The view is only detached from the container and stays in the list, so
			// instantiateItem can attach it again.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			// The view itself is the page key, which lets isViewFromObject compare by identity.
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	/**
	 * 获取我的发布
	 */
	private void getMyPublishPost(final PullToRefreshListView lv){
		// Sends the stored session and the current PAGE; a pull raises PAGE before this runs, so
		// the next page is asked for.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", PAGE);
		
		// Tag and listener must be set before post, since the instance is shared with the praise
		// request.
		httpInstance.setTag("/community/mylist");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				// The network-error path still hands its data to the parser, which skips it when
				// null.
				setFirstAdapter(lv, data);
				lv.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				setFirstAdapter(lv, data);
				lv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				// Undoes the increment from the pull, never going below page 1; onCodeError leaves
				// PAGE as it is.
				if (PAGE > 1) {
					PAGE--;
				}
				progressDialog.dismiss();
				lv.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
				lv.onRefreshComplete();
			}
			
		});
		httpInstance.post("/community/mylist", params);
		
	}
	
	/**
	 * 设置我的发布adapter
	 */
	private void setFirstAdapter(PullToRefreshListView lv,String data){
		// Dismissed before parsing so the dialog closes even when parsing throws.
		progressDialog.dismiss();
		try {
			if(data!= null){
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = object.getInt("code");
				switch (returnCode) {
				// Only code 0 changes the list; any other code leaves the shown rows and nodata
				// untouched.
				case 0:
					String info = object.getString("list");
					List<MyPostsInfo> list = gson.fromJson(info, new TypeToken<List<MyPostsInfo>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						// Page 1 replaces the adapter and turns saving on; later pages append to
						// the existing adapter and turn it off.
						if (PAGE == 1) {
							httpInstance.setSaveAble(true);
							myPostsAdapter = new MyPostsAdapter(this, list);
							lv.setAdapter(myPostsAdapter);
						}else{
							httpInstance.setSaveAble(false);
							myPostsAdapter.addList(list);
						}
					}else{
						httpInstance.setSaveAble(false);
					}
					// With PAGESIZE 10, a reply of 7 items or an empty or null list sets nodata;
					// exactly 10 keeps paging on.
					if (list == null || list.size() < PAGESIZE) {
						nodata = true;
					}
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	
	/**
	 * 获取我的点赞
	 */
	private void getMyPraisePost(final PullToRefreshListView lv){
		// Same flow as getMyPublishPost, using PRAISE_PAGE and the praise list's handlers.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", PRAISE_PAGE);
		
		httpInstance.setTag("/v2/community/myfavor");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				setSecondAdapter(lv,data);
				lv.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				setSecondAdapter(lv,data);
				lv.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				// Undoes the pull's increment, floor 1, so the same page is retried.
				if (PRAISE_PAGE > 1) {
					PRAISE_PAGE--;
				}
				progressDialog.dismiss();
				lv.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
				lv.onRefreshComplete();
			}
			
		});
		httpInstance.post("/v2/community/myfavor", params);
	}
	
	/**
	 * 设置我的点赞adapter
	 */
	private void setSecondAdapter(PullToRefreshListView lv,String data){
		// Mirrors setFirstAdapter, but tracks PRAISE_PAGE, praiseNodata and the praise adapter.
		progressDialog.dismiss();
		try {
			if(data!= null){
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = object.getInt("code");
				switch (returnCode) {
				case 0:
					String info = object.getString("list");
					List<MyPostsInfo> list = gson.fromJson(info, new TypeToken<List<MyPostsInfo>>() {
					}.getType());
					if (list != null && list.size() > 0) {
						// Page 1 builds a new adapter, while later pages append to the one built
						// by the first reply.
						if (PRAISE_PAGE == 1) {
							httpInstance.setSaveAble(true);
							myPraisePostsAdapter = new MyPraisePostsAdapter(this, list);
							lv.setAdapter(myPraisePostsAdapter);
						}else{
							httpInstance.setSaveAble(false);
							myPraisePostsAdapter.addList(list);
						}
					}else{
						httpInstance.setSaveAble(false);
					}
					// Short, empty or null replies end paging for this list only.
					if (list == null || list.size() < PAGESIZE) {
						praiseNodata = true;
					}
					break;

				default:
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	
	
	/**
	 * 延迟更新listview
	 */
	private void delayResetListView(final String toast_message, final PullToRefreshListView lv) {
		// Runs for 500 ms with 100 ms ticks that do nothing; only onFinish acts, so the loading
		// footer stays visible for half a second.
		new CountDownTimer(500, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				Toast.makeText(SpeakAboutMeActivity.this, toast_message, Toast.LENGTH_SHORT).show();
				// Closes the pull state the onRefresh call opened; without it the footer would
				// stay in its loading state.
				lv.onRefreshComplete();
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		// Setting the current item fires onPageSelected, which moves the indicator and restyles
		// the tabs.
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.ll_first_layout:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ll_second_layout:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code triggers a full reload of both lists; other result codes keep the
		// current rows.
		if(resultCode == RESULT_OK){
			// Counters and flags are reset before the requests so each reply is treated as page 1
			// and builds a new adapter.
			PAGE = 1;
			nodata = false;
			PRAISE_PAGE = 1;
			praiseNodata = false;
			// The old rows are cleared at once, leaving the list empty until the page-1 reply sets
			// a new adapter.
			lv_publish.setAdapter(null);
			getMyPublishPost(lv_publish);
			lv_praise.setAdapter(null);
			getMyPraisePost(lv_praise);
		}
	}
}
