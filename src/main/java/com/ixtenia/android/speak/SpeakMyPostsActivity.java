/*
 * Shows the signed-in user's posts as a paged list fetched by POSTing the session and a page
 * number to "/community/mylist". onResume, pull-down and some child-activity results reload from
 * page 1; pull-up requests the next page. Each initData call installs a fresh result listener on
 * the shared HttpInteractive before posting, and that listener merges the parsed page into
 * myPostsInfos and the adapter. Tapping a row opens the detail screen for that row's community.
 */
package com.ixtenia.android.speak;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.adapter.MyPostsAdapter;
import com.ixtenia.android.speak.bean.MyPostsInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 开口-我的社区
 * 
 */
public class SpeakMyPostsActivity extends Activity implements View.OnClickListener {

	private ImageView title_back;
	private PullToRefreshListView myPostsListView;
	private TextView title_desc;
	private TextView tvMyPostsNodata;
	/**
	 * Next page to request; it only advances after a page that contains items.
	 */
	private int currPage = 1;
	/**
	 * The value 1 equals Toast.LENGTH_LONG.
	 */
	private final int TOAST_TIME = 1;
	private MyPostsAdapter adapter;
	private Gson gson;
	/**
	 * Created in onResume, which runs after onCreate, so it exists before any response arrives.
	 */
	private List<MyPostsInfo> myPostsInfos;
	private HttpInteractive httpInstance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVariable must run before initView because requestWindowFeature has to be called
		// before setContentView.
		initVariable();
		initView();
		initListener();
	}

	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		adapter = new MyPostsAdapter(getApplicationContext());
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(SpeakMyPostsActivity.this);
	}

	private void initView() {
		setContentView(R.layout.speek_myposts);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		myPostsListView = (PullToRefreshListView) findViewById(R.id.myPostsListView);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText(R.string.speek_myposts_title);
		title_back.setImageResource(R.drawable.left_return_btn);

		myPostsListView.setAdapter(adapter);
		tvMyPostsNodata = (TextView) findViewById(R.id.tvMyPostsNodata);

		// BOTH enables pull-down from the header and pull-up from the footer, and the footer
		// labels below are customised.
		myPostsListView.setMode(PullToRefreshBase.Mode.BOTH);
		myPostsListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		myPostsListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		myPostsListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		myPostsListView.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));
	}

	private void initListener() {
		title_back.setOnClickListener(this);

		myPostsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked position is one higher than the adapter index, so one is
						// subtracted before fetching the item.
						MyPostsInfo myPostsInfo = (MyPostsInfo) adapter
								.getItem(position - 1);

						Intent intent = new Intent(SpeakMyPostsActivity.this,
								SpeakCommunicationDetailActivity.class);

						intent.putExtra("communityId",
								myPostsInfo.getCommunity_id());
						intent.putExtra("communityName",
								myPostsInfo.getClassify_name());
						startActivity(intent);
					}
				});

		myPostsListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// A visible header means the user pulled down, so paging restarts at 1;
						// otherwise currPage already holds the next page to load.
						if (myPostsListView.isHeaderShown()) {
							currPage = 1;
							initData();
						} else {
							initData();
						}
					}
				});
	}

	private void initData() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		// The requested page is captured here because currPage may change before the response is
		// handled.
		final int requestPage = currPage;

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onSuccess(int reqType, int requestCode, String response) {
				// 下拉刷新完成
				myPostsListView.onRefreshComplete();
				if (response != null) {
					JSONTokener jsonTokener = new JSONTokener(response);
					try {
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						int code = jsonObject.getInt("code");
						// Only code 0 is handled. Other codes and JSON errors leave the list and
						// currPage unchanged.
						switch (code) {
						case 0:
							String communities = jsonObject.getString("list");
							List<MyPostsInfo> tempList = gson.fromJson(
									communities,
									new TypeToken<List<MyPostsInfo>>() {
									}.getType());
							if (tempList != null && tempList.size() > 0) {
								tvMyPostsNodata.setVisibility(View.GONE);
								myPostsListView.setVisibility(View.VISIBLE);
								httpInstance.setSaveAble(true);
								// A first-page response replaces the list, while later pages are
								// appended. For example, page 1 with 10 items gives currPage 2,
								// and a following pull-up appends page 2.
								if (requestPage == 1) {
									myPostsInfos.clear();
								}
								myPostsInfos.addAll(tempList);
								adapter.setData(myPostsInfos);
								adapter.notifyDataSetChanged();
								currPage = requestPage + 1;
							} else {
								// An empty page hides the list only when nothing is loaded yet;
								// otherwise the loaded items stay visible and the toast is shown.
								if (myPostsInfos.size() < 1) {
									tvMyPostsNodata.setVisibility(View.VISIBLE);
									myPostsListView.setVisibility(View.GONE);
								}
								httpInstance.setSaveAble(false);
								Toast.makeText(
										SpeakMyPostsActivity.this,
										"没有更多数据",
										TOAST_TIME).show();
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
			public void onFailure(int statusCode, int requestCode) {
				myPostsListView.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int reqType) {
				myPostsListView.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int requestCode, int connectionCode,
					String response) {
				myPostsListView.onRefreshComplete();
				if (response != null) {
					JSONTokener jsonTokener = new JSONTokener(response);
					try {
						JSONObject jsonObject = (JSONObject) jsonTokener
								.nextValue();
						int code = jsonObject.getInt("code");
						switch (code) {
						case 0:
							String communities = jsonObject.getString("list");
							List<MyPostsInfo> tempList = gson.fromJson(
									communities,
									new TypeToken<List<MyPostsInfo>>() {
									}.getType());
							// Unlike onSuccess, a non-empty body here always replaces the whole
							// list and resets currPage to 1, so the next pull-up requests page 1
							// again.
							if (tempList != null && tempList.size() > 0) {
								currPage = 1;
								myPostsInfos.clear();
								myPostsInfos.addAll(tempList);
								adapter.setData(myPostsInfos);
								adapter.notifyDataSetChanged();
								tvMyPostsNodata.setVisibility(View.GONE);
								myPostsListView.setVisibility(View.VISIBLE);
							} else {
								// The emptiness check uses the adapter count rather than
								// myPostsInfos.
								if (adapter.getCount() < 1) {
									tvMyPostsNodata.setVisibility(View.VISIBLE);
									myPostsListView.setVisibility(View.GONE);
								}
								Toast.makeText(
										SpeakMyPostsActivity.this,
										"没有更多数据",
										TOAST_TIME).show();
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
					}
				}
			}
		});
		// Responses arrive through the listener installed just above, which replaced any listener
		// from an earlier call.
		httpInstance.post("/community/mylist", params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen starts from an empty list and reloads page 1.
		currPage = 1;
		myPostsInfos = new ArrayList<MyPostsInfo>();
		initData();
		MobclickAgent.onResume(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		// Returning true consumes every key, so keys other than back do nothing on this screen.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// Result code 0x23 reloads from page 1 with a new list. Result code 0x24 closes this
		// screen as well.
		case 0x23:
			currPage = 1;
			myPostsInfos = new ArrayList<MyPostsInfo>();
			initData();
			break;
		case 0x24:
			finish();
			break;
		default:
			break;
		}
	}
}
