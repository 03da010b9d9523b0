/*
 * Runs a keyword article search against the server and lists the matching titles in a
 * pull-to-refresh list. Tapping a row opens that article's detail screen. Each non-empty edit of
 * the search box, and each pull on the list, calls initData, which posts the trimmed keyword and
 * the current page and registers a result listener for that request. The activity's
 * articleSearchInfos list is handed to SearchListAdapter by reference, so clearing or appending to
 * it changes the rows once notifyDataSetChanged runs. currPage tracks the next page to ask for,
 * and searchSeq lets only the latest request's success response update the screen.
 */
package com.ixtenia.android.home.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.HomeKnowledgeSearchBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.navigation.HomeArticleDetailActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 搜索界面
 * 
 */
public class HomeKnowledgeSearchActivity extends BaseActivity implements View.OnClickListener{
	private EditText etSearchEnter;
	private TextView tvSearchCancle;
	private TextView tvNoData;
	private PullToRefreshListView lvSearch;
	private List<HomeKnowledgeSearchBean> articleSearchInfos = new ArrayList<HomeKnowledgeSearchBean>();
	private SearchListAdapter adapter;
	/**
	 * Next page to request. It starts at 0 until a text change or a header pull sets it to 1, and
	 * it rises by one after every page that returns items.
	 */
	private int currPage;
	/**
	 * Bumped once per request. A success callback whose captured number no longer matches it was
	 * overtaken by a newer request and is ignored.
	 */
	private int searchSeq;
	private HttpInteractive httpInstance;
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.speek_search);
		initVariable();
		initView();
		initListener();
		// Runs one request as soon as the screen opens, with an empty keyword and page 0, because
		// currPage has not been set yet.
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

	private void initListener() {
		etSearchEnter.addTextChangedListener(watcher);
		tvSearchCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvSearch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling from the header restarts the search at page 1 after emptying the list.
				// Pulling from the footer keeps the loaded rows and asks for currPage, the page
				// after the last one that returned items.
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
		
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Positions from the pull-to-refresh list are offset by one leading row, so
				// position 1 maps to result 0.
				HomeKnowledgeSearchBean bean = (HomeKnowledgeSearchBean) adapter
						.getItem(position-1);
				if (bean != null) {
					String htmlUrl = bean.getHtml_url();
					Intent searchArticelList = new Intent(HomeKnowledgeSearchActivity.this,
							HomeArticleDetailActivity.class);
					searchArticelList.putExtra("enterType",3);
					searchArticelList.putExtra("htmlUrl", htmlUrl);
					// The id text must hold a decimal integer, or parseInt throws
					// NumberFormatException and the tap fails.
					searchArticelList.putExtra("articel_id", Integer.parseInt(bean.getId()));
					searchArticelList.putExtra("articelTitle", bean.getTitle());
					searchArticelList.putExtra("articelDes", bean.getDesc());
					startActivityForResult(searchArticelList, 100);
				}
			}
		});
	}

	private void initData() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		// Trimmed, so a box holding only spaces still triggers a request, but with an empty
		// keyword.
		String keyword = etSearchEnter.getText().toString().trim();
		params.put("keyword", keyword);
		// Captured per request. For example, typing three characters quickly fires requests 1, 2
		// and 3; if response 2 arrives after response 3, it is dropped because searchSeq is
		// already 3.
		final int seq = ++searchSeq;
		
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			@SuppressLint("ShowToast")
			public void onSuccess(int statusCode, int code, String data) {
				if (seq != searchSeq) {
					return;
				}
				lvSearch.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							// A count below 1 switches to the no-data text, hides the list and
							// drops all loaded rows, even when this was a later page.
							int count = object.getInt("count");
							if (count < 1) {
								tvNoData.setVisibility(View.VISIBLE);
								lvSearch.setVisibility(View.GONE);
								articleSearchInfos.clear();
								adapter.setData(articleSearchInfos);
								adapter.notifyDataSetChanged();
							}else{
								tvNoData.setVisibility(View.GONE);
								lvSearch.setVisibility(View.VISIBLE);
								String info  = object.getString("list");
								List<HomeKnowledgeSearchBean> getData = gson.fromJson(info, new TypeToken<List<HomeKnowledgeSearchBean>>() {
								}.getType());
								if (getData != null && getData.size() > 0) {
									// Appends rather than replaces, so page 2 items follow page 1.
									// currPage then moves on, for example from 1 to 2, so the next
									// footer pull requests page 2.
									articleSearchInfos.addAll(getData);
									adapter.setData(articleSearchInfos);
									adapter.notifyDataSetChanged();
									currPage ++;
								} else {
									// A positive count with an empty list clears the results only
									// on a first page; pages already loaded are kept.
									if (currPage <= 1) {
										articleSearchInfos.clear();
									}
									adapter.setData(articleSearchInfos);
									adapter.notifyDataSetChanged();
									Toast.makeText(
											HomeKnowledgeSearchActivity.this,
											getResources().getString(
													R.string.show_nodata), Toast.LENGTH_LONG)
											.show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onNetWorkError(int statusCode, int code,
					String responseString) {
				// The error callbacks do not compare seq, so a failure from a stale request still
				// ends the refresh indicator.
				lvSearch.onRefreshComplete();
				Toast.makeText(HomeKnowledgeSearchActivity.this,
						"网络异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				lvSearch.onRefreshComplete();
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				lvSearch.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/article/searchkey", params);
	}

	/**
	 * 搜索输入框内容改变监听器。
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
			// Only non-empty text starts a search; clearing the box leaves the previous results on
			// screen. Each edit restarts at page 1 with an emptied list.
			if (!etSearchEnter.getText().toString().equals("")) {
				articleSearchInfos.clear();
				adapter.notifyDataSetChanged();
				currPage = 1;
				initData();
			}
		}
	};

	public class SearchListAdapter extends BaseAdapter {
		private Context mContext;
		private List<HomeKnowledgeSearchBean> infos;

		public SearchListAdapter(Context pContext) {
			mContext = pContext;
		}

		/**
		 * 将数据传入adapter中
		 * 
		 * @param pData
		 */
		public void setData(List<HomeKnowledgeSearchBean> pData) {
			// The adapter keeps the caller's list object itself, not a copy, so later clear or
			// addAll calls on that list show up after notifyDataSetChanged.
			if (infos != null) {
				infos = null;
			}
			infos = pData;
		}

		@Override
		public int getCount() {
			// Until setData first runs, the adapter reports no rows, even though
			// notifyDataSetChanged may already have been called.
			return infos == null ? 0 : infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a fresh row is inflated, and its TextView cached in a ViewHolder
			// tag, only when no old row is passed in.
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
			HomeKnowledgeSearchBean bean = infos.get(position);
			viewHolder.tvSearchItem.setText(bean.getTitle());
			return convertView;
		}

		public class ViewHolder {
			TextView tvSearchItem;
		}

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
}
