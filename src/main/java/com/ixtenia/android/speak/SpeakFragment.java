/*
 * Shows a list of topic categories under a banner carousel. onCreateView builds the adapters
 * first, then the views, then the listeners, and then sends two independent POST requests: one for
 * banners and one for topic categories. Banner results become ImageViews that MyAdapter reads
 * through the shared viewList field, with one indicator dot per page kept in tips. Topic results
 * are appended to classifyInfos and handed to DataAdapter. Pull-down refresh clears classifyInfos
 * and repeats both requests. Tapping a banner opens a post detail or an operations page, and
 * tapping a list row opens that topic.
 */
package com.ixtenia.android.speak;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.bean.BannerInfo;
import com.ixtenia.android.speak.bean.ClassifyInfo;
import com.ixtenia.android.speek.SpeekOperatActActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 说说
 */
public class SpeakFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
	private View view;
	private HttpInteractive httpInstance;
	private HttpInteractive banner_httpInstance;
	private CustomeredProgressDialog pdialog;
	private Gson gson;
	private DataAdapter dataAdapter;
	private PullToRefreshListView prlList;
	private ListView mListView;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private TextView title_desc;
	private ViewGroup group;
	/**
	 * Banner page views, written by MyAdapter.setData and read by the pager callbacks, the
	 * item-click guard and onPageSelected; it stays null until the first non-empty banner
	 * response.
	 */
	private List<ImageView> viewList;
	/**
	 * Parsed banners, indexed by the same position as viewList so a page's click handler can look
	 * up its web_url.
	 */
	private List<BannerInfo> bannerInfos = null;
	private ViewPager speekviewPager;
	private MyAdapter myAdapter;
	/**
	 * Topics gathered from every successful response since the last refresh; onClick uses its
	 * emptiness to tell whether topics have loaded.
	 */
	private List<ClassifyInfo> classifyInfos = new ArrayList<ClassifyInfo>();
	/**
	 * One indicator dot per banner page, rebuilt on every showBanner call; its entries are filled
	 * only when there are two or more banners.
	 */
	private ImageView[] tips;
	private RelativeLayout rlSpeekMyposts;
	private FrameLayout llspekmain;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The call order matters: initView attaches the adapters that initVariable creates, and
		// initListener needs the views that initView finds.
		view = inflater.inflate(R.layout.speek_main_new, container, false);
		initVariable();
		initView();
		initListener();
		// Created before initData so that the topic callbacks have a dialog to dismiss; each of
		// them checks for null anyway.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), getActivity(), true);
		initData();
		return view;
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		imageLoader = ImageLoader.getInstance();
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(getActivity());
		// Each request object gets its own listener and tag just before it posts, so the banner
		// and topic callbacks are wired separately.
		banner_httpInstance = HttpInteractive.getInstance(getActivity());
		// The default icon covers loading, an empty URI and failure, and images are cached on
		// disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.speek_default_icon).showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true).build();
		myAdapter = new MyAdapter();
		dataAdapter = new DataAdapter(getActivity());
	}

	@SuppressLint("InflateParams")
	private void initView() {
		prlList = (PullToRefreshListView) view.findViewById(R.id.lvMoreArticle);
		// Only pull-down is enabled, so the list refreshes but never pages further.
		prlList.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		RelativeLayout layoutHeader = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.speek_main_head, null);
		mListView = prlList.getRefreshableView();
		// The banner and "my posts" block is a list header, so it scrolls with the topics and
		// shifts item positions.
		mListView.addHeaderView(layoutHeader);
		mListView.setAdapter(dataAdapter);
		title_desc = (TextView) view.findViewById(R.id.title_desc);
		title_desc.setText(getResources().getString(R.string.ilove_speak));
		llspekmain = (FrameLayout) layoutHeader.findViewById(R.id.llspekmain);
		group = (ViewGroup) layoutHeader.findViewById(R.id.llViewGroup);
		speekviewPager = (ViewPager) layoutHeader.findViewById(R.id.speekviewPager);
		speekviewPager.setAdapter(myAdapter);
		rlSpeekMyposts = (RelativeLayout) layoutHeader.findViewById(R.id.rlSpeekMyposts);
	}

	private void initListener() {
		speekviewPager.setOnPageChangeListener(this);
		rlSpeekMyposts.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 is treated as the header row; when there are no banner images, a tap
				// on it is ignored.
				if (!(viewList != null && viewList.size() != 0) && position == 1)
					return;
				// Data indices start two positions after the list's first position, so position 2
				// maps to topic 0; a negative index makes getItem return null and the tap is
				// dropped.
				ClassifyInfo bean = (ClassifyInfo) dataAdapter.getItem(position - 2);
				if (bean != null) {
					Intent intent = new Intent(getActivity(), SpeakCommunicationActivity.class);
					intent.putExtra("classifyName", bean.getClassify_name());
					intent.putExtra("classifyId", bean.getClassify_id());
					startActivity(intent);
				}
			}
		});
		prlList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reloads only when the refresh came from the top header. classifyInfos is cleared
				// first because the topic callbacks append to it.
				if (prlList.isHeaderShown()) {
					classifyInfos.clear();
					initData();
				}
			}
		});
	}

	private void initData() {
		getBannerInfo();
		getClassifyInfo();
	}

	// ====================== Banner广告交互 开始===========================
	private void getBannerInfo() {
		RequestParams params = banner_httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		// The request carries the current session plus a fixed type of 2, and the request object
		// is tagged with the same value.
		params.put("type", 2);
		banner_httpInstance.setTag("2");
		banner_httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						Log.i("zjr_result", data + ":");
						// Only return code 0 is handled; other codes leave the banner area as it
						// was.
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							bannerInfos = gson.fromJson(info, new TypeToken<List<BannerInfo>>() {
							}.getType());
							// An empty or missing list hides the whole banner frame; a non-empty
							// one shows it and rebuilds the pages. setSaveAble follows the same
							// split.
							if (bannerInfos != null && bannerInfos.size() > 0) {
								banner_httpInstance.setSaveAble(true);
								llspekmain.setVisibility(View.VISIBLE);
								showBanner(bannerInfos);
							} else {
								banner_httpInstance.setSaveAble(false);
								llspekmain.setVisibility(View.GONE);
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				// The error callback still carries a body, which is parsed exactly as on success.
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							bannerInfos = gson.fromJson(info, new TypeToken<List<BannerInfo>>() {
							}.getType());
							if (bannerInfos != null && bannerInfos.size() > 0) {
								banner_httpInstance.setSaveAble(true);
								llspekmain.setVisibility(View.VISIBLE);
								showBanner(bannerInfos);
							} else {
								banner_httpInstance.setSaveAble(false);
								llspekmain.setVisibility(View.GONE);
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			// A failure or code error leaves the banner area unchanged.
			@Override
			public void onFailure(int statusCode, int code) {
			}

			@Override
			public void onCodeError(int statusCode, int code) {
			}

		});
		banner_httpInstance.post("/v3/banner/activitybanner", params);
	}

	private void showBanner(List<BannerInfo> bannerInfos) {
		// Skipped when the fragment is detached, since views and resources need the activity.
		if (getActivity() != null) {
			List<ImageView> imageViews = new ArrayList<ImageView>();
			ImageLoader imageLoader = ImageLoader.getInstance();
			int width = -1, height = -1, i;
			for (i = 0; i < bannerInfos.size(); i++) {
				ImageView view = new ImageView(getActivity());
				// A placeholder bitmap is set before ImageLoader fetches the real image into the
				// same view.
				view.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.speek_default_icon));
				String imgUrl = bannerInfos.get(i).getImg_url();
				// These are overwritten on every pass, so the frame size comes from the last
				// banner's dimensions.
				width = bannerInfos.get(i).getWidth();
				height = bannerInfos.get(i).getHeight();
				view.setScaleType(ImageView.ScaleType.FIT_XY);
				// A null URL becomes an empty string, which the options map to the default icon.
				imageLoader.displayImage(imgUrl != null ? imgUrl.trim() : "", view, options);
				imageViews.add(view);
			}

			Display display = getActivity().getWindowManager().getDefaultDisplay();
			Point point = new Point();
			display.getSize(point);
			RelativeLayout.LayoutParams params;
			if (height > 0 && width > 0) {
				int actualWidth = point.x;
				// The height keeps the banner's aspect ratio at full screen width. For example, a
				// 1080-pixel-wide screen and a 750×300 banner give 1080 / 750 × 300 = 432 pixels.
				int actualHeight = (int) ((float) actualWidth / (float) width * (float) height);
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actualHeight);
				params.setMargins(Utils.dip2px(getActivity(), 12), 0, Utils.dip2px(getActivity(), 12), 0);
			} else {
				// Without usable dimensions, the frame wraps its content and gets no side margins.
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			}

			llspekmain.setLayoutParams(params);
			// notifyDataSetChanged together with getItemPosition returning POSITION_NONE makes the
			// pager drop the old pages and build the new ones.
			myAdapter.setData(imageViews);
			myAdapter.notifyDataSetChanged();

			tips = new ImageView[myAdapter.getCount()];
			// Dots are drawn only for two or more pages. The first dot starts as selected,
			// matching the pager's initial page.
			if (tips.length > 1) {
				// 删除上一次空间后再new一次
				group.removeAllViews();
				for (i = 0; i < tips.length; i++) {
					ImageView imageViwe = new ImageView(getActivity());
					imageViwe.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
					tips[i] = imageViwe;
					if (i == 0) {
						tips[i].setBackgroundResource(R.drawable.guide_point_choose);
					} else {
						tips[i].setBackgroundResource(R.drawable.guide_point_default);
					}

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = 10;
					layoutParams.rightMargin = 10;
					layoutParams.bottomMargin = 15;
					group.addView(imageViwe, layoutParams);
				}
			}
		}
	}

	// ======================Banner广告交互结束===========================

	// ======================获取话题列表 开始===========================
	private void getClassifyInfo() {
		// Posts only the session. Success, network error, failure and code error all dismiss the
		// dialog and end the pull-to-refresh animation.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				prlList.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							List<ClassifyInfo> plateInfo = gson.fromJson(info, new TypeToken<List<ClassifyInfo>>() {
							}.getType());
							// The new page is appended to classifyInfos, but addData replaces the
							// adapter's list with just this response.
							if (plateInfo != null && plateInfo.size() > 0) {
								httpInstance.setSaveAble(true);
								classifyInfos.addAll(plateInfo);
								dataAdapter.addData(plateInfo);
								dataAdapter.notifyDataSetChanged();
							} else {
								httpInstance.setSaveAble(false);
							}
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				prlList.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");

						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							List<ClassifyInfo> plateInfo = gson.fromJson(info, new TypeToken<List<ClassifyInfo>>() {
							}.getType());
							// Unlike the success path, this path never changes setSaveAble.
							if (plateInfo != null && plateInfo.size() > 0) {
								classifyInfos.addAll(plateInfo);
								dataAdapter.addData(plateInfo);
								dataAdapter.notifyDataSetChanged();
							}
							break;
						}
					} catch (JSONException e) {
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
				prlList.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				prlList.onRefreshComplete();
			}
		});
		httpInstance.post("/community/classify", params);
	}

	// ======================获取话题列表 结束===========================
	@Override
	public void onClick(View v) {
		// The "my posts" entry does nothing until at least one topic has loaded.
		if (!(classifyInfos != null && classifyInfos.size() != 0))
			return;
		switch (v.getId()) {
		case R.id.rlSpeekMyposts:
			String session = UserInfoUtils.get(getActivity()).getSession();
			// An empty session sends the user to login with request code 200; otherwise the user's
			// own posts screen opens.
			if (TextUtils.isEmpty(session)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 200);
			} else {
				startActivity(new Intent(getActivity(), SpeakAboutMeActivity.class));
			}
			break;
		}
	}

	/**
	 * Caches one row's subviews; DataAdapter stores it as the row's tag so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		CircleImageView ivPlateIcon;
		TextView tvPlateTitle;
		TextView tvPlateCount;
		ImageView ivBackground;
		TextView tvPlateContent;
		ImageView ivActFlag;
	}

	/**
	 * Pages the banner ImageViews held in the fragment's viewList. Each page's view doubles as its
	 * key object.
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
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE invalidates every page on each data change, so replaced
			// banner lists never show stale views.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (viewList != null && viewList.size() != 0) {
				container.removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			if (viewList != null && viewList.size() != 0) {
				// Hands the pre-built view to the container and attaches its click handler; with
				// no banners it returns null.
				ImageView imageView = viewList.get(position);
				container.addView(imageView);
				final int fposition = position;
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String bannerUrl = bannerInfos.get(fposition).getWeb_url();
						if (bannerUrl == null) {
							return;
						}
						// A non-null result from analyzeUrl always has three entries. Only the
						// "community" command is acted on: its third entry must parse as an
						// integer post id, otherwise the tap is ignored.
						String[] urlCmd = analyzeUrl(bannerUrl);
						if (urlCmd != null) {
							if (urlCmd.length == 3 && TextUtils.equals(urlCmd[0].trim(), "community")) {
								int communityId;
								try {
									communityId = Integer.parseInt(urlCmd[2].trim());
								} catch (NumberFormatException e) {
									return;
								}
								Intent intent = new Intent(getActivity(), SpeakCommunicationDetailActivity.class);
								intent.putExtra("intent_type", 1);
								intent.putExtra("communityId", communityId);
								intent.putExtra("communityName", "帖子详情");
								startActivity(intent);
							}
						} else {// 跳到运营活动
							Log.i("xxx", "connection");
							Intent intent = new Intent(getActivity(), SpeekOperatActActivity.class);
							intent.putExtra("operaUrl", bannerInfos.get(fposition).getWeb_url());
							startActivity(intent);
						}
					}
				});
				return viewList.get(position);
			}
			return null;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Highlights the dot matching the selected page; the modulo keeps the index within the
		// banner count.
		setImageBackground(position % viewList.size());
	}

	private String[] analyzeUrl(String url) {
		Log.i("url", url + ":");
		String commendParam = "";
		String commendCallBack = "";
		String s = url.toLowerCase();
		String[] webview = null;
		if (s.startsWith("baicarejsbridge")) {
			String commendStr = s.split("baicarejsbridge://")[1];
			String commend;
			if (commendStr.contains("/")) {
				String[] commendAry = commendStr.split("/");
				commend = commendAry[0];
				if (commendAry.length > 1) {
					String[] commendAry2 = commendAry[1].split("\\?");
					commendCallBack = commendAry2[0];
				}
			} else {
				// Without a slash, the command ends at the first '?' and the callback stays empty.
				commend = commendStr.split("\\?")[0];
			}
			// The query is only the text between the first and second '?'.
			if (s.split("\\?").length > 1) {
				commendParam = s.split("\\?")[1];
			}
			webview = new String[] { commend, commendParam, commendCallBack };
		}
		return webview;
	}

	private void setImageBackground(int selectItems) {
		// Exactly one dot gets the selected drawable, and all the others get the default.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.guide_point_choose);
			} else {
				tips[i].setBackgroundResource(R.drawable.guide_point_default);
			}
		}
	}

	/**
	 * Binds topic rows from a list that addData swaps in wholesale. The count is zero until the
	 * first call.
	 */
	public class DataAdapter extends BaseAdapter {
		private Context mContext;
		private List<ClassifyInfo> mClassifyInfos;

		public DataAdapter(Context context) {
			mContext = context;
		}

		public void addData(List<ClassifyInfo> pClassifyInfos) {
			this.mClassifyInfos = pClassifyInfos;
		}

		@Override
		public int getCount() {
			return mClassifyInfos == null ? 0 : mClassifyInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Negative positions return null, which lets the item-click handler ignore taps that
			// resolve to header rows.
			return position >= 0 && mClassifyInfos.get(position) != null ? mClassifyInfos.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// New rows inflate the item layout and cache their subviews in a ViewHolder. Recycled
			// rows reuse the holder from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.speek_main_item, null);
				viewHolder.ivPlateIcon = (CircleImageView) convertView.findViewById(R.id.ivPlateIcon);
				viewHolder.tvPlateTitle = (TextView) convertView.findViewById(R.id.tvPlateTitle);
				viewHolder.tvPlateCount = (TextView) convertView.findViewById(R.id.tvPlateCount);
				viewHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
				viewHolder.tvPlateContent = (TextView) convertView.findViewById(R.id.tvPlateContent);
				viewHolder.ivActFlag = (ImageView) convertView.findViewById(R.id.ivActFlag);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			ClassifyInfo classifyInfo = mClassifyInfos.get(position);
			if (classifyInfo != null) {
				viewHolder.tvPlateTitle.setText(classifyInfo.getClassify_name());
				// The post count is concatenated with an empty string so the text is set from a
				// string.
				viewHolder.tvPlateCount.setText(classifyInfo.getPost_num() + "");
				viewHolder.tvPlateContent.setText(classifyInfo.getCommunity_title());

				// A classify_type of "1" shows the activity flag. Any other value, including null,
				// hides it, which also resets recycled rows.
				if ("1".equals(classifyInfo.getClassify_type())) {
					viewHolder.ivActFlag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.ivActFlag.setVisibility(View.GONE);
				}
				String imgUrl = classifyInfo.getImage_url();
				// The icon and background both load with the shared options, so a missing URL
				// shows the default icon.
				imageLoader.displayImage(imgUrl, viewHolder.ivPlateIcon, options);
				String bgUrl = classifyInfo.getBackground_url();
				imageLoader.displayImage(bgUrl, viewHolder.ivBackground, options);
			}
			return convertView;
		}
	}
}
