/*
 * Searches posts in one category as the user types and shows the results in a pull-to-refresh
 * list, a page at a time. Each text change and each pull-down resets to page 1, and a pull-up asks
 * for currPage. getSearchResult lets only one request wait at a time: a search asked for meanwhile
 * only sets searchPending. Every callback goes through finishRequest, which starts that pending
 * search with the current text and makes the reply just received be ignored. A successful reply
 * with code 0 replaces the list on page 1, otherwise appends to it, and moves currPage on.
 */
package com.ixtenia.android.speek;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speek.adapter.SearchHistoryAdapter;
import com.ixtenia.android.speek.bean.PostsListInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 帖子搜索界面
 * 
 * 界面的初始化，点击事件的监听和数据的获取与显示
 * 
 */
public class SpeekSearchActivity extends Activity implements OnClickListener {

	private EditText etSearchEnter;// 输入框
	private TextView tvSearchCancle;// 取消
	private PullToRefreshListView lvHistory;// 历史记录列表
	private TextView tvNoData;// 无数据提示语
	private List<PostsListInfo> infos;// 所有搜索结果
	private SearchHistoryAdapter adapter;
	private Gson gson;
	private int classifyId;// 分类ID
	private String key;// 搜索key
	private HttpInteractive httpInstance;
	/**
	 * Next page to ask for; it advances only after a page came back with at least one post.
	 */
	private int currPage = 1;
	/**
	 * True while a search request is waiting for its response.
	 */
	private boolean requesting;
	/**
	 * True when a search was asked for while another was still waiting for its response.
	 */
	private boolean searchPending;
	/**
	 * Passed as the toast duration; 1 is the value of Toast.LENGTH_LONG.
	 */
	private final int TOAST_TIME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * 获取传递变量及初始化需初始化变量
	 */
	private void initVariable() {
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		adapter = new SearchHistoryAdapter(getApplicationContext());
		classifyId = this.getIntent().getExtras().getInt("classifyId");
	}

	/**
	 * 控件的查找及初始化
	 */
	private void initView() {
		setContentView(R.layout.speek_search);

		etSearchEnter = (EditText) findViewById(R.id.etSearchEnter);
		tvSearchCancle = (TextView) findViewById(R.id.tvSearchCancle);
		lvHistory = (PullToRefreshListView) findViewById(R.id.lvHistory);
		lvHistory.setAdapter(adapter);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		// 初始化下拉的样式
		lvHistory.setMode(PullToRefreshBase.Mode.BOTH);
		lvHistory.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lvHistory.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lvHistory.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lvHistory.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));
	}

	/**
	 * 添加点击事件
	 */
	private void initListener() {
		tvSearchCancle.setOnClickListener(this);
		lvHistory.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list puts a header row at position 0, so list positions are
				// one ahead of adapter items.
				PostsListInfo info = (PostsListInfo) adapter
						.getItem(position - 1);
				if (info != null) {
					Intent intent = new Intent(SpeekSearchActivity.this,
							SpeekCommunicationDetailActivity.class);
					intent.putExtra("communityId", info.getCommunity_id());
					intent.putExtra("communityName", info.getClassify_name());
					startActivity(intent);
				}
			}
		});
		etSearchEnter.addTextChangedListener(watcher);
		lvHistory
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉刷新监听
						if (lvHistory.isHeaderShown()) {
							currPage = 1;
							getSearchResult();
						} else {
							// 底部上拉刷新
							getSearchResult();
						}
					}
				});
	}

	/**
	 * 获取数据及数据的初始化显示
	 */
	private void initData() {
	}

	/**
	 * 获取搜索结果
	 */
	private void getSearchResult() {
		// Typing "a" then "b" quickly: "a" sends a request, "b" only sets searchPending, and when
		// the reply to "a" arrives finishRequest sends the search for "ab" and the "a" result is
		// dropped.
		if (requesting) {
			searchPending = true;
			return;
		}
		requesting = true;
		RequestParams params = httpInstance.getRequestParams();
		String session = UserInfoUtils.get(this).getSession();
		params.put("__session", session);
		// Read at send time, so a search restarted by finishRequest uses the latest text.
		key = etSearchEnter.getText().toString().trim();
		params.put("page", currPage);
		params.put("classify_id", classifyId);
		params.put("key", key);

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Ends the refresh spinner even when the reply is dropped as out of date.
				lvHistory.onRefreshComplete();
				if (finishRequest()) {
					return;
				}
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Read before the code is checked; a reply without "count" throws
						// JSONException, which is caught and leaves the list as it was.
						int count = object.getInt("count");
						switch (returnCode) {
						case 0:
							// A count below 1 shows the no-data hint in place of the list.
							if (count < 1) {
								tvNoData.setVisibility(View.VISIBLE);
								lvHistory.setVisibility(View.GONE);
							} else {
								tvNoData.setVisibility(View.GONE);
								lvHistory.setVisibility(View.VISIBLE);
								String info = object.getString("list");
								infos = gson
										.fromJson(
												info,
												new TypeToken<List<PostsListInfo>>() {
												}.getType());
								if (infos != null && infos.size() > 0) {
									// 如果是刷新第一页直接赋值
									if (currPage == 1) {
										adapter.setData(infos);
										adapter.notifyDataSetChanged();
									} else {
										// 新更新的数据追加到集合中
										adapter.addData(infos);
										adapter.notifyDataSetChanged();
									}
									// 刷新后页码加1
									currPage++;
								} else {
									// A reply with count of 1 or more but an empty list shows "no
									// more data" and leaves currPage where it was.
									Toast.makeText(SpeekSearchActivity.this,
											"没有更多数据", TOAST_TIME).show();
								}
							}
							break;
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				lvHistory.onRefreshComplete();
				finishRequest();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				lvHistory.onRefreshComplete();
				finishRequest();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				lvHistory.onRefreshComplete();
				finishRequest();
			}
		});
		httpInstance.post("/community/searchlist", params);
	}

	/**
	 * Ends the current request and starts any search asked for meanwhile.
	 * Returns true when the finished response is out of date.
	 */
	private boolean finishRequest() {
		// Cleared first, otherwise the getSearchResult call below would only set searchPending
		// again.
		requesting = false;
		if (searchPending) {
			searchPending = false;
			getSearchResult();
			return true;
		}
		return false;
	}

	/**
	 * 点击事件的实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSearchCancle:
			this.finish();
			break;
		}
	}

	/**
	 * etSearchEnter事件监听
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the box starts no search, so the last results stay on screen.
			if (!etSearchEnter.getText().toString().equals("")) {
				currPage = 1;
				getSearchResult();
			}
		}
	};
}
