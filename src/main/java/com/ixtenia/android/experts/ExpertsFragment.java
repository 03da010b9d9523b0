/*
 * Shows a paged list of experts loaded from "/v4/angelexperts/list", with a banner pager from
 * "/v1/banner/activitybanner" in the list header. onCreateView runs initVariables before
 * initViews, because initViews needs the inflater, adapter, HTTP helpers and image options set up
 * first. Pull-down reloads page 1 and pull-up asks for the next page. The refresh listener,
 * dataAdapter and the failure handler all share PAGE and nodata, so they must be kept consistent.
 * Banner results fill viewList, tips and bannerInfos, which MyAdapter and the page-change
 * callbacks then read by matching index.
 */
package com.ixtenia.android.experts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.qrcode.activities.CaptureActivity;
import com.ixtenia.android.speak.bean.BannerInfo;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.web.NIFTYActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 专家天使界面
 *
 */
public class ExpertsFragment extends Fragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	/** 选择所在医院的请求码 */
	public static final int CHOSE_HOSPITAL_REQUEST_CODE = 201;

	public static boolean HOSPITAL_CHANGED = false;
	final int PAGE_SIZE = 10;

	TextView scanQR;
	ProgressDialog progressDialog;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private ExpertAngelAdapter expertAngelAdapter;
	RequestParams requestRecommendParams;
	boolean no_data = false;
	/**
	 * Current page number, starting at 1. A pull-down resets it to 1, a pull-up increments it, and
	 * a failed request lowers it again when it is above 1.
	 */
	private int PAGE = 1;
	/**
	 * Sent as "size". A page with fewer rows than this sets nodata.
	 */
	private int PAGESIZE = 10;
	/**
	 * These public fields are read by onResume: when refreshPage is true, the row at refreshPos is
	 * updated with praise_num and both flags are reset.
	 */
	public boolean refreshPage = false;
	public int refreshPos = 0;
	public int praise_num = 0;
	HttpInteractive httpInstance;
	ViewPager bannerViewPager;
	HttpInteractive bannerInstance;
	UserInfoUtils uUtils;
	DatabaseUtils dbUtils;
	/**
	 * Kept so banner clicks can map a pager position to the web URL at the same index.
	 */
	private List<BannerInfo> bannerInfos = null;
	FrameLayout top_act_banner;
	ViewGroup group;
	LayoutInflater inflater;
	Activity context;
	/**
	 * Shared with MyAdapter. It stays null until the first banner load, so getCount returns 0
	 * until then.
	 */
	private List<ImageView> viewList;
	private MyAdapter myAdapter;
	/**
	 * Indicator dots, one per banner page. Its elements are only filled when there is more than
	 * one page.
	 */
	private ImageView[] tips;
	private DisplayImageOptions options;
	Gson gson;
	ImageView topActivity;
	View expertsMain, mainHead;
	String uid;
	ImageView expertExplain;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// uUtils must be set before initVariables, which reads the uid from it.
		expertsMain = inflater.inflate(R.layout.expert_main, container, false);
		uUtils = UserInfoUtils.get(getActivity());
		initVariables();
		initViews();
		return expertsMain;
	}

	public ExpertsFragment() {

	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		// The adapter is null until a first page has loaded, so no row update can happen before
		// that.
		if (refreshPage && refreshPos >= 0 && expertAngelAdapter != null) {
			expertAngelAdapter.refreshItemPlus1(refreshPos, praise_num);
			refreshPage = false;
			refreshPos = 0;
		}

		super.onResume();
	}

	/**
	 * 初始化变量
	 */
	private void initVariables() {
		// Context and inflater are needed here because initViews inflates the header and getBanner
		// builds ImageViews from them.
		context = getActivity();
		inflater = LayoutInflater.from(context);
		httpInstance = HttpInteractive.getInstance(context);
		bannerInstance = HttpInteractive.getInstance(context);
		gson = new Gson();
		uid = uUtils.getUid();
		dbUtils = DatabaseUtils.getInstance(context);
		// The pager adapter starts empty and is attached in initViews. Banner data arrives later
		// through setData.
		myAdapter = new MyAdapter();

		// The default icon shows while an image loads, for an empty URI and on failure. Loaded
		// images are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true)
				.build();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// The header holds the banner pager and dots and is added to the list as a header view
		// below.
		mainHead = inflater.inflate(R.layout.expert_main_head, null);
		top_act_banner = (FrameLayout) mainHead.findViewById(R.id.top_act_banner);
		group = (ViewGroup) mainHead.findViewById(R.id.llViewGroup);
		bannerViewPager = (ViewPager) mainHead.findViewById(R.id.speekviewPager);
		bannerViewPager.setAdapter(myAdapter);
		bannerViewPager.setOnPageChangeListener(this);
		// Runs before the list request. Its handlers change top_act_banner, which has already been
		// found above.
		getBannerInfo();
		scanQR = (TextView) expertsMain.findViewById(R.id.scan_qr_code);
		expertExplain = (ImageView) expertsMain.findViewById(R.id.title_opera);
		expertExplain.setOnClickListener(this);
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				getActivity(), true);
		pullToRefreshListView = (PullToRefreshListView) expertsMain
				.findViewById(R.id.lv);
		// BOTH allows pull-down and pull-up. The labels below are set only on the end (pull-up)
		// loading layout.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(  
				getString(R.string.pull_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel(getString(R.string.loading));
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel(getString(R.string.release_to_load));
		pullToRefreshListView.getLoadingLayoutProxy(false, true)
				.setLoadingDrawable(
						getResources().getDrawable(R.drawable.indicator_arrow));
		listView = pullToRefreshListView.getRefreshableView();
		listView.addHeaderView(mainHead);
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(listener);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A pull-down (header shown) resets PAGE to 1 and clears nodata. A pull-up
						// requests PAGE+1 unless nodata is set; for example, after page 3 returned
						// 10 rows, a pull-up asks for page 4.
						if (MedicalApplication.NETWORKCONTECTION) {
							if (pullToRefreshListView.isHeaderShown()) {
								PAGE = 1;
								nodata = false;

								getDoctorList();
							} else {
								if (nodata) {
									// No request is made here. The timer in delayResetListView
									// ends the refresh after onRefresh has returned.
									delayResetListView(getString(R.string.no_data));
								} else {
									PAGE++;
									getDoctorList();
								}
							}
						} else {
							delayResetListView(getString(R.string.network_disconnection));
						}

					}

				});

		// The first load uses PAGE 1.
		getDoctorList();
		initListener();

	}

	private void initListener() {
		scanQR.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opens the introduction screen with reqType 1.
		case R.id.title_opera:
			startActivity(new Intent(getActivity(),ExpertAngelIntroduceActivity.class).
					putExtra("reqType", 1));
			break;
		case R.id.scan_qr_code:// 扫描二维码
			Intent intent2 = new Intent(context, CaptureActivity.class);
			// Started through the host activity, so request code 1 is delivered to the activity's
			// onActivityResult, not to this fragment.
			intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Waits 500 ms, ignoring the 100 ms ticks, then shows the message as a short toast (duration
	 * 0) and ends the refresh animation.
	 */
	private void delayResetListView(final String toast_message) {
		CountDownTimer timer = new CountDownTimer(500, 100) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Toast.makeText(getActivity(), toast_message, 0).show();
				pullToRefreshListView.onRefreshComplete();
			}
		};
		timer.start();
	}

	/**
	 * 获取医生列表
	 */
	private void getDoctorList() {
		// The listener must be registered before post so this response reaches the handlers below.
		RequestParams params =  httpInstance.getRequestParams();
		params.put("page", PAGE);
		params.put("size", PAGESIZE);
		httpInstance.setTag("1");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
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
				// Undoes the pull-up increment so the next pull-up retries the same page; for
				// example, PAGE goes 2 to 3 and a failure restores it to 2. Page 1 is never
				// lowered.
				if (PAGE > 1) {
					PAGE--;
				}
				progressDialog.dismiss();
				pullToRefreshListView.onRefreshComplete();
			}
		});
		httpInstance.post("/v4/angelexperts/list", params);

	}

	/**
	 * Set when a page returns fewer than PAGESIZE rows. It blocks further pull-ups until a
	 * pull-down clears it.
	 */
	private boolean nodata;
	/**
	 * Expects an object with "code" and "list". Only code 0 is handled; other codes leave the list
	 * as it is.
	 */
	private void dataAdapter(String data) {
		progressDialog.dismiss();
		try {
			if (data != null) {
				JSONTokener jsonParser = new JSONTokener(data);
				JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
				int returnCode = jsonObject.getInt("code");
				switch (returnCode) {
				case 0:
					String info = jsonObject.getString("list");
					Type type = new TypeToken<List<ExpertBean>>() {
					}.getType();
					List<ExpertBean> list = gson.fromJson(info, type);// 把json串转换为任意类型结合
					if (list != null && list.size() > 0) {

						// Page 1, including any pull-down reload, replaces the adapter. Later
						// pages are appended to it. setSaveAble is true only for a non-empty first
						// page.
						if (PAGE == 1) {
							httpInstance.setSaveAble(true);
							expertAngelAdapter = new ExpertAngelAdapter(
									getActivity(), list);
							listView.setAdapter(expertAngelAdapter);

						} else {
							httpInstance.setSaveAble(false);
							expertAngelAdapter.addList(list);
						}

					}else{
						httpInstance.setSaveAble(false);
					}
					// For example, 7 rows with PAGESIZE 10 sets nodata. Exactly 10 rows leaves it
					// false, so the next pull-up requests another page.
					if (list.size() < PAGESIZE) {
						nodata = true;
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}

	}

	/**
	 * 获取广告数据
	 */
	private void getBannerInfo() {
		// Sends the session and type 3, tagged "3".
		RequestParams params = bannerInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("type", 3);
		bannerInstance.setTag("3");
		bannerInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					try {

						JSONTokener jsonParser = new JSONTokener(data);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int returnCode = jsonObject.getInt("code");
						switch (returnCode) {
						case 0:
							String info = jsonObject.getString("list");
							bannerInfos = gson.fromJson(info,
									new TypeToken<List<BannerInfo>>() {
									}.getType());
							if (null != bannerInfos && bannerInfos.size() > 0) {
								bannerInstance.setSaveAble(true);
								top_act_banner.setVisibility(View.VISIBLE);
								getBanner(bannerInfos);
								initListener();
							} else {
								bannerInstance.setSaveAble(false);
								top_act_banner.setVisibility(View.GONE);
								initListener();
							}
							break;

						default:

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}

				}

			}

			@Override
			public void onCodeError(int statusCode, int code) {
				// Hides the banner when the server returns an error code.
				top_act_banner.setVisibility(View.GONE);
				
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (data != null) {
					try {

						JSONTokener jsonParser = new JSONTokener(data);
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int returnCode = jsonObject.getInt("code");
						switch (returnCode) {
						case 0:
							String info = jsonObject.getString("list");
							bannerInfos = gson.fromJson(info,
									new TypeToken<List<BannerInfo>>() {
									}.getType());
							if (null != bannerInfos && bannerInfos.size() > 0) {
								bannerInstance.setSaveAble(true);
								top_act_banner.setVisibility(View.VISIBLE);
								getBanner(bannerInfos);
							} else {
								bannerInstance.setSaveAble(false);
								top_act_banner.setVisibility(View.GONE);
							}
							break;

						default:

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}

				}

			}

			@Override
			public void onFailure(int statusCode, int code) {
				// Hides the banner when the request fails.
				top_act_banner.setVisibility(View.GONE);

			}
		});
		bannerInstance.post("/v1/banner/activitybanner", params);
	}

	/**
	 * 专家列表项的点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 天使与医生打开各自的详情页
			if (position < 2) {
				return;
			}
			Intent intent = new Intent(getActivity(),
					expertAngelAdapter.getExpertType(position - 2) == 0 ? ExpertAngelDetailActivity.class
							: ExpertDoctorDetailActivity.class);
			if (position >= 1) {
				// This index is stored so that onResume can update the same row.
				intent.putExtra("refresh_pos", position - 2);
			}
			intent.putExtra("id",
					expertAngelAdapter.getData().get(position - 2).getId());
			// Request code 9 goes through the host activity.
			getActivity().startActivityForResult(intent, 9);
		}
	};

	/**
	 * 设置广告
	 * 
	 */
	private void getBanner(List<BannerInfo> bannerInfos) {
		// Builds one ImageView per banner, showing the default icon until the loader replaces it.
		// width and height are overwritten on each pass, so the last banner's size decides the
		// layout.
		List<ImageView> imageViews = new ArrayList<ImageView>();// 图片资源的数组

		ImageLoader imageLoader = ImageLoader.getInstance();// 初始化imageLoader
		ImageView imageView;
		int width = -1;
		int height = -1;
		// 循环创建广告图片并放入到imageview数组中
		for (int i = 0; i < bannerInfos.size(); i++) {

			imageView = new ImageView(getActivity());
			imageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.speek_default_icon));// 默认图片
			String url = bannerInfos.get(i).getImg_url();// 获取图片地址
			width = bannerInfos.get(i).getWidth();
			height = bannerInfos.get(i).getHeight();
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(url != null ? url.trim() : "", imageView,
					options);
			imageViews.add(imageView);

		}
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		RelativeLayout.LayoutParams rlpms;
		Point size = new Point();
		display.getSize(size);
		// Scales the banner height to the screen width; for example, a 1080-wide screen and a
		// 720x240 banner give 1080/720*240 = 360. If either size is not positive, the banner uses
		// wrap content.
		if (height > 0 && width > 0) {
			// 按屏幕宽度等比缩放广告高度
			int actualWidth = size.x;
			int actualHeight = (int) ((float) actualWidth / width * height);
			rlpms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					actualHeight);
		} else {
			rlpms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		top_act_banner.setLayoutParams(rlpms);
		myAdapter.setData(imageViews);
		myAdapter.notifyDataSetChanged();
		// The array length equals the banner count. Dots are built only for two or more pages, and
		// the group is cleared first so a reload does not duplicate them.
		tips = new ImageView[myAdapter.getCount()];
		if (tips.length > 1) {

			group.removeAllViews();
			for (int i = 0; i < tips.length; i++) {
				ImageView imageViwe = new ImageView(getActivity());
				imageViwe.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
				tips[i] = imageViwe;

				if (i == 0) {
					tips[i].setBackgroundResource(R.drawable.guide_point_choose);
				} else {
					tips[i].setBackgroundResource(R.drawable.guide_point_default);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.leftMargin = 10;
				lp.rightMargin = 10;
				lp.bottomMargin = 15;
				group.addView(imageViwe, lp);

			}

		}
	}

	/**
	 * Backs the banner pager with prebuilt ImageViews from viewList. isViewFromObject can compare
	 * by identity because instantiateItem returns the view itself.
	 */
	public class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList == null ? 0 : viewList.size();
		}

		public void setData(List<ImageView> pViewList) {
			viewList = pViewList;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (viewList == null || viewList.size() == 0) {
				return;
			}
			// The view is removed from the container but kept in viewList, so it can be added
			// again later.
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if (viewList == null || viewList.size() == 0) {
				return null;
			}
			ImageView imageView = viewList.get(position);
			container.addView(imageView);
			// The click handler uses the same index in bannerInfos, relying on viewList and
			// bannerInfos having the same order, and opens NIFTYActivity with that banner's web
			// URL.
			final int fposition = position;
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(getActivity(),NIFTYActivity.class);
					intent.putExtra("operaUrl", bannerInfos.get(
							fposition).getWeb_url());
					startActivity(intent);
				}
			});
			return viewList.get(position);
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
		// Positions run from 0 to size-1 here, so the modulo leaves them unchanged; for example,
		// with 3 pages, selecting 2 highlights dot 2.
		setImageBackground(arg0 % viewList.size());
	}

	/**
	 * 设置指示点的选中状态
	 * 
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Marks the selected dot and resets all the others to the default drawable.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.guide_point_choose);
			} else {
				tips[i].setBackgroundResource(R.drawable.guide_point_default);
			}
		}
	}

}
