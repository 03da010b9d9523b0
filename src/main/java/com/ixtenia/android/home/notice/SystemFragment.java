/*
 * Loads the user's notices page by page with a POST to /notice/noticelist and shows them in a
 * pull-to-refresh list. A header pull restarts at page 1 and a footer pull asks for the next page;
 * each non-empty successful page is appended, and page 1 replaces older items. Every successful
 * response with data first notifies the OnRequestOver listener set by the host activity. Tapping a
 * row marks it read locally and opens a screen chosen by the notice type.
 */
package com.ixtenia.android.home.notice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.MessageBean;
import com.ixtenia.android.beans.MessageBean.MessageInfo;
import com.ixtenia.android.beans.MessageBean.MessageInfo.Extend;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.ContactXiaoaiActivity;
import com.ixtenia.android.person.PersonOthersActivity;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.school.ClassRoomActivity;
import com.ixtenia.android.school.GroundWebActivity;
import com.ixtenia.android.speak.SpeakCommunicationDetailActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemFragment extends Fragment {

	View rootView;
	PullToRefreshListView person_message_list;
	MessageAdapter adapter;
	/**
	 * Next page to request; it starts at 1 and grows only after a non-empty page reaches the
	 * adapter, so an empty page leaves it as is and the next footer pull asks for the same page.
	 */
	int page_num = 1;

	List<MessageInfo> messagelist = new ArrayList<MessageInfo>();
	HttpInteractive httpInteractive;
	Gson gson;
	int userid;
	/**
	 * Set by the host before the view is created; called with tag 1 and true on each success with
	 * data, before the body is parsed.
	 */
	OnRequestOver requestListen;
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.person_message_list, null);
		httpInteractive = HttpInteractive.getInstance(getActivity());
		gson = new Gson();
		page_num = 1;
		messagelist = new ArrayList<MessageInfo>();
		person_message_list = (PullToRefreshListView) rootView.findViewById(R.id.person_message_list);
		ListView messageListView = person_message_list.getRefreshableView();
		// Inverts the list's current scrolling-while-refreshing setting; Mode.BOTH enables the
		// header and footer pulls handled below.
		person_message_list.setScrollingWhileRefreshingEnabled(!person_message_list.isScrollingWhileRefreshingEnabled());
		person_message_list.setMode(Mode.BOTH);
		person_message_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull restarts paging at 1 with a fresh list object; the adapter keeps
				// showing its old list until the response calls setList.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					messagelist = new ArrayList<MessageInfo>();
					startRequest();
				}
				if (refreshView.isFooterShown()) {
					startRequest();
				}
			}
		});
		adapter = new MessageAdapter();
		messageListView.setAdapter(adapter);
		// The first page is requested as soon as the view exists, so each new view reloads from
		// page 1.
		startRequest();
		return rootView;
	}

	public void setOnRequestOver(OnRequestOver rListen)
	{
		this.requestListen=rListen;
	}

	/**
	 * Empty override: the superclass handling of visibility hints is skipped and becoming visible
	 * triggers no reload.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
	}

	// 获取消息请求
	public void startRequest() {
		// The result listener is set on the shared HttpInteractive instance just before post, so
		// each call installs its own handlers before sending.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("page", page_num);
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// The refresh indicator is stopped on every outcome.
				person_message_list.onRefreshComplete();
				if (data != null) {
					try {
						if(requestListen!=null)
						{
							requestListen.OnRequestOverListen(1, true);
						}
						// If parsing throws, the exception is logged and the list, page number and
						// save flag stay as they were.
						MessageBean messageInfo = gson.fromJson(data, MessageBean.class);
						if (messageInfo != null) {
							List<MessageInfo> mlist = messageInfo.getList();
							// A missing or empty page calls setSaveAble(false) and returns without
							// touching the list; a non-empty page calls setSaveAble(true).
							if (mlist == null || mlist.size() < 1) {
								httpInteractive.setSaveAble(false);
								return;
							}
							httpInteractive.setSaveAble(true);
							// Page 1 replaces earlier items. Example: after pages 1 and 2 of 10
							// items each, page_num is 3; a header pull sets it to 1, and the 10
							// items that arrive replace all 20 and move page_num to 2.
							if (page_num == 1) {
								messagelist.clear();
							}
							messagelist.addAll(mlist);
							if (adapter != null) {
								adapter.setList(messagelist);
								adapter.notifyDataSetChanged();
								page_num += 1;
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
				person_message_list.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				// After a network error, a list that parses from the data passed with the error
				// replaces the shown items, and paging restarts at 1. Otherwise both stay.
				person_message_list.onRefreshComplete();
				if (data != null) {
					try {
						MessageBean messageInfo = gson.fromJson(data, MessageBean.class);
						if (messageInfo == null)
							return;

						List<MessageInfo> mlist = messageInfo.getList();
						if (mlist == null || mlist.size() < 1)
							return;

						page_num = 1;
						messagelist.clear();
						messagelist.addAll(mlist);
						if (adapter != null) {
							adapter.setList(messagelist);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
				person_message_list.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				person_message_list.onRefreshComplete();
			}
		});
		httpInteractive.post("/notice/noticelist", params);
	}

	/**
	 * Binds MessageInfo rows from the list given to setList, reporting 0 rows until then. The
	 * holder is cached on each inflated row under R.id.holder_id, so recycled rows skip the
	 * findViewById calls.
	 */
	class MessageAdapter extends BaseAdapter {

		List<MessageInfo> data;
		Holder holder;

		public void setList(List<MessageInfo> temp) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.person_message_item, null);
				holder.message_content = (TextView) convertView.findViewById(R.id.message_content);
				holder.message_time = (TextView) convertView.findViewById(R.id.message_time);
				holder.system_msg = (TextView) convertView.findViewById(R.id.system_msg);
				holder.new_msg_icon=(ImageView) convertView.findViewById(R.id.is_read_img);
				convertView.setTag(R.id.holder_id, holder);
			} else {
				holder = (Holder) convertView.getTag(R.id.holder_id);
			}

			final MessageInfo items = data.get(position);
			if (items != null) {
				String content = items.getContent();
				String dateString = items.getTime();
				// The time arrives as a string of seconds since the epoch and is multiplied by
				// 1000 for Date's milliseconds, so "90" becomes 90000 ms; formatting uses the
				// device's default time zone.
				long date = Long.parseLong(dateString);
				Date d = new Date(date * 1000);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dString = sdf.format(d);
				holder.message_time.setText(dString);
				// Type 6 rows show the fixed system_send text as the headline and the notice text
				// in system_msg. Other types use the notice text as the headline and hide and
				// empty system_msg so recycled rows keep no old text.
				if (items.getType() == 6) {
					holder.message_content.setText(getString(R.string.system_send));
					holder.system_msg.setVisibility(View.VISIBLE);
					holder.system_msg.setText(content);
				} else {
					holder.message_content.setText(content);
					holder.system_msg.setVisibility(View.GONE);
					holder.system_msg.setText("");
				}
				
				// is_read 0 shows the unread dot; INVISIBLE keeps the dot's space so the row
				// layout stays the same.
				if(items.getIs_read()==0){
					holder.new_msg_icon.setVisibility(View.VISIBLE);
				}else{
					holder.new_msg_icon.setVisibility(View.INVISIBLE);
				}
				// Stores the position on the row so the click handler reads the index of the
				// latest bind of this recycled view.
				convertView.setTag(R.id.position_id, position);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the row read only in the local list, then redraws.
						final int position = (Integer) v.getTag(R.id.position_id);
						data.get(position).setIs_read(1);
						MessageAdapter.this.notifyDataSetChanged();
						final int object_id = items.getObject_id();
						final Extend extend = items.getExtend();
						// A uid that is not numeric becomes 0, which stops types 4, 11 and 12 from
						// opening anything.
						try {
							userid = Integer.parseInt(UserInfoUtils.get(getActivity()).getUid());
						} catch (NumberFormatException e) {
							userid = 0;
						}
						Intent skipIntent = new Intent();
						
							 
						// Routes by notice type: 10 opens the contact screen, 2, 3 and 9 the post
						// detail for object_id, 7 the sender's profile, 4 an image view, and 11
						// and 12 a classroom or web page; other types only mark the row read.
						switch (items.getType()) {
						case 10:
							skipIntent.setClass(getActivity(), ContactXiaoaiActivity.class);
							startActivity(skipIntent);
							break;
						case 2:
						case 3:
							skipIntent.setClass(getActivity(), SpeakCommunicationDetailActivity.class);
							skipIntent.putExtra("communityId", items.getObject_id());
							skipIntent.putExtra("communityName", getString(R.string.post_detail));
							startActivity(skipIntent);
							break;
						case 4:
							// Type 4 needs extend for the record id and a positive user id; the
							// image id comes from object_id.
							if (extend != null && userid > 0) {
								Intent pushintent = new Intent(getActivity(), PersonShowImageActivity.class);
								Bundle bd = new Bundle();
								bd.putInt("enterType", 4);
								bd.putInt("image_id", object_id );
								bd.putInt("record_id", extend.getRecord_id());
								bd.putInt("push_uid", userid);
								pushintent.putExtras(bd);
								startActivity(pushintent);
							}
						 
							break;
						case 7:
							skipIntent.setClass(getActivity(), PersonOthersActivity.class);
							skipIntent.putExtra("UID", new StringBuilder(String.valueOf(items.getUid())).toString());
							startActivity(skipIntent);
							 
							break;
						case 9:
							skipIntent.setClass(getActivity(), SpeakCommunicationDetailActivity.class);
							skipIntent.putExtra("communityId", items.getObject_id());
							skipIntent.putExtra("communityName", getString(R.string.post_detail));
							startActivity(skipIntent);

							break;
						case 12:
							if (extend != null && userid > 0) {
								String target_url = extend.getUrl();
								int type = extend.getType();
								int c_id = extend.getObject_id();
								// Extend type 1 opens the classroom through the activity with
								// request code 4112, so the result goes to the activity and not to
								// this fragment; other extend types open the web page only when a
								// URL is present.
								if (type == 1) {
									Intent intent = new Intent(getActivity(), ClassRoomActivity.class).putExtra("id", c_id);
									 
									getActivity().startActivityForResult(intent,4112);
								} else {
									Intent intent = new Intent(getActivity(), GroundWebActivity.class);
									if (target_url != null) {
										intent.putExtra("target_url", target_url);
										getActivity().startActivity(intent);
									}
								}
							}
							break;
						// Handled the same way as type 12.
						case 11:
							if (extend != null && userid > 0) {
								String target_url = extend.getUrl();
								int type = extend.getType();
								int c_id = extend.getObject_id();
								if (type == 1) {
									Intent intent = new Intent(getActivity(), ClassRoomActivity.class).putExtra("id", c_id);
									 
									getActivity().startActivityForResult(intent,4112);
								} else {
									Intent intent = new Intent(getActivity(), GroundWebActivity.class);
									if (target_url != null) {
										intent.putExtra("target_url", target_url);
										getActivity().startActivity(intent);
									}
								}
							}
							break;
							
						default:
							break;
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Views of one row, kept in the row's tag so they can be reused.
		 */
		class Holder {
			TextView message_content;
			TextView message_time;
			TextView system_msg;
			ImageView new_msg_icon;

		}

	}

}
