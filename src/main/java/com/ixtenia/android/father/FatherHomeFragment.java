/*
 * Builds the father's home screen from two chained POST requests and keeps it current through
 * pull-down refresh. onCreateView sets up helpers, views and listeners, then starts the banner
 * request to /v1/banner/indexbanner. Its reply goes to showBanner, which fills the header, banner
 * and expert card. Only when the birth value is 365 or less does showBanner also start the
 * /v1/article/indexarticle request, whose reply fills four lists of inflated rows. mamId, web_url,
 * expertId and isExperts are fields written while a reply is shown and read later by the requests
 * and by onClick; each refresh reruns the whole chain.
 */
package com.ixtenia.android.father;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.HomeBannerInfo;
import com.ixtenia.android.beans.HomeExpertsBean;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.customview.RoundAngleImageView;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.experts.ExpertAngelDetailActivity;
import com.ixtenia.android.experts.ExpertDoctorDetailActivity;
import com.ixtenia.android.father.bean.FatherIndexInfo;
import com.ixtenia.android.home.HomeArticleDetailActivity;
import com.ixtenia.android.home.HomeBannerInfoActivity;
import com.ixtenia.android.home.knowledge.HomeKnowledgeActivity;
import com.ixtenia.android.home.bean.ArticleReadList;
import com.ixtenia.android.home.bean.ArticleTaskList;
import com.ixtenia.android.home.bean.ArticleTipsList;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 爸爸的首页
 */
