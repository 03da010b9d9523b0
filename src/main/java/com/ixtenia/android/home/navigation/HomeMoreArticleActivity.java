/*
 * Shows a paged, pull-to-refresh list of articles and opens the detail screen for a tapped one.
 * onCreate sets up the HTTP client, image options and adapter, then the views and listeners, and
 * finally requests page one. Every request goes through getMoreArticleInfo, which posts either the
 * session or the mother status and a date, plus the current page. Its response listener appends
 * parsed articles to articleInfos, feeds the adapter and advances currPage. Pulling down clears
 * the list and restarts at page one, and pulling up asks for the next page. When the detail screen
 * returns result code 20, the tapped article's view count is raised by one in place.
 */
package com.ixtenia.android.home.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.adapter.MoreArticleAdapter;
import com.ixtenia.android.home.bean.MoreArticleInfo;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeMoreArticleActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title_desc;
	private ImageView title_back;

	private PullToRefreshListView lvMoreArticle;

	private DisplayImageOptions options;

	private MoreArticleAdapter adapter;

	private Gson gson;
	private HttpInteractive httpInstance;

	/**
	 * Holds every article loaded so far, in display order; its indexes match adapter positions,
	 * which onActivityResult relies on when it writes an updated item back.
	 */
	private List<MoreArticleInfo> articleInfos = new ArrayList<MoreArticleInfo>();

	private boolean isLogin;

	UserInfoUtils uUtils;

	/**
	 * Next page to request, starting at 1; it advances only after a response that carries at least
	 * one article, so an empty page is asked for again on the next pull-up.
	 */
	private int currPage = 1;
	private int motherStatus;

	/**
	 * Date sent for users without a session, in whole seconds since the epoch, taken from the due
	 * date or the baby's birthday.
	 */
	private int objectDate;
	private int mamOrDad;

	private final int TOAST_TIME = Toast.LENGTH_LONG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uUtils = UserInfoUtils.get(this);
		// initVariable runs first because requestWindowFeature must be called before
		// setContentView, and the adapter must exist before initView attaches it to the list.
		initVariable();
		initView();
		initListener();
		initData();
	}
	 /**
     * 联网参数初始化
     */
	private void initVariable() {
		// Requests the custom title bar; initView later fills it with the custom_title layout
		// through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		// The same placeholder icon is shown while loading, for an empty URI and on failure;
		// loaded images are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_everyread_icon)
				.showImageForEmptyUri(R.drawable.home_everyread_icon)
				.showImageOnFail(R.drawable.home_everyread_icon)
				.cacheOnDisk(true).build();
		adapter = new MoreArticleAdapter(getApplicationContext(), options);
		// Reads the extras of the launching intent, so the activity expects to be started with a
		// bundle.
		mamOrDad = getIntent().getExtras().getInt("mamOrDad");

	}
	 /**
     * UI初始化
     */
	private void initView() {
		setContentView(R.layout.home_article_more);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);

		lvMoreArticle = (PullToRefreshListView) findViewById(R.id.lvMoreArticle);
		title_back.setImageResource(R.drawable.title_back_red);
		title_desc.setText(R.string.home_more_article);
		lvMoreArticle.setAdapter(adapter);
		// BOTH allows pulling from the top to refresh and from the bottom to load more; the labels
		// below are set only on the footer side (false, true), so they apply to loading more.
		lvMoreArticle.setMode(PullToRefreshBase.Mode.BOTH);
		lvMoreArticle.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lvMoreArticle.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));

	}
	 /**
     * 点击监听器
     */
	private void initListener() {
		title_back.setOnClickListener(this);

		lvMoreArticle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The pull-to-refresh header takes position 0, so the first article
						// arrives as position 1 and maps to index 0; the index is kept for
						// onActivityResult.
						choosePosition = position - 1;
						MoreArticleInfo moreArticleInfo = (MoreArticleInfo) adapter
								.getItem(position - 1);
						if (moreArticleInfo != null) {
							Intent intent = new Intent(
									HomeMoreArticleActivity.this,
									HomeArticleDetailActivity.class);
							intent.putExtra("enterType", 3);
							intent.putExtra("htmlUrl",
									moreArticleInfo.getHtml_url());
							intent.putExtra("articel_id",
									moreArticleInfo.getId());
							intent.putExtra("articelTitle",
									moreArticleInfo.getTitle());
							intent.putExtra("articelDes",
									moreArticleInfo.getDesc());
							// Request code 100 is not checked on return; onActivityResult reacts
							// only to result code 20.
							startActivityForResult(intent, 100);
						}
					}
				});
		lvMoreArticle.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// isHeaderShown is true for a pull from the top, which empties the list and resets
				// to page one; a pull from the bottom keeps the list and requests currPage.
				boolean isUpdate = lvMoreArticle.isHeaderShown();
				if (isUpdate) {
					articleInfos.clear();
					adapter.setData(new ArrayList<MoreArticleInfo>());
					adapter.notifyDataSetChanged();
					currPage = 1;
					initData();

				} else {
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


	private void getMoreArticleInfo() {
		// The session decides the request shape: logged-in users are identified by the session
		// only, others by mother status and a date.
		this.isLogin = this.uUtils.getSession() == null ? false : true;
		RequestParams params = httpInstance.getRequestParams();
		if (isLogin) {
			params.put("__session",
					uUtils.getSession());
		} else {
			motherStatus = uUtils.getMother_status();
			// Status 1 uses the due date, any other status the baby's birthday; both are in
			// milliseconds and are divided by 1000 before the int cast, so 1,500,000,000,000 ms
			// becomes 1,500,000,000 seconds.
			if (motherStatus == 1) {
				objectDate = (int) (uUtils.getDue_date() / 1000);
			} else {
				objectDate = (int) (uUtils.getBaby_Birthday() / 1000);
			}

			params.put("mother_status", motherStatus);
			params.put("object_date", objectDate);
		}
		params.put("type", 2);

		params.put("page", currPage);
		httpInstance.setTag("2");
		// The listener is replaced on every call, so responses reach the callbacks made for the
		// latest request; each callback first ends the refresh animation.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int httpStatus, int onLineStatus, String data) {
				lvMoreArticle.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();

						// 获得上一级JOSN数据的编码
						int returnCode = object
								.getInt("code");
						// Only code 0 is handled; any other code leaves the list unchanged and
						// shows no message.
						switch (returnCode) {
						case 0:
							String info = object.getString("list");

							List<MoreArticleInfo> articleList = gson.fromJson(
									info,
									new TypeToken<List<MoreArticleInfo>>() {
									}.getType());
							// A non-empty page is appended and advances currPage; a null or empty
							// list leaves currPage unchanged and shows the no-data toast.
							if (articleList != null && articleList.size() > 0) {
								httpInstance.setSaveAble(true);
								articleInfos.addAll(articleList);

								adapter.addData(articleInfos);
								adapter.notifyDataSetChanged();

								currPage++;
							} else {
								httpInstance.setSaveAble(false);
								Toast.makeText(
										HomeMoreArticleActivity.this,
										HomeMoreArticleActivity.this
												.getResources().getString(
														R.string.no_data),
										TOAST_TIME).show();
							}
							break;
						default:
							break;
						}

					} catch (JSONException e) {
						// Malformed JSON or a missing code or list field ends up here, and the
						// list stays as it was.
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}

			}

			@Override
			public void onCodeError(int statusCode, int code) {
				lvMoreArticle.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				lvMoreArticle.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();

						// 获得上一级JOSN数据的编码
						int returnCode = object
								.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");

							List<MoreArticleInfo> cachedList = gson.fromJson(
									info,
									new TypeToken<List<MoreArticleInfo>>() {
									}.getType());
							// The data delivered with a network error is parsed in the same
							// format; on page one the adapter gets a fresh copy of all articles,
							// and later pages are appended as in onSuccess.
							if (cachedList != null && cachedList.size() > 0) {
								articleInfos.addAll(cachedList);

								if (currPage == 1) {
									adapter.setData(new ArrayList<MoreArticleInfo>(articleInfos));
									adapter.notifyDataSetChanged();
								} else {
									adapter.addData(articleInfos);
									adapter.notifyDataSetChanged();
								}
								currPage++;

							} else {
								Toast.makeText(
										HomeMoreArticleActivity.this,
										HomeMoreArticleActivity.this
												.getResources().getString(
														R.string.no_data),
										TOAST_TIME).show();
							}
							break;
						default:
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
				lvMoreArticle.onRefreshComplete();

			}

		});
		// Posts to the article endpoint with the params built above; results arrive through the
		// listener set just before.
		httpInstance.post("/v1/article/readday", params);
	}

	/**
	 * 点击的ITEM位置
	 */
	private int choosePosition = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; 20 from the detail screen means the article was opened,
		// so its count rises by one, for example from 7 to 8, and the adapter receives a fresh
		// copy of the list.
		switch (resultCode) {
		case 20:
			MoreArticleInfo moreInfo = (MoreArticleInfo) adapter
					.getItem(choosePosition);
			if (moreInfo != null) {
				int viewCount = moreInfo.getView_num() + 1;
				moreInfo.setView_num(viewCount);
				articleInfos.set(choosePosition, moreInfo);
				adapter.setData(new ArrayList<MoreArticleInfo>(articleInfos));
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 描述: 【友盟页面统计】
	 * </p>
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each period this screen is visible is
		// recorded.
		MobclickAgent.onResume(this);

	}

	/**
	 * <p>
	 * 描述: 【和onResume()一一对应】
	 * </p>
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
