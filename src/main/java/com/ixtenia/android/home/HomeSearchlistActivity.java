/*
 * Shows a paged list of articles chosen by a week or month number and an article type taken from
 * the launching intent, with a pull-to-refresh list and a progress dialog for the first load.
 * onCreate sets up the window, views and listeners, shows the dialog and calls initData. initData
 * posts a request for currPage and installs callbacks that dismiss the dialog, end the pull
 * animation and append any returned rows to articleSearchInfos. The inner SearchListAdapter holds
 * a reference to that same list and renders each row. A pull-down refresh, or a result code of 20
 * from the detail screen, clears the list and reloads from page 1.
 */
package com.ixtenia.android.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.beans.HomeKnowledgeSearchBean;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeSearchlistActivity extends Activity implements
		OnClickListener {

	private SearchListAdapter adapter;
	private ImageView title_back;
	private TextView title_desc;
	private HttpInteractive httpInstance;

	private PullToRefreshListView lvSearchList;
	private Gson gson;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CustomeredProgressDialog pdialog;

	/**
	 * num and articleType come from the intent extras "Number" and "ArticleType", defaulting to 0.
	 * currPage is the next page to fetch.
	 */
	private int num, articleType, currPage;

	private final int TOAST_TIME = Toast.LENGTH_LONG;

	/**
	 * The same list instance is passed to the adapter, so clearing it here also empties what the
	 * adapter shows.
	 */
	private List<HomeKnowledgeSearchBean> articleSearchInfos = new ArrayList<HomeKnowledgeSearchBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt after it, for
		// the custom title to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_knowledge_searchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		initValiable();
		initView();
		initListener();
		// The dialog is created in initView, so it must be shown after initView runs. Every
		// callback in initData dismisses it.
		pdialog.show();
		initData();
	}

	private void initValiable() {

		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.home_default_icon)
				.showImageForEmptyUri(R.drawable.home_default_icon)
				.showImageOnFail(R.drawable.home_default_icon).cacheOnDisk(true)
				.build();
		imageLoader = ImageLoader.getInstance();
		num = getIntent().getIntExtra("Number", 0);
		articleType = getIntent().getIntExtra("ArticleType", 0);
		adapter = new SearchListAdapter(this);
		currPage = 1;
	}

	private void initView() {
		lvSearchList = (PullToRefreshListView) findViewById(R.id.lvSearchList);
		lvSearchList.setMode(Mode.BOTH);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.left_return_btn);
		Resources resources = getResources();
		// Type 1 builds the title from the pregnancy string, num and the week string; type 2 uses
		// the yu string, num and the month string. Any other type leaves the layout's default
		// title text. For example, type 1 with num 12 puts "12" between the pregnancy and week
		// strings.
		if (articleType == 1)
			title_desc.setText(resources.getString(R.string.pregnancy) + num
					+ resources.getString(R.string.week));
		else if (articleType == 2)
			title_desc.setText(resources.getString(R.string.yu) + num
					+ resources.getString(R.string.month));
		lvSearchList.setAdapter(adapter);
		pdialog = new CustomeredProgressDialog(this);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		lvSearchList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull resets to page 1 after clearing the shared list. A footer pull
				// requests currPage, the page after the last non-empty one.
				if (lvSearchList.isHeaderShown()) {
					articleSearchInfos.clear();
					adapter.notifyDataSetChanged();
					currPage = 1;
					initData();
				} else {
					initData();
				}
			}
		});
		lvSearchList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position is shifted down by one before it indexes the adapter, so
				// position 1 maps to item 0.
				HomeKnowledgeSearchBean bean = (HomeKnowledgeSearchBean) adapter
						.getItem(position - 1);
				if (bean != null) {
					String htmlUrl = bean.getHtml_url();
					Intent intent = new Intent(HomeSearchlistActivity.this,
							HomeArticleDetailActivity.class);
					intent.putExtra("enterType", 4);
					intent.putExtra("htmlUrl", htmlUrl);
					// The bean's id is a String parsed with Integer.parseInt, so a non-numeric id
					// throws NumberFormatException here.
					intent.putExtra("articel_id", Integer.parseInt(bean.getId()));
					intent.putExtra("articelTitle", bean.getTitle());
					intent.putExtra("articelDes", bean.getDesc());
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	private void initData() {
		RequestParams params = httpInstance.getRequestParams();
		// Unlike the anonymous path elsewhere, the session is always sent here, and num and
		// article_type select the list.
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currPage);
		params.put("num", num);
		params.put("article_type", articleType);
		// The tag is the three values joined without separators; for example, type 1, num 12 and
		// page 3 give "1123".
		httpInstance.setTag(String.valueOf(articleType) + num + currPage);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int paramInt1, int paramInt2, String paramString) {
				if (pdialog != null)
					pdialog.dismiss();
				lvSearchList.onRefreshComplete();
				if (paramString != null) {
					JSONTokener token = new JSONTokener(paramString);
					try {
						JSONObject jsonObjMain = (JSONObject) token.nextValue();
						int code = jsonObjMain.getInt("code");
						// Only code 0 is acted on. Other codes, and any exception while parsing,
						// leave the list unchanged.
						if (code == 0) {
							String info = jsonObjMain.getString("list");
							List<HomeKnowledgeSearchBean> searchInfo = gson
									.fromJson(
											info,
											new TypeToken<List<HomeKnowledgeSearchBean>>() {
											}.getType());
							if (searchInfo != null && searchInfo.size() > 0) {
								httpInstance.setSaveAble(true);
								articleSearchInfos.addAll(searchInfo);
								// currPage advances only when rows arrive, so an empty reply
								// leaves the next pull asking for the same page.
								currPage += 1;
								adapter.setData(articleSearchInfos);
								adapter.notifyDataSetChanged();
							} else {
								httpInstance.setSaveAble(false);
								// The toast appears only after the first page, so an empty first
								// load shows an empty list without a message.
								if (currPage > 1)
									Toast.makeText(
											HomeSearchlistActivity.this,
											getResources().getString(
													R.string.no_data),
											TOAST_TIME).show();
							}
						}
					} catch (Exception localJSONException) {

					}
				}
			}

			@Override
			public void onCodeError(int paramInt1, int paramInt2) {
				if (pdialog != null)
					pdialog.dismiss();
				lvSearchList.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int paramInt1, int paramInt2,
					String paramString) {
				if (pdialog != null)
					pdialog.dismiss();
				lvSearchList.onRefreshComplete();
				// A network-error callback may still carry a body; it is parsed like a success,
				// but without touching the save flag, and here the no-data toast shows on any
				// page.
				if (paramString != null) {
					JSONTokener token = new JSONTokener(paramString);
					try {
						JSONObject jsonObjMain = (JSONObject) token.nextValue();
						int code = jsonObjMain.getInt("code");
						if (code == 0) {
							String info = jsonObjMain.getString("list");
							List<HomeKnowledgeSearchBean> searchInfo = gson
									.fromJson(
											info,
											new TypeToken<List<HomeKnowledgeSearchBean>>() {
											}.getType());
							if (searchInfo != null && searchInfo.size() > 0) {
								articleSearchInfos.addAll(searchInfo);
								currPage += 1;
								adapter.setData(articleSearchInfos);
								adapter.notifyDataSetChanged();
							} else {
								Toast.makeText(HomeSearchlistActivity.this,
										getResources()
												.getString(R.string.no_data),
										TOAST_TIME).show();
							}
						}
					} catch (Exception localJSONException) {

					}
				}

			}

			@Override
			public void onFailure(int paramInt1, int paramInt2) {
				if (pdialog != null)
					pdialog.dismiss();
				lvSearchList.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/article/searchlist", params);
	}

	/**
	 * Inner adapter, so getView can use the activity's imageLoader and options. Its rows come from
	 * whatever list setData last received.
	 */
	public class SearchListAdapter extends BaseAdapter {

		private Context mContext;
		private List<HomeKnowledgeSearchBean> infos;

		public SearchListAdapter(Context pContext) {
			this.mContext = pContext;

		}

		@Override
		public int getCount() {
			// Before setData is called, infos is null and the count is 0.
			return infos == null ? 0 : infos.size();
		}

		public void setData(List<HomeKnowledgeSearchBean> pData) {
			if (infos != null) {
				infos = null;
			}
			// Only the reference is stored, so later additions to articleSearchInfos appear after
			// notifyDataSetChanged without another setData call.
			infos = pData;
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are inflated once and their child views cached in a ViewHolder tag, so recycled
			// views skip findViewById.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_searchlist_item, null);
				viewHolder.ivSearchListIcon = (ImageView) convertView
						.findViewById(R.id.ivSearchListIcon);
				viewHolder.ivSearchListTitle = (TextView) convertView
						.findViewById(R.id.ivSearchListTitle);
				viewHolder.ivSearchListScan = (TextView) convertView
						.findViewById(R.id.ivSearchListScan);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			HomeKnowledgeSearchBean bean = infos.get(position);
			viewHolder.ivSearchListTitle.setText(bean.getTitle());
			viewHolder.ivSearchListScan.setText(bean.getView_num());
			String urlImge = bean.getIcon_path();
			// A null icon path becomes an empty string, which the loader treats as an empty URI
			// and shows the default icon; other paths are trimmed first.
			imageLoader.displayImage(urlImge == null ? "" : urlImge.trim(),
					viewHolder.ivSearchListIcon, options);
			return convertView;
		}

		public class ViewHolder {
			ImageView ivSearchListIcon;
			TextView ivSearchListTitle;
			TextView ivSearchListScan;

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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 20 from the detail screen triggers a full reload from page 1, not an
		// in-place update.
		if (resultCode == 20) {
			articleSearchInfos.clear();
			adapter.notifyDataSetChanged();
			currPage = 1;
			initData();
		}
	}

}
