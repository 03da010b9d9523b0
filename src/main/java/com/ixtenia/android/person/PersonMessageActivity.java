/*
 * Shows the signed-in user's notice messages in a pull-to-refresh list that loads one page at a
 * time from "/notice/noticelist" and lets a row tap open the screen for that notice's type.
 * onResume resets paging and calls startRequest for page 1, while a header pull reloads from page
 * 1 and a footer pull asks for the next page. Every response callback in startRequest ends the
 * refresh animation, and the activity's messagelist is handed to the inner MessageAdapter, which
 * draws rows from that same list and routes clicks by message type.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Intent;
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

import com.ixtenia.android.R;
import com.ixtenia.android.beans.MessageBean;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.expert.ExpertIssueDetailsActivity;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.SpeakCommunicationDetailActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonMessageActivity extends Activity implements OnClickListener {
	HttpInteractive httpInteractive;
	/** 标题栏 */
	ImageView backView;
	TextView descView;
	TextView operaView;
	/**
	 * Pulled from either end; the header and footer drive paging through the refresh listener set
	 * in onCreate.
	 */
	PullToRefreshListView person_message_list;
	MessageAdapter adapter;
	/**
	 * Accumulates every page loaded since the last reset; the adapter draws from this same list
	 * once setList has been called.
	 */
	List<MessageBean.MessageInfo> messagelist;
	UserInfoUtils usrInfo;
	Gson gson;
	/**
	 * Filled from the stored user uid when a row is clicked, and passed on as "push_uid" for type
	 * 4 messages.
	 */
	int userid;
	/**
	 * Next page to request; it starts at 1 and is advanced only after a non-empty page has been
	 * added.
	 */
	int page_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_message_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInteractive = HttpInteractive.getInstance(this);
		usrInfo = UserInfoUtils.get(this);
		gson = new Gson();
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.person_message));
		backView.setOnClickListener(this);
		messagelist = new ArrayList<MessageBean.MessageInfo>();
		person_message_list = (PullToRefreshListView) findViewById(R.id.person_message_list);
		final ListView messageListView = person_message_list.getRefreshableView();
		// Flips the library's current scrolling-while-refreshing setting rather than setting a
		// fixed value.
		person_message_list.setScrollingWhileRefreshingEnabled(!person_message_list.isScrollingWhileRefreshingEnabled());
		person_message_list.setMode(Mode.BOTH);
		person_message_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull starts over at page 1 with a fresh list; the adapter keeps its old
				// list until the next successful response calls setList.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					messagelist = new ArrayList<MessageBean.MessageInfo>();
					startRequest();
				}
				// A footer pull requests page_num as it stands, which is already the page after
				// the last one loaded.
				if (refreshView.isFooterShown()) {
					startRequest();
				}
			}
		});
		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
	}

	/**
	 * Sends the current page number and the user's session, and installs the callbacks that handle
	 * this request's result.
	 */
	public void startRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("page", page_num);
		params.put("__session", UserInfoUtils.get(this).getSession());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int resultCode, String resultMsg) {
				person_message_list.onRefreshComplete();
				if (resultMsg != null) {
					MessageBean message = gson.fromJson(resultMsg, MessageBean.class);
					if (message != null) {
						List<MessageBean.MessageInfo> mlist = message.getList();
						// A missing or empty list returns before page_num is advanced, so another
						// footer pull asks for the same page again.
						if (null == mlist || !(mlist.size() >= 1)) {
							httpInteractive.setSaveAble(false);
							return;
						}
						httpInteractive.setSaveAble(true);
						// On page 1 the accumulated list is cleared first, so a reload replaces
						// the rows instead of appending duplicates.
						if (1 == page_num) {
							messagelist.clear();
						}
						messagelist.addAll(mlist);
						if (adapter != null) {
							adapter.setList(messagelist);
							adapter.notifyDataSetChanged();
							// After pages 1 and 2 have loaded, page_num is 3, which the next
							// footer pull requests.
							page_num++;
						}
					}
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int resultCode, String resultMsg) {
				person_message_list.onRefreshComplete();
				// A network error drops all rows and resets paging, then shows whatever message
				// list the error body carries, if it parses to one.
				page_num = 1;
				messagelist.clear();
				adapter.notifyDataSetChanged();
				if (resultMsg != null) {
					MessageBean message = gson.fromJson(resultMsg, MessageBean.class);
					if (null == message)
						return;
					List<MessageBean.MessageInfo> mlist = message.getList();
					if (null == mlist || (!(mlist.size() >= 1)))
						return;
					messagelist.addAll(mlist);
					if (adapter != null) {
						adapter.setList(messagelist);
						adapter.notifyDataSetChanged();
					}
				}
				person_message_list.onRefreshComplete();
			}

			@Override
			public void onCodeError(int statusCode, int resultCode) {
				person_message_list.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int resultCode) {
				person_message_list.onRefreshComplete();
			}
		});
		httpInteractive.post("/notice/noticelist", params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}

	}

	@Override
	protected void onResume() {
		// Each return to the screen clears the rows and reloads from page 1; since onResume also
		// runs after onCreate, this is where the first load happens.
		page_num = 1;
		if (null != messagelist && 0 < messagelist.size()) {
			messagelist.clear();
			adapter.notifyDataSetChanged();
		}
		startRequest();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders rows from the list passed to setList and opens a detail screen when a row is tapped.
	 */
	class MessageAdapter extends BaseAdapter implements OnClickListener {
		List<MessageBean.MessageInfo> data;

		/**
		 * Stores the list reference it is given, so later changes to that list show after
		 * notifyDataSetChanged.
		 */
		public void setList(List<MessageBean.MessageInfo> temp) {
			data = temp;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Shared across getView calls; it holds the view holder of the row currently being bound.
		 */
		Holder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// New rows are inflated once and their child views cached in a Holder under
			// R.id.holder_id; recycled rows reuse that Holder.
			if (null == convertView) {
				holder = new Holder();
				convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.person_message_item, null);
				holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
				holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				holder.system_msg = (TextView) convertView.findViewById(R.id.system_msg);
				holder.new_msg_icon = (ImageView) convertView.findViewById(R.id.is_read_img);
				convertView.setTag(R.id.holder_id, holder);
			} else {
				holder = (Holder) convertView.getTag(R.id.holder_id);
			}
			MessageBean.MessageInfo items = data.get(position);
			if (null != items) {
				/** 系统消息不进行跳转*/
				String content = items.getContent();
				//转换
				String dateString = items.getTime();
				// The time string is seconds since the epoch; for example "1400000000" becomes
				// 1400000000000 ms before being formatted in the device time zone.
				long date = Long.parseLong(dateString);
				Date d = new Date(1000 * date);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dString = sdf.format(d);
				holder.message_time.setText(dString);
				// Type 6 rows show a fixed sender label with the text in system_msg; other rows
				// hide system_msg and blank it so a recycled row keeps no old text.
				if (items.getType() == 6) {
					holder.message_content.setText(getString(R.string.system_send));
					holder.system_msg.setVisibility(View.VISIBLE);
					holder.system_msg.setText(content);
				} else {
					holder.message_content.setText(content);
					holder.system_msg.setVisibility(View.GONE);
					holder.system_msg.setText("");
				}
				if (items.getIs_read() == 0) {
					holder.new_msg_icon.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned
					// whether read or unread.
					holder.new_msg_icon.setVisibility(View.INVISIBLE);
				}
				// The row's position is stored on the view so onClick can find its message.
				convertView.setTag(R.id.position_id, position);
				convertView.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			if (data != null && data.size() != 0) {
				// The position tag was set when the row was bound in getView.
				int p = (Integer) v.getTag(R.id.position_id);
				MessageBean.MessageInfo items = data.get(p);
				int object_id = items.getObject_id();
				if (null != usrInfo) {
					UserInfoUtils detail = usrInfo;
					if (null != detail && null != detail.getUid()) {
						// Parsed on every click when a uid is stored; type 4 needs it to be
						// positive.
						userid = Integer.parseInt(detail.getUid());
					}
				}
				Intent skipIntent = new Intent();
				// Each handled type opens its own screen with the object id or uid it needs; types
				// not listed, such as 6, start nothing.
				switch (items.getType()) {
				case 1:
					skipIntent.setClass(PersonMessageActivity.this, ExpertIssueDetailsActivity.class);
					skipIntent.putExtra("qid", items.getObject_id());
					startActivity(skipIntent);
					break;
				case 2:
				case 3:
				case 9:
					skipIntent.setClass(PersonMessageActivity.this, SpeakCommunicationDetailActivity.class);
					skipIntent.putExtra("communityId", items.getObject_id());
					skipIntent.putExtra("communityName", getString(R.string.post_detail));
					startActivity(skipIntent);
					break;
				case 4:
					MessageBean.MessageInfo.Extend extend = items.getExtend();
					// The image screen opens only when the message carries extend data and a
					// positive user id was read.
					if (null != extend && userid > 0) {
						Intent pushintent = new Intent(PersonMessageActivity.this, PersonShowImageActivity.class);
						//传送bundle
						Bundle bd = new Bundle();
						bd.putInt("enterType", 4);
						bd.putInt("image_id", object_id);
						bd.putInt("record_id", extend.getRecord_id());
						bd.putInt("push_uid", userid);
						pushintent.putExtras(bd);
						startActivity(pushintent);
					}
					break;
				case 7:
					skipIntent.setClass(PersonMessageActivity.this, PersonOthersActivity.class);
					skipIntent.putExtra("UID", items.getUid() + "");
					startActivity(skipIntent);
					break;
				case 10:
					skipIntent.setClass(PersonMessageActivity.this, ContactXiaoaiActivity.class);
					startActivity(skipIntent);
					break;
				}
			}
		}

		class Holder {
			TextView message_content;
			TextView message_time;
			TextView system_msg;
			ImageView new_msg_icon;
		}

	}

}
