/*
 * Shows one community category: a header with its summary, counts and icon, and below it a paged
 * list of posts. onCreate builds the views and calls getClassifyDetail, which posts to
 * /community/classifydetail. Its success and network-error callbacks fill the header, and each of
 * those callbacks also calls getPostsList, which loads page currPage from /community/list into
 * infos. Pulling down clears infos and restarts from page 1 through the detail request, while
 * pulling up fetches the next page. Screens opened from here report back through onActivityResult,
 * which patches, removes or reloads posts using choosePosition, recorded when an item is tapped.
 */
package com.ixtenia.android.speak;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speek.SpeekPostsActivity;
import com.ixtenia.android.speak.adapter.CommunicationAdapter;
import com.ixtenia.android.speak.bean.ClassifyDetailInfo;
import com.ixtenia.android.speak.bean.PostsListInfo;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeakCommunicationActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView title_back;
	private TextView title_desc;
	private ImageView title_img_oper;
	/**
	 * Next page number to request; it starts at 1, advances only after a non-empty page arrives,
	 * and is reset to 1 by a pull-down refresh and by result code 21.
	 */
	private int currPage = 1;
	private PullToRefreshListView lvCommunication;
	private ListView mListView;
	private RelativeLayout listViewHead;
	private CommunicationAdapter adapter;
	private TextView tvCommunicationsummary;
	private TextView tvJoinCount;
	private TextView tvReviewCount;
	private RelativeLayout rlSendPosts;
	/**
	 * Category id from the launching intent, sent with both requests, used as their request tag
	 * and forwarded to the search and new-post screens.
	 */
	private int classifyId;
	private String classifyName;
	/**
	 * Filled from the detail response's classify name; it stays null until that response is
	 * parsed, so a post tapped before then passes a null communityName extra.
	 */
	private String communityName;
	private Gson gson;
	private DisplayImageOptions options;
	private ImageView ivCommunicationIcon;
	private CustomeredProgressDialog pdialog;
	/**
	 * Each request method installs its own listener on its instance before posting, so the
	 * callbacks always match the last request that set them.
	 */
	private HttpInteractive httpInstance;
	private HttpInteractive postsListHttpInstance;
	/**
	 * Decides whether the post button opens the composer or the login screen; a result code 35
	 * switches it to true.
	 */
	private boolean isLogin;
	/**
	 * Passed as the Toast duration; 1 equals Toast.LENGTH_LONG.
	 */
	private final int TOAST_TIME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.speek_communication);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// The order matters: initView reads classifyName and adapter from initVariable, and
		// initListener needs the views that initView found.
		initVariable();
		initView();
		initListener();
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		initData();
	}

	private void initVariable() {
		// The launching intent must carry extras; getInt returns 0 when classifyId is absent.
		classifyName = getIntent().getExtras().getString("classifyName");
		adapter = new CommunicationAdapter(getApplicationContext());
		classifyId = getIntent().getExtras().getInt("classifyId");
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		postsListHttpInstance = HttpInteractive.getInstance(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon)
				.cacheOnDisk(true).build();
		// A non-null session counts as logged in; this is read once here and later updated only by
		// onActivityResult.
		isLogin = (UserInfoUtils.get(this).getSession() != null) ? true : false;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_img_oper = (ImageView) findViewById(R.id.title_img_oper);
		title_img_oper.setVisibility(View.VISIBLE);

		title_desc.setText(classifyName);
		title_back.setImageResource(R.drawable.title_back_red);
		title_img_oper.setImageResource(R.drawable.icon_search);

		lvCommunication = (PullToRefreshListView) findViewById(R.id.lvCommunication);
		// BOTH enables pull-down refresh and pull-up load-more, and onRefresh tells them apart.
		lvCommunication.setMode(PullToRefreshBase.Mode.BOTH);

		// The arguments (false, true) address only the bottom loading layout, so these labels
		// apply to pull-up loading and the top keeps its defaults.
		lvCommunication.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvCommunication.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvCommunication.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lvCommunication.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));

		mListView = lvCommunication.getRefreshableView();
		// The header is inflated without a parent and added to the list, which is why list
		// positions are offset from adapter positions in the item click handler.
		listViewHead = (RelativeLayout) (getLayoutInflater().inflate(
				R.layout.speek_communication_title, null));
		// The header is added before setAdapter because older ListView versions reject header
		// views added after an adapter is set.
		mListView.addHeaderView(listViewHead);

		mListView.setAdapter(adapter);
		rlSendPosts = (RelativeLayout) listViewHead
				.findViewById(R.id.rlSendPosts);

		// For this one fixed category name the post button is hidden; INVISIBLE keeps its space in
		// the header layout.
		if ("活动专栏".equals(classifyName))
			rlSendPosts.setVisibility(View.INVISIBLE);

		tvCommunicationsummary = (TextView) listViewHead.findViewById(R.id.tvCommunicationsummary);
		tvJoinCount = (TextView) listViewHead.findViewById(R.id.tvJoinCount);
		tvReviewCount = (TextView) listViewHead.findViewById(R.id.tvReviewCount);
		ivCommunicationIcon = (ImageView) listViewHead.findViewById(R.id.ivCommunicationIcon);

	}

	private void initListener() {
		title_back.setOnClickListener(this);
		title_img_oper.setOnClickListener(this);
		rlSendPosts.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// positions 0 and 1 are the pull-to-refresh header and the list header
				if ((position == 0) | (position == 1))
					return;
				// choosePosition holds an index into the adapter, which puts pinned posts first.
				// onActivityResult uses it later to find the tapped post in infos.
				choosePosition = position - 2;
				Intent intent = new Intent(SpeakCommunicationActivity.this,
						SpeakCommunicationDetailActivity.class);
				PostsListInfo info = (PostsListInfo) adapter
						.getItem(position - 2);
				intent.putExtra("intent_type", 2);
				// parseInt throws if the community id is not numeric.
				intent.putExtra("communityId",
						Integer.parseInt(info.getCommunity_id()));
				intent.putExtra("communityName", communityName);
				// Request code 100 is shared by every screen started from here, so
				// onActivityResult tells the results apart only by result code.
				startActivityForResult(intent, 100);
			}
		});
		lvCommunication
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// Pull from the top: the list is emptied first so stale posts disappear,
						// and the detail request then reloads page 1. Pull from the bottom fetches
						// the next page.
						if (lvCommunication.isHeaderShown()) {
							infos.clear();
							adapter.notifyDataSetChanged();
							currPage = 1;
							getClassifyDetail();
						} else {
							getPostsList();
						}
					}
				});

	}

	private void initData() {
		getClassifyDetail();
	}

	private void getClassifyDetail() {
		RequestParams params = httpInstance.getRequestParams();
		// The session is null when the user is not logged in and is sent as is.
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("classify_id", classifyId);
		httpInstance.setTag(classifyId + "");

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				// The first page of posts is loaded from here, before the body is parsed, so posts
				// load even when the data is null or unparsable.
				getPostsList();
				if (null != data) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = httpInstance.getIntValue(object,
								"code");

						// Only code 0 updates the header; other codes leave it unchanged.
						switch (returnCode) {
						case 0:
							String info = object.getString("detail");
							ClassifyDetailInfo detailInfo = gson.fromJson(info,
									ClassifyDetailInfo.class);
							if (null != detailInfo) {
								httpInstance.setSaveAble(true);
								communityName = detailInfo.getClassify_name();
								title_desc.setText(communityName);
								tvCommunicationsummary.setText(detailInfo
										.getDescription());
								tvReviewCount.setText(String.valueOf(detailInfo
										.getComment_num()));
								tvJoinCount.setText(String.valueOf(detailInfo
										.getPost_num()));
								String imgUrl = detailInfo.getIcon();
								// trim removes surrounding whitespace from the icon URL; the
								// loading, empty and failure cases all show the default icon
								// configured in options.
								ImageLoader.getInstance().displayImage(
										(imgUrl != null) ? imgUrl.trim() : "",
										ivCommunicationIcon, options);
							} else {
								httpInstance.setSaveAble(false);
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
				if (pdialog != null) {
					pdialog.dismiss();
				}
				// Neither failure path calls getPostsList, so a failed detail request on first
				// load leaves the list empty; it only stops the refresh spinner.
				lvCommunication.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvCommunication.onRefreshComplete();
			}

			// A network error that still carries a body is handled like success, except that
			// setSaveAble is not touched and the code is read with getInt.
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				getPostsList();
				if (null != data) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");

						switch (returnCode) {
						case 0:
							String info = object.getString("detail");
							ClassifyDetailInfo detailInfo = gson.fromJson(info,
									ClassifyDetailInfo.class);
							if (null != detailInfo) {
								communityName = detailInfo.getClassify_name();
								title_desc.setText(communityName);
								tvCommunicationsummary.setText(detailInfo
										.getDescription());
								tvReviewCount.setText(String.valueOf(detailInfo
										.getComment_num()));
								tvJoinCount.setText(String.valueOf(detailInfo
										.getPost_num()));
								String imgUrl = detailInfo.getIcon();
								ImageLoader.getInstance().displayImage(
										(imgUrl != null) ? imgUrl.trim() : "",
										ivCommunicationIcon, options);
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
		});

		// The post comes after the listener is installed so that the response reaches the
		// callbacks above.
		httpInstance.post("/community/classifydetail", params);

	}

	private void getPostsList() {
		RequestParams params = postsListHttpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("classify_id", classifyId);
		// Example: after two non-empty pages currPage is 3, so the next pull-up asks for page 3.
		params.put("page", currPage);

		postsListHttpInstance.setTag(classifyId + "");

		postsListHttpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {

				// The refresh spinner is stopped first, whatever the response holds.
				lvCommunication.onRefreshComplete();

				if (data != null) {
					try {
						JSONTokener jsonTokener = new JSONTokener(data);
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						int code1 = jsonObject.getInt("code");

						switch (code1) {
						case 0:
							String strJson = jsonObject.getString("list");
							List<PostsListInfo> list = gson.fromJson(strJson,
									new TypeToken<List<PostsListInfo>>() {
									}.getType());
							// A non-empty page is appended and advances currPage. An empty page
							// shows no_data and leaves currPage alone, so the next pull-up
							// requests the same page again.
							if (null != list && list.size() > 0) {
								postsListHttpInstance.setSaveAble(true);
								infos.addAll(list);
								// The adapter gets the same infos list every time, and entries
								// accumulate across pages until a refresh clears them.
								adapter.setData(infos);
								adapter.notifyDataSetChanged();
								currPage += 1;
							} else {
								postsListHttpInstance.setSaveAble(false);
								Toast.makeText(
										SpeakCommunicationActivity.this,
										getResources().getString(
												R.string.no_data), TOAST_TIME)
										.show();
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
				lvCommunication.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				lvCommunication.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				// This path appends and pages exactly like onSuccess but leaves setSaveAble
				// unchanged.
				lvCommunication.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener jsonTokener = new JSONTokener(data);
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						int code1 = jsonObject.getInt("code");

						switch (code1) {
						case 0:
							String strJson = jsonObject.getString("list");
							List<PostsListInfo> list = gson.fromJson(strJson,
									new TypeToken<List<PostsListInfo>>() {
									}.getType());
							if (null != list && list.size() > 0) {
								infos.addAll(list);
								adapter.setData(infos);
								adapter.notifyDataSetChanged();
								currPage += 1;
							} else {
								Toast.makeText(
										SpeakCommunicationActivity.this,
										getResources().getString(
												R.string.no_data), TOAST_TIME)
										.show();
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
		});

		postsListHttpInstance.post("/community/list", params);

	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_img_oper:
			Intent intent = new Intent(getApplicationContext(),
					SpeakSearchActivity.class);
			intent.putExtra("classifyId", classifyId);
			startActivity(intent);
			break;
		case R.id.rlSendPosts:
			// When logged out, the login screen is brought to the front; it reports success with
			// result code 35, which sets isLogin.
			if (isLogin) {
				// Posting is refused with a toast for the same fixed category whose post button
				// initView hides.
				if ("活动专栏".equals(classifyName)) {
					Toast.makeText(this,
							getResources().getString(R.string.post_disable),
							TOAST_TIME).show();
					return;
				}
				Intent sendIntent = new Intent(getApplicationContext(),
						SpeekPostsActivity.class);
				sendIntent.putExtra("classifyId", classifyId);
				this.startActivityForResult(sendIntent, 100);
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				// REORDER_TO_FRONT reuses an existing login activity in the task instead of
				// stacking a new one.
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				this.startActivityForResult(intent2, 100);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Shared by both fetch callbacks and onActivityResult; it holds every loaded page in arrival
	 * order.
	 */
	private List<PostsListInfo> infos = new ArrayList<PostsListInfo>();
	/**
	 * Stays -1 until an item is tapped.
	 */
	private int choosePosition = -1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes set by other screens: 35 marks the user as logged in, 20 updates or removes
		// the tapped post, and 21 reloads the list from page 1.
		if (resultCode == 35) {
			isLogin = true;
		}
		if (20 == resultCode) {
			// The post is looked up through the adapter because choosePosition indexes the
			// adapter's order, then it is found in infos by object rather than by index.
			PostsListInfo info = (PostsListInfo) adapter
					.getItem(choosePosition);
			if (null != info) {
				// Code 20 is expected to come with extras, since getExtras is dereferenced
				// directly.
				Bundle bundle = data.getExtras();
				boolean isDelete = bundle.getBoolean("isDelete");
				int totalPraise = bundle.getInt("totalPraise");
				if (isDelete) {
					infos.remove(info);
					adapter.setData(infos);
					adapter.notifyDataSetChanged();
				} else {
					// Example: comment_num "5" plus postNum 2 gives "7"; parseInt throws if
					// comment_num is not numeric.
					int viewNum = Integer.parseInt(info.getComment_num())
							+ bundle.getInt("postNum");
					info.setComment_num(String
							.valueOf(viewNum));
					// post_num always goes up by one, and favor_num is replaced by the returned
					// totalPraise.
					int PostNum = info.getPost_num() + 1;
					info.setPost_num(PostNum);
					info.setFavor_num(totalPraise);
					// info was changed in place, so the list entry already holds the new values
					// before the adapter is refreshed.
					infos.set(infos.indexOf(info), info);
					adapter.setData(infos);
					adapter.notifyDataSetChanged();
				}
			}
		} else if (21 == resultCode) {
			// The header is not reloaded here; only the posts list restarts at page 1.
			infos.clear();
			currPage = 1;
			getPostsList();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		super.onResume();
		// The analytics agent's onResume and onPause calls are paired with the activity lifecycle
		// to time each page session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
