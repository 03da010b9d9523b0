/*
 * Lists the current user's reply notices from /v1/consultation/getmylist in a pull-to-refresh
 * list. onCreate sets up the title and calls initView to wire the list and adapter, then
 * startReplyRequest loads the first page. page_num always holds the next page to fetch: it
 * advances only after a non-empty page, and pull-down resets it to 1. Fetched rows build up in
 * noticelist, which the adapter holds by reference. Tapping an expert notice opens one of two
 * consultation screens, depending on whether that consultation is resolved.
 */
package com.ixtenia.android.experts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.NoticeBean;
import com.ixtenia.android.beans.NoticeBean.ReplyInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends BaseActivity implements OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView;

	NoticeAdapter adapter;

	PullToRefreshListView noticeList;

	HttpInteractive httpInteractive;
	UserInfoUtils uUtils;
	/**
	 * The next page to request; the success callback raises it only after rows arrive.
	 */
	int page_num;

	Gson gson;
	/**
	 * All rows loaded so far; the adapter is given this same list.
	 */
	List<ReplyInfo> noticelist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.notice_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		httpInteractive = HttpInteractive.getInstance(this);
		uUtils = UserInfoUtils.get(this);
		gson = new Gson();

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);

		descView.setText(getResources().getString(R.string.reply_notice)); // settitle

		backView.setOnClickListener(this);

		noticeList = (PullToRefreshListView) findViewById(R.id.notice_list);

		// listview
		initView();

		// These are set after initView but before the first request; the refresh listener reads
		// them only when the user pulls.
		page_num = 1;
		noticelist = new ArrayList();
		startReplyRequest();
	}

	public void initView() {
		noticeList
				.setScrollingWhileRefreshingEnabled(!noticeList
						.isScrollingWhileRefreshingEnabled());
		noticeList.setMode(Mode.BOTH);
		noticeList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down starts from page 1 with a new list. The indicator is closed after 1500
				// ms whether or not the response has arrived, and a successful response also
				// closes it.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					noticelist = new ArrayList();
					startReplyRequest();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							noticeList.onRefreshComplete();
						}
					}, 1500);
				}
				// Pull-up requests the current page_num. If the previous page was empty, page_num
				// was not advanced, so the same page is asked for again.
				if (refreshView.isFooterShown()) {
					startReplyRequest();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							noticeList.onRefreshComplete();
						}
					}, 1500);
				}

			}
		});
		// 设置ADpater
		adapter = new NoticeAdapter();
		ListView actureList = noticeList.getRefreshableView();
		actureList.setAdapter(adapter);
	}

	public void startReplyRequest() {

		RequestParams params = httpInteractive.getRequestParams();
		params.put("page", page_num);
		params.put("__session", uUtils.getSession());
		// The listener is set on the shared HttpInteractive instance before posting, so the
		// callbacks belong to this request. Every outcome closes the refresh indicator.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				try {
					noticeList.onRefreshComplete();
					if (data != null) {
						NoticeBean beans = gson.fromJson(data, NoticeBean.class);
						if (beans != null) {
							List<ReplyInfo> infos = beans.getList();
							if (infos != null && infos.size() >= 1) {
								// For example, page 1 with 5 rows clears the list, adds the 5 rows
								// and moves page_num to 2. Page 2 with 3 rows appends them to make
								// 8 and moves page_num to 3.
								if (page_num == 1) {
									noticelist.clear();
								}
								noticelist.addAll(infos);
								// The adapter keeps the same list reference, so it sees all
								// accumulated rows.
								adapter.setList(noticelist);
								adapter.notifyDataSetChanged();
								page_num = page_num + 1;
							}

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				noticeList.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				noticeList.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				noticeList.onRefreshComplete();
			}
		});
		httpInteractive.post("/v1/consultation/getmylist", params);
	}

	/**
	 * Builds a row for each reply in data; with no list set, it reports zero rows.
	 */
	class NoticeAdapter extends BaseAdapter {

		Holder holder;
		List<ReplyInfo> data;

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public void setList(List<ReplyInfo> temp) {
			data = temp;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// New rows look up their views once and keep them in a Holder tag; recycled rows reuse
			// that holder.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(NoticeActivity.this).inflate(
						R.layout.notice_item, null);
				holder.expert_icon = (ImageView) convertView
						.findViewById(R.id.expert_icon);
				holder.red_point = (ImageView) convertView
						.findViewById(R.id.red_point);
				holder.reply_layout = (RelativeLayout) convertView
						.findViewById(R.id.reply_layout);
				holder.right_row = (ImageView) convertView
						.findViewById(R.id.right_row);
				holder.notice_name = (TextView) convertView
						.findViewById(R.id.notice_name);
				holder.notice_title = (TextView) convertView
						.findViewById(R.id.notice_type);
				holder.notice_time = (TextView) convertView
						.findViewById(R.id.notice_time);
				holder.notice_content = (TextView) convertView
						.findViewById(R.id.notice_content);
				holder.notice_content_title = (TextView) convertView
						.findViewById(R.id.notice_content_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			final ReplyInfo info = data.get(position);
			if (info != null) {

				String ename = info.getName();

				String content = info.getContent();
				int isread = info.getIsRead();
				int type = info.getType();
				int action_type = info.getAction_type();
				// Only action types 1 to 3 set the label, so a recycled row with any other value
				// keeps its earlier text.
				if (action_type == 1) {
					holder.notice_title.setText("回复了您");
				}
				if (action_type == 2) {
					holder.notice_title.setText("回复了您的留言");
				}
				if (action_type == 3) {
					holder.notice_title.setText("邀请您参加");
				}
				String timeString = Utils.getDateString(info.getCreate_time(),
						"MM月dd日" + "  " + "HH:mm");

				holder.notice_content.setText(content == null ? "" : content);
				holder.notice_time.setText(timeString);
				// set isread
				if (isread > 0) {
					holder.red_point.setVisibility(View.VISIBLE);
				} else {
					holder.red_point.setVisibility(View.INVISIBLE);
				}
				// type
				if (type != 1) {
					holder.right_row.setVisibility(View.INVISIBLE);
				} else {
					holder.right_row.setVisibility(View.VISIBLE);
				}
				if (type == 1) {
					holder.expert_icon.setImageResource(R.drawable.notice_expert);
					// a recycled row may have been disabled for an angel notice
					holder.reply_layout.setEnabled(true);
					holder.reply_layout
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Hides the dot only in the tapped view; nothing here updates
									// the stored read state.
									v.findViewById(R.id.red_point)
											.setVisibility(View.INVISIBLE);
									String name = info.getName();
									int id = info.getCid();
									int expertId = info.getId();
									int isResolved = info.getIs_resolve();

									String baby_status = info.getBaby_status();
									Intent intent = new Intent();
									// A resolved consultation opens ExpertsOtherConsultActivity;
									// any other value opens ExpertsUserConsultActivity.
									if (isResolved == 1) {
										intent.setClass(NoticeActivity.this,
												ExpertsOtherConsultActivity.class);
									} else {
										intent.setClass(NoticeActivity.this,
												ExpertsUserConsultActivity.class);
									}
									try {
										// The uid is sent as an int. If it does not parse, the
										// extra is left out and the target reads its default of 0.
										int uid = Integer
												.parseInt(uUtils.getUid());
										intent.putExtra("passed_uid", uid);
									} catch (Exception e) {
										e.printStackTrace();
										CrashHandler.trackLog(e);
										Log.e("NoticeActivity",
												"parse uid error:"
														+ e.getMessage());
									}
									intent.putExtra("is_resolve", isResolved);

									intent.putExtra("id", id);
									intent.putExtra("expert_name", name);
									intent.putExtra("expert_id", expertId);
									intent.putExtra("baby_status", baby_status);
									startActivity(intent);
								}
							});
					// Expert names get the expert title prefix before display.
					ename = getResources().getString(
							R.string.expert_intro_title)
							+ ename;
					holder.notice_name.setText(ename);
				}
				// Type 3 rows show the angel icon and prefix, and the row container is disabled.
				if (type == 3) {
					holder.expert_icon.setImageResource(R.drawable.notice_angel);
					holder.reply_layout.setEnabled(false);
					ename = getResources().getString(
							R.string.expert_identifying_angel)
							+ ename;
				}

				// Rows of other types show the bare name, and a null name shows as empty text.
				holder.notice_name.setText(ename == null ? "" : ename);
			}
			return convertView;
		}

		/**
		 * Caches one row's child views so getView avoids repeated findViewById calls.
		 */
		class Holder {
			ImageView expert_icon;
			RelativeLayout reply_layout;
			ImageView right_row;
			TextView notice_name;
			TextView notice_content_title;
			TextView notice_title;
			TextView notice_time;
			TextView notice_content;
			ImageView red_point;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so that the analytics library can record the page session.
		MobclickAgent.onResume(this);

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
		// Back behaves the same as the title back button and closes the screen.
		finish();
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
}