public class FatherHomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root inflated in onCreateView; initView looks up every child from it, so it must be set
	 * before initView runs.
	 */
	private View view;
	private PullToRefreshScrollView fatherHomeScrollView;
	private TextView tvHomePregnancyTime;// 孕期时间段
	private TextView tvHomeDayCount;// 距离宝宝出生还有「  167」天
	private TextView tvHomeTitle;// 距离宝宝出生还有  「167 」
	private TextView tvHomeDayFlag;// 距离宝宝出生还有「 167 」天
	private CircleImageView ciAuthIcon;// banner上方的小图标
	private RelativeLayout rlBannerBottom;
	private TextView tvDescriptionShow;//本周重点工作描述
	private ImageView ivKnowledgeSearchArrow1;//本周重点工作描述显示箭头
	private RelativeLayout rlKnowledgeSearch;//本周重点工作描述显示
	private TextView tvLine1;//线分割
	private RelativeLayout rlHomeExperts;//往期宝妈后面的专家
	private RoundAngleImageView raiExpertsIcon;// 往期宝妈后面的专家图标
	private TextView tvHomeExpertName;// 家专名字
	private TextView tvHomeExpertCompany;// 家专公司
	private TextView tvHomeExpertType;// 家专详细信息
	
	private LinearLayout llFatherTaskItem;// 爸爸任务
	private TextView tvFatherTaskNoData;// 爸爸任务暂无数据
	private TextView tvFatherTaskBottom1;// 爸爸任务底布局在生出宝宝之前
	private TextView tvFatherTaskBottom2;// 爸爸任务底布局在生出宝宝之后
	
	private LinearLayout llMotherTaskItem;// 本周妈妈任务
	private TextView tvMotherTaskNoData;// 本周妈妈任务暂无数据
	private TextView tvMotherTaskBottom1;// 本周妈妈任务底布局在生出宝宝之前
	private TextView tvMotherTaskBottom2;// 本周妈妈任务底布局在生出宝宝之后
	
	private LinearLayout llHealthyRecordItem;// 健康记录
	private TextView tvHealthyRecordNoData;// 健康记录暂无数据
	private TextView tvHealthyRecordBottom1;// 健康记录底布局在生出宝宝之前
	private TextView tvHealthyRecordBottom2;// 健康记录底布局在生出宝宝之后
	
	private LinearLayout llTodayReadItem;// 今日推荐阅读
	
	/**
	 * Both handles come from the same getInstance call: httpInstance carries the index request and
	 * banner_httpInstance the banner request, each with its listener set just before its post.
	 */
	private HttpInteractive httpInstance;
	private HttpInteractive banner_httpInstance;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Gson gson;
	private DisplayImageOptions optionsDynamic;// banner图标
	private DisplayImageOptions optionsEveryRead;// 每日必读
	private DisplayImageOptions optionsExpert;// 月子专家
	private DisplayImageOptions optionsAnagle;// 天使妈妈
	
	/**
	 * User id sent as m_uid in both requests; it falls back to "0" when no stored user exists.
	 * getIndexInfo parses it with Integer.parseInt, so it must hold decimal digits.
	 */
	private String mamId;
	
	/**
	 * Last parsed index reply; replaced on each index response that has a non-null body.
	 */
	private FatherIndexInfo fatherIndexInfo;
	/**
	 * Set from the first banner item in showBanner; it stays null until a banner list with at
	 * least one item arrives, and onClick ignores banner taps while it is null.
	 */
	private String web_url;// banner链接网址
	
	/**
	 * Expert id and is_experts flag from the last expert card shown; onClick uses them to choose
	 * the detail screen, routing "1" to the doctor screen and anything else to the angel screen.
	 */
	private String expertId;
	private String isExperts = null;
	UserInfoUtils userInfo;

	/**
	 * Steps run in dependency order: initVariable prepares the inflater, Gson, HTTP handles and
	 * mamId; initView binds views; initListener attaches handlers to those views; initData then
	 * starts the request chain, whose callbacks write to the bound views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.father_home_main, container, false);
		initVariable();
		initView();
		initListener();
		initData();
		return view;
	}
	
	/**
	 * Each image option set uses one drawable for loading, empty URI and failure alike, and caches
	 * on disk, so a row shows its placeholder until, or instead of, the real image.
	 */
	private void initVariable() {
		inflater = LayoutInflater.from(getActivity());
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(getActivity());
		banner_httpInstance = HttpInteractive.getInstance(getActivity());

		optionsDynamic = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_default_icon)
				.showImageForEmptyUri(R.drawable.home_default_icon)
				.showImageOnFail(R.drawable.home_default_icon)
				.cacheOnDisk(true)
				.build();
		optionsEveryRead = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_everyread_icon)
				.showImageForEmptyUri(R.drawable.home_everyread_icon)
				.showImageOnFail(R.drawable.home_everyread_icon)
				.cacheOnDisk(true)
				.build();
		optionsExpert = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.expert_doctor_default)
				.showImageForEmptyUri(R.drawable.expert_doctor_default)
				.showImageOnFail(R.drawable.expert_doctor_default)
				.cacheOnDisk(true)
				.build();
		optionsAnagle = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.expert_angel_default)
				.showImageForEmptyUri(R.drawable.expert_angel_default)
				.showImageOnFail(R.drawable.expert_angel_default)
				.cacheOnDisk(true)
				.build();
		
		// The stored user is read once here for mamId; the requests call UserInfoUtils.get again
		// for the session without a null check, so they expect a stored user at that point.
		userInfo = UserInfoUtils.get(getActivity());
		if (userInfo != null) {
			mamId = userInfo.getF_id();
		}else {
			mamId = "0";
		}
	}
	
	private void initView() {
		fatherHomeScrollView = (PullToRefreshScrollView) view.findViewById(R.id.fatherHomeScrollView);
		// Only the pull-from-end loading layout, selected by getLoadingLayoutProxy(false, true),
		// gets the arrow drawable; the header keeps the library default.
		fatherHomeScrollView.getLoadingLayoutProxy(false, true).setLoadingDrawable(getResources().getDrawable(R.drawable.indicator_arrow));
		tvHomePregnancyTime = (TextView) view.findViewById(R.id.tvHomePregnancyTime);
		tvHomeDayCount = (TextView) view.findViewById(R.id.tvHomeDayCount);
		tvHomeTitle = (TextView) view.findViewById(R.id.tvHomeTitle);
		tvHomeDayFlag = (TextView) view.findViewById(R.id.tvHomeDayFlag);
		ciAuthIcon = (CircleImageView) view.findViewById(R.id.ciAuthIcon);
		rlBannerBottom = (RelativeLayout) view.findViewById(R.id.rlBannerBottom);
		tvDescriptionShow = (TextView)view.findViewById(R.id.tvDescriptionShow);
		ivKnowledgeSearchArrow1 = (ImageView)view.findViewById(R.id.ivKnowledgeSearchArrow1);
		rlKnowledgeSearch = (RelativeLayout)view.findViewById(R.id.rlKnowledgeSearch);
		tvLine1 = (TextView)view.findViewById(R.id.tvLine1);
		rlHomeExperts = (RelativeLayout)view.findViewById(R.id.rlHomeExperts);
		raiExpertsIcon = (RoundAngleImageView) view.findViewById(R.id.raiExpertsIcon);
		tvHomeExpertName = (TextView) view.findViewById(R.id.tvHomeExpertName);
		tvHomeExpertCompany = (TextView)view.findViewById(R.id.tvHomeExpertCompany);
		tvHomeExpertType = (TextView) view.findViewById(R.id.tvHomeExpertType);
		llFatherTaskItem = (LinearLayout) view.findViewById(R.id.llFatherTaskItem);
		tvFatherTaskNoData = (TextView)view.findViewById(R.id.tvFatherTaskNoData);
		tvFatherTaskBottom1 = (TextView)view.findViewById(R.id.tvFatherTaskBottom1);
		tvFatherTaskBottom2 = (TextView)view.findViewById(R.id.tvFatherTaskBottom2);
		llMotherTaskItem = (LinearLayout) view.findViewById(R.id.llMotherTaskItem);
		tvMotherTaskNoData = (TextView)view.findViewById(R.id.tvMotherTaskNoData);
		tvMotherTaskBottom1 = (TextView)view.findViewById(R.id.tvMotherTaskBottom1);
		tvMotherTaskBottom2 = (TextView)view.findViewById(R.id.tvMotherTaskBottom2);
		llHealthyRecordItem = (LinearLayout) view.findViewById(R.id.llHealthyRecordItem);
		tvHealthyRecordNoData = (TextView)view.findViewById(R.id.tvHealthyRecordNoData);
		tvHealthyRecordBottom1 = (TextView)view.findViewById(R.id.tvHealthyRecordBottom1);
		tvHealthyRecordBottom2 = (TextView)view.findViewById(R.id.tvHealthyRecordBottom2);
		llTodayReadItem = (LinearLayout) view.findViewById(R.id.llTodayReadItem);
	}
	
	private void initListener() {
		// Only a pull from the top reloads; any other refresh is ended at once so the indicator
		// does not stay up. After a reload, the banner callbacks end the refresh in all four
		// outcomes.
		fatherHomeScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (fatherHomeScrollView.isHeaderShown()) {
					initData();
				} else {
					fatherHomeScrollView.onRefreshComplete();
				}
			}
		});
		rlBannerBottom.setOnClickListener(this);
		rlKnowledgeSearch.setOnClickListener(this);
		rlHomeExperts.setOnClickListener(this);
	}
	
	/**
	 * A refresh starts with the banner only; the index request follows from showBanner, so list
	 * data loads only after a banner reply with code 0 and a birth value of at most 365.
	 */
	private void initData() {
		getBannerInfo();
	}
	
	/**
	 * 获取爸爸首页信息
	 */
	private void getIndexInfo(){
		// Sends the session and a numeric m_uid. On a reply with code 0, each of the four sections
		// is rebuilt when its count is above zero and emptied otherwise. A non-zero code leaves
		// all four sections as they were, and so do network errors, failures and code errors,
		// whose callbacks are empty.
		RequestParams params = httpInstance.getRequestParams();
		httpInstance.setTag("1");
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		// m_uid goes out as an int here but as the raw string in getBannerInfo; for example "0" is
		// sent as 0, and text that is not numeric makes parseInt throw NumberFormatException.
		params.put("m_uid", Integer.parseInt(mamId));
		
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// A null body is ignored, leaving the screen unchanged.
				if (data != null) {
					fatherIndexInfo = gson.fromJson(data, FatherIndexInfo.class);
					if (fatherIndexInfo.getCode() == 0) {
						httpInstance.setSaveAble(true);
                        // 爸爸任务
						int baba_count = fatherIndexInfo.getBabacount();
						// The counts, not the list sizes, decide each section: a babacount of 0
						// clears the father rows even if babatask_list has entries, while a count
						// of 3 builds one row per list entry whatever the list's length.
						if (baba_count > 0) {
								List<FatherIndexInfo.FatherTaskList> babatask_list = fatherIndexInfo.getBabatask_list();
								showFatherTask(babatask_list);
						}else {
							llFatherTaskItem.removeAllViews();
						}
						
						// 本周妈妈任务
						int task_count = fatherIndexInfo.getTask_count();
						if (task_count > 0) {
								List<ArticleTaskList> lsitArticleTaskLists = fatherIndexInfo.getTask_list();
								showMotherTask(lsitArticleTaskLists);
						}else {
							llMotherTaskItem.removeAllViews();
						}
						// 宝宝健康状态
						int tips_count = fatherIndexInfo.getTips_count();
						if (tips_count > 0) {
								List<ArticleTipsList> tips_list = fatherIndexInfo.getTips_list();
								showHealthyRecord(tips_list);
						}else {
							llHealthyRecordItem.removeAllViews();
						}
						// 今日推荐阅读
						int read_count = fatherIndexInfo.getRead_count();
						if (read_count > 0) {
								List<ArticleReadList> articleReadLists = fatherIndexInfo.getRead_list();
								showTodayRead(articleReadLists);
						}else {
							llTodayReadItem.removeAllViews();
						}
					} else {
						httpInstance.setSaveAble(false);
					}
				}
			}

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
		
		// The listener is replaced before each post, so the reply is handled by the listener
		// created for this call.
		httpInstance.post("/v1/article/indexarticle", params);
	}
	
	/**
	 * 添加爸爸任务列表
	 * 
	 * @param lsitFatherTaskLists
	 */
	private void showFatherTask(
			List<FatherIndexInfo.FatherTaskList> lsitFatherTaskLists) {
		// Clearing first leaves the container with exactly one row per list entry, in list order,
		// so rows do not accumulate across refreshes.
		llFatherTaskItem.removeAllViews();
		for (int i = 0; i < lsitFatherTaskLists.size(); i++) {
			View view = getViewFatherTask(lsitFatherTaskLists.get(i));
			llFatherTaskItem.addView(view);
		}
	}
	
	/**
	 * 添加babaTaskList子项
	 * 加载数据
	 */
	private View getViewFatherTask(final FatherIndexInfo.FatherTaskList fatherTaskList) {
		// Inflating with a null parent means the item root's own layout_* attributes are not
		// applied; the row takes the LinearLayout's default parameters when it is added.
		View viewFatherTask = inflater.inflate(R.layout.home_notice_item, null);
		TextView tvNoticeTile = (TextView) viewFatherTask.findViewById(R.id.tvNoticeTitle);// 标题
		TextView tvNoticeContent = (TextView) viewFatherTask.findViewById(R.id.tvNoticeContent);// 内容
		LinearLayout llLinkRead = (LinearLayout) viewFatherTask.findViewById(R.id.llLinkRead);// 关联文章底布局
		TextView tvLinkReadTitle = (TextView) viewFatherTask.findViewById(R.id.tvLinkReadTitle);// 关联文章底布局文字

		String title = fatherTaskList.getTitle();
		tvNoticeTile.setText(title);
		String description = fatherTaskList.getDescription();
		tvNoticeContent.setText(description);
		String article_title = fatherTaskList.getArticle_title();
		// The related-article strip appears only for a non-empty article_title; a null or "" title
		// hides it with GONE, so it takes no space and gets no click listener.
		if (article_title != null && !article_title.equals("")) {
			llLinkRead.setVisibility(View.VISIBLE);
			tvLinkReadTitle.setText(article_title);
			// Captured as final so the click handler opens the URL this row was built with;
			// enterType 1 is the value all three notice-style lists pass to
			// HomeArticleDetailActivity.
			final String urlString = fatherTaskList.getHtml_url();
			llLinkRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomeArticleDetailActivity.class);
					intent.putExtra("enterType", 1);
					intent.putExtra("htmlUrl",urlString);
					startActivity(intent);
				}
			});
		}else {
			llLinkRead.setVisibility(View.GONE);
		}
		return viewFatherTask;
	}
	
	/**
	 * 添加mother本周妈妈任务
	 * 
	 * @param articleTaskLists
	 */
	private void showMotherTask(
			List<ArticleTaskList> articleTaskLists) {
		// Same clear-then-append pattern as showFatherTask, applied to the mother task container
		// with ArticleTaskList items.
		llMotherTaskItem.removeAllViews();
		for (int i = 0; i < articleTaskLists.size(); i++) {
			View view = getViewMotherTask(articleTaskLists.get(i));
			llMotherTaskItem.addView(view);
		}
	}

	/**
	 * 添加本周妈妈任务子项
	 * 加载数据
	 */
	private View getViewMotherTask(final ArticleTaskList articleTaskList) {
		// Mirrors getViewFatherTask step for step, with ArticleTaskList supplying the title,
		// description, article_title and html_url.
		View viewMotherTask = inflater.inflate(R.layout.home_notice_item, null);
		TextView tvNoticeTile = (TextView) viewMotherTask.findViewById(R.id.tvNoticeTitle);// 标题
		TextView tvNoticeContent = (TextView) viewMotherTask.findViewById(R.id.tvNoticeContent);// 内容
		LinearLayout llLinkRead = (LinearLayout) viewMotherTask.findViewById(R.id.llLinkRead);// 关联文章底布局
		TextView tvLinkReadTitle = (TextView) viewMotherTask.findViewById(R.id.tvLinkReadTitle);// 关联文章底布局文字

		String title = articleTaskList.getTitle();
		tvNoticeTile.setText(title);
		String description = articleTaskList.getDescription();
		tvNoticeContent.setText(description);
		String article_title = articleTaskList.getArticle_title();
		if (article_title != null && !article_title.equals("")) {
			llLinkRead.setVisibility(View.VISIBLE);
			tvLinkReadTitle.setText(article_title);
			final String urlString = articleTaskList.getHtml_url();
			llLinkRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomeArticleDetailActivity.class);
					intent.putExtra("enterType", 1);
					intent.putExtra("htmlUrl",urlString);
					startActivity(intent);
				}
			});
		}else {
			llLinkRead.setVisibility(View.GONE);
		}
		return viewMotherTask;
	}
	
	/**
	 * 添加宝宝最近记录记录列表
	 * 
	 * @param articleTipsLists
	 */
	private void showHealthyRecord(List<ArticleTipsList> articleTipsLists) {
		// Same clear-then-append pattern, applied to the health record container.
		llHealthyRecordItem.removeAllViews();
		for (int i = 0; i < articleTipsLists.size(); i++) {
			View view = getViewHealthyRecord(articleTipsLists.get(i));
			llHealthyRecordItem.addView(view);
		}
	}
	
	/**
	 * 添加noticeitem子项
	 * 加载数据
	 */
	private View getViewHealthyRecord(final ArticleTipsList articleTipsList) {
		// Reuses the notice item layout, but the title comes from the tip's symptom and the body
		// from its content; the link strip follows the same non-empty article_title rule.
		View viewHealthyRecord = inflater.inflate(R.layout.home_notice_item, null);
		TextView tvNoticeTile = (TextView) viewHealthyRecord.findViewById(R.id.tvNoticeTitle);// 标题
		TextView tvNoticeContent = (TextView) viewHealthyRecord.findViewById(R.id.tvNoticeContent);// 内容
		LinearLayout llLinkRead = (LinearLayout) viewHealthyRecord.findViewById(R.id.llLinkRead);// 关联文章底布局
		TextView tvLinkReadTitle = (TextView) viewHealthyRecord.findViewById(R.id.tvLinkReadTitle);// 关联文章底布局文字

		String title = articleTipsList.getSymptom();
		tvNoticeTile.setText(title);
		String description = articleTipsList.getContent();
		tvNoticeContent.setText(description);
		String article_title = articleTipsList.getArticle_title();
		if (article_title != null && !article_title.equals("")) {
			llLinkRead.setVisibility(View.VISIBLE);
			tvLinkReadTitle.setText(article_title);
			final String urlString = articleTipsList.getHtml_url();
			llLinkRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), HomeArticleDetailActivity.class);
					intent.putExtra("enterType", 1);
					intent.putExtra("htmlUrl",urlString);
					startActivity(intent);
				}
			});
		}else {
			llLinkRead.setVisibility(View.GONE);
		}
		return viewHealthyRecord;
	}
	
	/**
	 * 添加每日必读列表
	 * 
	 * @param articleReadLists
	 */
	private void showTodayRead(List<ArticleReadList> articleReadLists) {
		// Same clear-then-append pattern, applied to the recommended reading container with the
		// read item layout.
		llTodayReadItem.removeAllViews();
		for (int i = 0; i < articleReadLists.size(); i++) {
			View view = getViewTodayRead(articleReadLists.get(i));
			llTodayReadItem.addView(view);
		}
	}
	
	/**
	 * 添加每日必读子项
	 * 加载数据
	 */
	private View getViewTodayRead(ArticleReadList articleReadList) {
		// Unlike the notice rows, the whole row is clickable and always gets a listener, even when
		// html_url is null; a tap opens the article with enterType 2 and mamOrDad 2.
		View viewTodayRead = inflater.inflate(R.layout.home_read_item, null);
		final ImageView ivEveryReadIcon = (ImageView) viewTodayRead.findViewById(R.id.ivEveryReadIcon);// 图标
		final TextView tvEveryReadTitle = (TextView) viewTodayRead.findViewById(R.id.tvEveryReadTitle);// 标题
		final TextView tvEveryReadContent = (TextView) viewTodayRead.findViewById(R.id.tvEveryReadContent);// 内容

		String imgUrl = articleReadList.getIcon_path();
		// A null icon_path becomes "", which ImageLoader treats as an empty URI, so the
		// optionsEveryRead placeholder is shown; real paths have surrounding spaces trimmed.
		imageLoader.displayImage((imgUrl != null) ? imgUrl.trim() : "", ivEveryReadIcon, optionsEveryRead);
		String title = articleReadList.getTitle();
		tvEveryReadTitle.setText(title);
		String description = articleReadList.getDesc();
		tvEveryReadContent.setText(description);
		final String htmlUrl = articleReadList.getHtml_url();
		
		viewTodayRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HomeArticleDetailActivity.class);
				intent.putExtra("enterType", 2);
				intent.putExtra("htmlUrl",htmlUrl);
				intent.putExtra("mamOrDad", 2);
				startActivity(intent);
			}
		});
		return viewTodayRead;
	}
	
	/**
	 * Sends the session and m_uid as the raw string. The reply is parsed with org.json; showBanner
	 * then pulls the list and experts fields out as strings and hands them to Gson.
	 */
	private void getBannerInfo() {
		RequestParams params = banner_httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		params.put("m_uid", mamId);

		banner_httpInstance
		.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Ends the pull-down indicator before any parsing, so a malformed reply cannot
				// leave it spinning.
				fatherHomeScrollView.onRefreshComplete();
				if (data != null) {
					Log.i("wplog", "getBannerInfo() data:" + data);
					// Final setSaveAble state by case: a body with code 0 ends true; another code
					// ends false; a null body ends false; a body that fails JSON parsing keeps the
					// true set here, because the catch does nothing.
					banner_httpInstance.setSaveAble(true);
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						
						if (returnCode == 0) {
							banner_httpInstance.setSaveAble(true);
							showBanner(object);
						}else {
							banner_httpInstance.setSaveAble(false);
						}
					} catch (JSONException e) {
					}
				}else {
					banner_httpInstance.setSaveAble(false);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				fatherHomeScrollView.onRefreshComplete();
				// On a network error the body, if any, is still shown when its code is 0, and
				// setSaveAble is not touched.
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						
						if (returnCode == 0) {
							showBanner(object);
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				fatherHomeScrollView.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				fatherHomeScrollView.onRefreshComplete();
			}
		});
		
		Log.i("wplog", "getBannerInfo() m_uid:" + mamId);
		banner_httpInstance.post("/v1/banner/indexbanner", params);
	}
	
	/**
	 * 初始化banner详细信息和列表内容
	 * 
	 * @param object
	 */
	private void showBanner(JSONObject object) {
		// A missing key throws JSONException, which is caught at the end, so every step after it
		// is skipped; for example, without "experts" the header and banner are updated but the
		// expert card keeps its old content. birth is read as a string and parsed, and text that
		// is not numeric raises NumberFormatException, which this catch does not handle.
		try {
			String display_period = object.getString("display_period");
			tvHomePregnancyTime.setText(display_period);
			
			// A birth value above 365 takes the over-one-year branch: 400 goes to the first
			// branch, while 365 and any lower value, including 0 or a negative number, go to the
			// second.
			int birthDayCount = Integer.parseInt(object.getString("birth"));
			// 超过1岁
			if (birthDayCount > 365) {
				// This branch hides the countdown, sets fixed texts, and shows each section's
				// no-data text and first footer. It does not request the index, so the list
				// containers are hidden rather than cleared, and web_url keeps any earlier value.
				tvHomeTitle.setVisibility(View.GONE);
				tvHomeDayCount.setVisibility(View.GONE);
				tvHomeDayFlag.setVisibility(View.GONE);
				ciAuthIcon.setImageResource(R.drawable.home_default_icon);
				tvDescriptionShow.setText("宝宝超过1岁了，暂无内容");
				ivKnowledgeSearchArrow1.setVisibility(View.INVISIBLE);
				tvLine1.setVisibility(View.GONE);
				rlHomeExperts.setVisibility(View.GONE);
				tvFatherTaskNoData.setVisibility(View.VISIBLE);
				llFatherTaskItem.setVisibility(View.GONE);
				tvFatherTaskBottom1.setVisibility(View.VISIBLE);
				tvFatherTaskBottom2.setVisibility(View.GONE);
				tvMotherTaskNoData.setVisibility(View.VISIBLE);
				llMotherTaskItem.setVisibility(View.GONE);
				tvMotherTaskBottom1.setVisibility(View.VISIBLE);
				tvMotherTaskBottom2.setVisibility(View.GONE);
				tvHealthyRecordNoData.setVisibility(View.VISIBLE);
				tvHealthyRecordNoData.setText("百爱妈妈暂时只支持1岁以内宝宝健康记录分析");
				llHealthyRecordItem.setVisibility(View.GONE);
				tvHealthyRecordBottom1.setVisibility(View.VISIBLE);
				tvHealthyRecordBottom2.setVisibility(View.GONE);
			}else {
				// Restores every view the other branch changed except ciAuthIcon and the
				// description text, which the banner list below overwrites only when it has at
				// least one item.
				tvHomeTitle.setVisibility(View.VISIBLE);
				tvHomeDayCount.setVisibility(View.VISIBLE);
				tvHomeDayFlag.setVisibility(View.VISIBLE);
				ivKnowledgeSearchArrow1.setVisibility(View.VISIBLE);
				tvLine1.setVisibility(View.VISIBLE);
				rlHomeExperts.setVisibility(View.VISIBLE);
				tvFatherTaskNoData.setVisibility(View.GONE);
				llFatherTaskItem.setVisibility(View.VISIBLE);
				tvFatherTaskBottom1.setVisibility(View.GONE);
				tvFatherTaskBottom2.setVisibility(View.VISIBLE);
				tvMotherTaskNoData.setVisibility(View.GONE);
				llMotherTaskItem.setVisibility(View.VISIBLE);
				tvMotherTaskBottom1.setVisibility(View.GONE);
				tvMotherTaskBottom2.setVisibility(View.VISIBLE);
				tvHealthyRecordNoData.setVisibility(View.GONE);
				llHealthyRecordItem.setVisibility(View.VISIBLE);
				tvHealthyRecordBottom1.setVisibility(View.GONE);
				tvHealthyRecordBottom2.setVisibility(View.VISIBLE);
				
				// The index request starts before mother_status, list and experts are read, so a
				// later JSONException in this method still lets the lists load.
				getIndexInfo();
				
				int motherStatus = object.getInt("mother_status");
				// A mother_status of 2 switches the title to the born message and hides the count
				// with INVISIBLE, which keeps its space. Any other value shows birthDayCount as
				// decimal text; for example 167 is shown as "167".
				if (motherStatus == 2) {
					tvHomeTitle.setText("我的宝宝已出生了~");
					tvHomeDayFlag.setVisibility(View.INVISIBLE);
					tvHomeDayCount.setVisibility(View.INVISIBLE);
				}else {
					tvHomeTitle.setText("距离宝宝出生，还有");
					tvHomeDayFlag.setVisibility(View.VISIBLE);
					tvHomeDayCount.setVisibility(View.VISIBLE);
					String birth = new StringBuilder(birthDayCount+"").toString();
					tvHomeDayCount.setText(birth);
				}
				// 轮播条
				String info = object.getString("list");
				// Only the first banner entry is used: its image goes to ciAuthIcon, its
				// description, converted by ToDBC, to tvDescriptionShow, and its html_url to
				// web_url. A null or empty list leaves all three as they were.
				List<HomeBannerInfo> bannerInfos = gson
						.fromJson(
								info,
								new TypeToken<List<HomeBannerInfo>>() {}.getType());
				if (bannerInfos != null && bannerInfos.size() > 0) {
					String imgUrl = bannerInfos.get(0).getImg_url();
					imageLoader.displayImage(
							imgUrl != null ? imgUrl
									.trim() : "",
									ciAuthIcon, optionsDynamic);
					// 全角转半角
					String description = bannerInfos.get(0).getDescription() != null ? ToDBC(bannerInfos.get(0).getDescription()) : "";
					tvDescriptionShow.setText(description);
					web_url = bannerInfos.get(0).getHtml_url();
				}
				// 家专
				String experts = object.getString("experts");
				// experts is read as a string, so an object value arrives as its JSON text and
				// Gson rebuilds a HomeExpertsBean from it; an empty string skips the card update
				// entirely. A null bean clears only the three texts and keeps the image and
				// expertId.
				if (experts != null && !experts.equals("")) {
					HomeExpertsBean bean = gson.fromJson(experts, HomeExpertsBean.class);
					if (bean != null) {
						isExperts = bean.getIs_experts();
						String head_url = bean.getHead_url();
						// is_experts "1" picks the doctor placeholder; any other value, including
						// null, picks the angel one, matching the screen onClick opens.
						if (isExperts != null && "1".equals(isExperts)) {
							imageLoader.displayImage((head_url != null) ? head_url.trim() : "", raiExpertsIcon, optionsExpert);
						}else {
							imageLoader.displayImage((head_url != null) ? head_url.trim() : "", raiExpertsIcon, optionsAnagle);
						}
						String name = bean.getName();
						tvHomeExpertName.setText(name);
						String employer = bean.getEmployer();
						tvHomeExpertCompany.setText(employer);
						String attestation_info = bean.getTitle();
						tvHomeExpertType.setText(attestation_info);
						// Stored for onClick, which parses it with Integer.parseInt, so it must be
						// numeric text.
						expertId = bean.getId();
					}else {
						tvHomeExpertName.setText("");
						tvHomeExpertCompany.setText("");
						tvHomeExpertType.setText("");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBannerBottom:
			if (web_url != null) {
				Intent intentBanner = new Intent(getActivity(), HomeBannerInfoActivity.class);
				intentBanner.putExtra("htmlUrl", web_url);
				startActivity(intentBanner);
			}
			break;
		case R.id.rlKnowledgeSearch:
			Intent intent = new Intent(getActivity(), HomeKnowledgeActivity.class);
			startActivity(intent);
			break;
		case R.id.rlHomeExperts:
			if (expertId != null) {
				if (isExperts != null && "1".equals(isExperts)) {
					Intent intentExpert = new Intent(getActivity(), ExpertDoctorDetailActivity.class);
					intentExpert.putExtra("id", Integer.parseInt(expertId));
					startActivity(intentExpert);
				}else {
					Intent intentExpert = new Intent(getActivity(), ExpertAngelDetailActivity.class);
					intentExpert.putExtra("id", Integer.parseInt(expertId));
					startActivity(intentExpert);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 全角转半角
	 * @param input
	 * @return
	 */
	private String ToDBC(String input) {
		// Converts full-width characters to their ASCII forms in one pass over a char copy: the
		// ideographic space 12288 becomes a plain space 32, and each char above 65280 and below
		// 65375 is shifted down by 65248. For example, full-width 'Ａ' (65313) becomes 'A' (65);
		// other characters, including CJK text, are left unchanged.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			// Both bounds are exclusive, so only 65281 through 65374 shift, mapping onto 33
			// through 126; 65280 and 65375 themselves stay unchanged.
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

}
