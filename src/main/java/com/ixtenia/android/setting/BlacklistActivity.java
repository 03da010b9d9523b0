/*
 * Lists the user's blacklisted accounts in a pull-to-refresh list and lets the user remove one.
 * onResume starts a fresh list and calls startRequest for page 1. Pulling the header reloads from
 * page 1, and pulling the footer fetches page_num, which advances after each non-empty page is
 * appended. Tapping a row's cancel icon opens a confirmation dialog whose confirm result calls
 * cancelBlackList; on success that clears the list and reloads from page 1. The adapter holds the
 * same list object as blackllistInfos, so clearing or appending to it changes what is shown once
 * the adapter is notified.
 */
package com.ixtenia.android.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.BlackListBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.BlackListDialog;
import com.ixtenia.android.customview.BlackListDialog.OnDailogListener;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends BaseActivity implements OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView;
	PullToRefreshListView person_blacklist;
	BlacklistAdapter adapter;
	DisplayImageOptions m_options;
	HttpInteractive httpInteractive;
	Gson gson;
	/**
	 * Page to request next: 1 after a reset, incremented after each non-empty page is shown.
	 */
	int page_num = 1;
	/**
	 * Rows collected from all loaded pages; a new list is created in each onResume before the
	 * request is sent.
	 */
	List<BlackListBean.BlacklListInfo> blackllistInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_blacklist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInteractive = HttpInteractive.getInstance(this);
		gson = new Gson();
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText("黑名单");
		backView.setOnClickListener(this);
		person_blacklist = (PullToRefreshListView) findViewById(R.id.person_blacklist);
		// Inverts whatever the view's current scroll-while-refreshing setting is.
		person_blacklist.setScrollingWhileRefreshingEnabled(!person_blacklist.isScrollingWhileRefreshingEnabled());
		// BOTH enables header and footer pulls, used for reloading and for the next page
		// respectively.
		person_blacklist.setMode(Mode.BOTH);
		person_blacklist.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with pages 1 and 2 loaded, page_num is 3; a header pull resets it to 1
				// and reloads, while a footer pull requests page 3.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					startRequest();
				}
				if (refreshView.isFooterShown()) {
					startRequest();
				}
			}
		});
		ListView listView = person_blacklist.getRefreshableView();
		adapter = new BlacklistAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Posts the session and page_num to the blacklist endpoint; each callback first stops the
	 * refresh spinner, then the success path merges the parsed page into blackllistInfos.
	 */
	public void startRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", page_num);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				person_blacklist.onRefreshComplete();
				if (data != null) {
					try {
						BlackListBean beans = gson.fromJson(data, BlackListBean.class);
						if (beans != null) {
							List<BlackListBean.BlacklListInfo> templist = beans.getList();
							// An empty page leaves page_num unchanged, so the next footer pull
							// asks for the same page again; the adapter is re-bound only when no
							// rows are held, so it shows an empty list.
							if (templist == null || templist.size() < 1) {
								if (adapter != null && blackllistInfos.size() < 1) {
									adapter.setList(blackllistInfos);
									adapter.notifyDataSetChanged();
								}
							} else {
								// Page 1 replaces the collected rows instead of appending to them,
								// so a header pull does not duplicate entries.
								if (page_num == 1) {
									blackllistInfos.clear();
								}
								blackllistInfos.addAll(templist);
								if (adapter != null) {
									adapter.setList(blackllistInfos);
									adapter.notifyDataSetChanged();
									page_num++;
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
			public void onCodeError(int statusCode, int code) {
				person_blacklist.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				person_blacklist.onRefreshComplete();
				// On a network error any returned body is still parsed; a non-empty list replaces
				// the rows as page 1 and sets page_num to 1 without advancing it.
				if (data != null) {
					BlackListBean beans = gson.fromJson(data, BlackListBean.class);
					if (beans != null) {
						List<BlackListBean.BlacklListInfo> templist = beans.getList();
						if (templist == null || templist.size() < 1) {
							
						} else {
							page_num = 1;
							blackllistInfos.clear();
							blackllistInfos.addAll(templist);
							if (adapter != null) {
								adapter.setList(blackllistInfos);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				person_blacklist.onRefreshComplete();
			}
		});
		httpInteractive.post("/user/getblacklist", params);
	}

	public void initLoaderMother() {

		// Image options for the avatars: the default mother image is used while loading, for an
		// empty URL and on failure, with caching in memory and on disk.
		m_options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_mother)
				.showImageForEmptyUri(R.drawable.default_mother).showImageOnFail(R.drawable.default_mother)
				.cacheOnDisk(true).cacheInMemory(true).build();
	}

	/**
	 * Asks the server to remove personId from the blacklist. A response code of 0 clears the rows
	 * and reloads from page 1; any other code shows a failure toast, and the error callbacks do
	 * nothing.
	 */
	public void cancelBlackList(int personId) {

		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("other_uid", personId);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					try {
						JsonObject jo = HttpJsonParser.getJsonObject(data);
						JsonElement je = jo.get("code");
						int retuencode = je.getAsInt();
						if (retuencode == 0) {
							page_num = 1;
							blackllistInfos.clear();
							// The adapter shares this list, so notifying after clear shows an
							// empty list until the reload arrives.
							adapter.notifyDataSetChanged();
							startRequest();
						} else {
							Toast.makeText(BlacklistActivity.this, "操作失败", 500).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}

				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {

			}

			@Override
			public void onFailure(int statusCode, int code) {

			}
		});
		httpInteractive.post("/user/removeblack", params);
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
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		page_num = 1;
		// Each resume discards the old rows and fetches page 1 again, so the list is refetched
		// whenever the screen returns to the front.
		blackllistInfos = new ArrayList<>();
		startRequest();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Adapter over whatever list setList last passed in; until one is set it reports zero rows.
	 */
	class BlacklistAdapter extends BaseAdapter {

		List<BlackListBean.BlacklListInfo> data;
		Holder holder;

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		void setList(List<BlackListBean.BlacklListInfo> listInfos) {
			data = listInfos;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class Holder {
			CircleImageView person_head;
			TextView person_name;
			ImageView black_cancel;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// New rows inflate the item layout and cache their views in a Holder tag; recycled
			// rows reuse that Holder instead of looking the views up again.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.setting_blacklist_item, null);
				holder.person_head = (CircleImageView) convertView.findViewById(R.id.person_head);
				holder.black_cancel = (ImageView) convertView.findViewById(R.id.black_cancel);
				holder.person_name = (TextView) convertView.findViewById(R.id.person_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final BlackListBean.BlacklListInfo infos = data.get(position);
			if (infos != null) {
				String headurlString = infos.getAvatar();
				// The default avatar is set first so a recycled row does not keep the previous
				// person's image while the new one loads.
				holder.person_head.setImageResource(R.drawable.default_mother);
				ImageLoader.getInstance().displayImage(headurlString, holder.person_head, m_options);
				String nameString = infos.getNick();
				holder.person_name.setText(nameString);
				// Each binding sets a new listener that captures that row's entry, so a
				// confirmation removes the person the row currently shows.
				holder.black_cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						BlackListDialog dialog = new BlackListDialog(BlacklistActivity.this);
						dialog.setOnDailogListener(new OnDailogListener() {
							@Override
							public void OnDailogListen(int code, View view) {
								// A dialog result code of 0 triggers removal by the entry's id;
								// other codes do nothing.
								if (code == 0) {
									final int count = position;
									int id = infos.getId();
									cancelBlackList(id);
								}
							}
						});
						dialog.show();
					}
				});
			}
			return convertView;
		}
	}
}
