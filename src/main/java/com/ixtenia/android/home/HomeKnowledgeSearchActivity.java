/*
 * Searches articles by keyword and shows the titles in a pull-to-refresh list; tapping one opens
 * HomeArticleDetailActivity. A non-empty text change or a pull-down clears the results, resets the
 * page to 1 and posts a search with the trimmed keyword. A pull-up posts the next page with the
 * same keyword. The reply's "count" decides between the no-data text and the list. Rows pile up in
 * articleSearchInfos, which the inner adapter is given directly.
 */
package com.ixtenia.android.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.beans.HomeKnowledgeSearchBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 搜索页面
 */
public class HomeKnowledgeSearchActivity extends Activity implements
		OnClickListener {

	private Gson gson;

	private EditText etSearchEnter;
	private TextView tvSearchCancle;
	private TextView tvNoData;
	/** 列表 **/
	private PullToRefreshListView lvSearch;
	private SearchListAdapter adapter;
	private HttpInteractive httpInstance;

	/**
	 * The adapter receives this same list on each reply, so clearing it here empties the screen
	 * after notifyDataSetChanged.
	 */
	private List<HomeKnowledgeSearchBean> articleSearchInfos = new ArrayList<HomeKnowledgeSearchBean>();
	/**
	 * Starts at 0, so the request from onCreate sends page 0 with an empty keyword. Text changes
	 * and pull-down set it to 1.
	 */
	private int currPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speek_search);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		adapter = new SearchListAdapter(this);
	}

	private void initView() {
		etSearchEnter = (EditText) findViewById(R.id.etSearchEnter);
		etSearchEnter.setHint(getResources().getString(R.string.search));
		tvSearchCancle = (TextView) findViewById(R.id.tvSearchCancle);
		tvNoData = (TextView) findViewById(R.id.tvNoData);
		lvSearch = (PullToRefreshListView) findViewById(R.id.lvHistory);
		lvSearch.setAdapter(adapter);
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

	private void initListener() {
		etSearchEnter.addTextChangedListener(watcher);

		tvSearchCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeKnowledgeSearchActivity.this.finish();
			}
		});

		lvSearch.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Header shown means pull-down: start over from page 1. Otherwise it is a pull-up
				// that asks for currPage, the page after the last one that returned rows.
				if (lvSearch.isHeaderShown()) {
					articleSearchInfos.clear();
					adapter.notifyDataSetChanged();
					currPage = 1;
					initData();
				} else {
					initData();
				}

			}
		});

		lvSearch.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带刷新头部，位置需减一
				HomeKnowledgeSearchBean bean = (HomeKnowledgeSearchBean) adapter
						.getItem(position - 1);
				if (null != bean) {
					String htmlUrl = bean.getHtml_url();
					Intent intent = new Intent(HomeKnowledgeSearchActivity.this,
					HomeArticleDetailActivity.class);
			        intent.putExtra("enterType", 3);
			        intent.putExtra("htmlUrl", htmlUrl);
			        // The bean's id is a string and is parsed to an int here, so a non-numeric id
			        // throws inside the click handler.
			        intent.putExtra("articel_id", Integer.parseInt(bean.getId()));
			        intent.putExtra("articelTitle", bean.getTitle());
			        intent.putExtra("articelDes", bean.getDesc());
			        HomeKnowledgeSearchActivity.this.startActivityForResult(intent, 100);
				}
			}
		});
	}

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
			// The check uses the untrimmed text, so text of only spaces still triggers a search,
			// with an empty keyword. Clearing the field sends nothing and keeps the old results.
			if (!etSearchEnter.getText().toString().equals("")) {
				articleSearchInfos.clear();
				adapter.notifyDataSetChanged();
				currPage = 1;
				initData();
			}
		}
	};

	/** 执行请求数据 **/
	private void initData() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		String keyword = etSearchEnter.getText().toString().trim();
		params.put("keyword", keyword);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			@SuppressLint("ShowToast")
			public void onSuccess(int statusCode, int code, String data) {
				lvSearch.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							// A count below 1 hides the list, shows the no-data text and drops
							// every row, whatever page was asked for.
							int count = object.getInt("count");
							if (count < 1) {
								tvNoData.setVisibility(View.VISIBLE);
								lvSearch.setVisibility(View.GONE);
								articleSearchInfos.clear();
								adapter.setData(articleSearchInfos);
								adapter.notifyDataSetChanged();
							} else {
								tvNoData.setVisibility(View.GONE);
								lvSearch.setVisibility(View.VISIBLE);
								String info = object.getString("list");
								List<HomeKnowledgeSearchBean> getData = gson
										.fromJson(
												info,
												new TypeToken<List<HomeKnowledgeSearchBean>>() {
												}.getType());
								if (getData != null && getData.size() > 0) {
									articleSearchInfos.addAll(getData);
									adapter.setData(articleSearchInfos);
									adapter.notifyDataSetChanged();
									// Advances only when the page had rows, so the next pull-up
									// asks for the page after it.
									currPage++;
								} else {
									// A positive count with an empty page keeps the rows of earlier
									// pages and shows a toast.
									if (currPage <= 1) {
										articleSearchInfos.clear();
									}
									adapter.setData(articleSearchInfos);
									adapter.notifyDataSetChanged();
									Toast.makeText(
											HomeKnowledgeSearchActivity.this,
											getResources().getString(
													R.string.show_nodata),
											Toast.LENGTH_LONG).show();
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}

			// These error paths only close the refresh indicator; rows and currPage are unchanged.
			@Override
			public void onCodeError(int statusCode, int code) {
				lvSearch.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				lvSearch.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				lvSearch.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/article/searchkey", params);
	}

	/**
	 * Holds a reference to the list it is given, not a copy, and shows each item's title.
	 */
	public class SearchListAdapter extends BaseAdapter {

		private List<HomeKnowledgeSearchBean> infos;

		private Context mContext;

		public SearchListAdapter(Context pContext) {
			this.mContext = pContext;
		}

		public void setData(List<HomeKnowledgeSearchBean> pData) {
			if (infos != null) {
				infos = null;
			}
			// Replaces the reference; with a null list getCount reports 0.
			this.infos = pData;
		}

		@Override
		public int getCount() {
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are just positions.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when none is recycled, and keeps its TextView in a holder tag so
			// reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.speek_search_item, null);
				viewHolder.tvSearchItem = (TextView) convertView
						.findViewById(R.id.tvSearchItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final HomeKnowledgeSearchBean bean = infos.get(position);
			viewHolder.tvSearchItem.setText(bean.getTitle());

			return convertView;
		}

		public class ViewHolder {
			TextView tvSearchItem;
		}

	}

}
