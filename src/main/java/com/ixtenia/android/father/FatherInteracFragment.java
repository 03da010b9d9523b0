/*
 * Shows a chat-style list of animated-GIF messages exchanged with the account whose id is in
 * mamId, plus a bottom row of four GIF buttons that each send one template message. onCreateView
 * runs initVariable, initView, initListener and initData in that order: the adapter and image
 * options must exist before the ListView gets the adapter, and the bottom row must be found before
 * initList fills it. Tapping a GIF calls sendMsg, which posts /message/send and, on a response
 * code of 0, calls getMsgList to reload page 1 from /message/getmsglist. The list callback fills
 * messageinfos, which the adapter holds by reference, and caches the two avatars the adapter draws
 * beside each row.
 */
package com.ixtenia.android.father;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.MyGifView;
import com.ixtenia.android.customview.circularimage.CircularImage;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.bean.ChatMsgEntity;
import com.ixtenia.android.person.bean.ChatMsgEntity.GifInfos;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 爸爸互动
 */
public class FatherInteracFragment extends Fragment implements View.OnClickListener {
	private View view;
	private TextView descView;
	ProgressDialog progressDialog;
	private DisplayImageOptions options;
	private ChatMsgAdapter adapter;
	private HttpInteractive httpInstance;
	private LinearLayout gridView;
	/**
	 * Drawable ids for the eight GIF templates; index i matches gifNames[i] in the adapter and the
	 * template string default_(i+1) sent by sendMsg, so all three must keep the same order and
	 * length.
	 */
	public static int[] gid = new int[] { R.drawable.default_1,R.drawable.default_2, R.drawable.default_3, R.drawable.default_4,
			R.drawable.default_5, R.drawable.default_6, R.drawable.default_7,
			R.drawable.default_8, };
	/**
	 * Backing list of messages; the adapter is given this same list through setData, so clearing
	 * or refilling it changes what the ListView shows once notifyDataSetChanged runs.
	 */
	private List<ChatMsgEntity.GifInfos> messageinfos;
	private Gson gson;
	private String mamId;
	private ListView listviewActive;
	/**
	 * Avatar URLs taken from the first successful list response; while null the adapter passes an
	 * empty URI, which these options map to speek_default_icon.
	 */
	private String dadAvatar;
	private String mamAvatar;
	private String userId;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.father_active, container, false);
		initVariable();
		initView();
		initListener();
		initData();
		return view;
	}

	private void initVariable() {
		messageinfos = new ArrayList<ChatMsgEntity.GifInfos>();
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this.getActivity());
		// One placeholder icon for loading, empty URI and failure, with disk caching so avatars
		// are not downloaded again on each bind.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon)
				.cacheOnDisk(true)
				.build();
		// mamId is the receiver of every sent message; userId decides which rows are drawn as the
		// user's own.
		mamId = UserInfoUtils.get(getActivity()).getF_id();
		userId =  UserInfoUtils.get(getActivity()).getUid();
		adapter = new ChatMsgAdapter(getActivity(),options);
	}

	private void initView() {
		descView = (TextView)view.findViewById(R.id.title_desc);
		listviewActive = (ListView)view.findViewById(R.id.listviewActive);
		descView.setText("宝妈互动");
		gridView = (LinearLayout) view.findViewById(R.id.buttom_grid);
		listviewActive.setAdapter(adapter);
	}

	private void initListener() {

	}
	private void initData(){
		initList();
		getMsgList();
	}

	public void initList() {
		gridView.setPadding(20, 0, 20, 0);
			// Only the first four of the eight templates get a button; position is copied to a
			// final local so each listener sends its own index plus one, e.g. the third button (i
			// = 2) sends template default_3.
			for (int i = 0; i < 4; i++) {
				GifView view = new GifView(getActivity());
				view.setGifImage(gid[i]);
				// Fixed 100x157 size with weight 1 so the four GIFs share the row width;
				// setShowDimension below uses the same size.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 157);
				params.gravity = Gravity.CENTER_VERTICAL;
				params.weight=1.0f;
				view.setShowDimension(100, 157);
				view.setLayoutParams(params);
				view.setGifImageType(GifView.GifImageType.COVER);
				gridView.addView(view);
				final int position = i;
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						sendMsg(position+1);
					}
				});
		}

	}
	
	private void getMsgList() {
		RequestParams params =  httpInstance.getRequestParams();
		// Requests page 1 only, authenticated by the stored session.
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		params.put("page", 1);
		// The listener is installed on the HttpInteractive instance before the post so the
		// response of this request reaches it.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data!=null){
					// The list is cleared as soon as any data arrives, so a response with a
					// non-zero code or an empty list leaves the ListView empty.
					messageinfos.clear();
					adapter.notifyDataSetChanged();
					ChatMsgEntity chatMsgEntity = gson.fromJson(data, ChatMsgEntity.class);
					if(chatMsgEntity != null){
						if(chatMsgEntity.getCode()==0){
							// Avatars are cached on the first success only; later responses never
							// replace them.
							if(dadAvatar==null){
								dadAvatar = chatMsgEntity.getDad().getAvatar();
							}
							if(mamAvatar== null){
								mamAvatar = chatMsgEntity.getMam().getAvatar();
							}
							List<ChatMsgEntity.GifInfos> infos = chatMsgEntity.getList();
							if(infos!=null&&infos.size()>=1){
								messageinfos.addAll(infos);
								adapter.setData(messageinfos);
								adapter.notifyDataSetChanged();
								// Scrolls back to the first row after each reload.
								listviewActive.setSelection(0);
							}
						}
					}
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				
			}

			@Override
			public void onFailure(int statusCode, int code) {
				
			}
		});
		httpInstance.post("/message/getmsglist", params);
	}

	private void sendMsg(int templateID) {
		RequestParams params =  httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		params.put("receiver_id", mamId);
		// Template name follows gifNames, e.g. templateID 1 gives default_1.
		params.put("template", "default_"+templateID);
		// Each of the four callbacks below dismisses this dialog, so every result path closes it.
		progressDialog = CustomeredProgressDialog.show(getActivity(), null, getString(R.string.isloading));
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				progressDialog.dismiss();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject jb = (JSONObject) token.nextValue();
						// Only code 0 counts as sent and triggers a reload; other codes and
						// malformed JSON leave the list as it is.
						int returnCode = jb.getInt("code");
						switch (returnCode) {
						case 0:
							getMsgList();
							break;

						default:
							break;
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				progressDialog.dismiss();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();
			}
		});
		// The analytics event is logged when the request is sent, before any result is known.
		MobclickAgent.onEvent(getActivity(), "and_send_expression_num");
		httpInstance.post("/message/send", params);
	}
	/**
	 * Binds messageinfos rows: messages whose sender id equals userId use the right-hand layout
	 * and dadAvatar, all others the left-hand layout and mamAvatar.
	 */
	public class ChatMsgAdapter extends BaseAdapter {

		private List<GifInfos> infos;
		private DisplayImageOptions options;
		private LayoutInflater mInflater;
		String gifNames[] = { "default_1", "default_2", "default_3", "default_4",
		"default_5", "default_6", "default_7", "default_8", };
		public ChatMsgAdapter(Context context, DisplayImageOptions POptions) {
			mInflater = LayoutInflater.from(context);
			options = POptions;
			this.context = context;
		}

		public Context context;

		public void setData(List<GifInfos> pInfos) {
			this.infos = pInfos;
		}

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
		Date date;

		public int getCount() {
			// Returns 0 until setData is called, so the ListView can be given the adapter before
			// any data arrives.
			return (infos == null) ? 0 : infos.size();
		}

		public Object getItem(int position) {
			return infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		// 返回类型
		@Override
		public int getItemViewType(int position) {
			// Returns 1 for the user's own messages and 0 for the rest; with a view type count of
			// 2, ListView only passes back a convertView of the same type, so a recycled view
			// already has the layout that matches isTO.
			GifInfos GifInfos = infos.get(position);
			return TextUtils.equals(userId, GifInfos.getFromid()) ? 1 : 0;
		}

		// 类型数
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		class ViewHolder {
			private MyGifView gif_view;
			private TextView messSendtime;
			private CircularImage messIcon;
			GifView view;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			final GifInfos entity = infos.get(position);
			// Same test as getItemViewType, used to pick the layout and the avatar.
			boolean isTO = TextUtils.equals(userId, entity.getFromid());
			if (convertView == null) {
				if (isTO) {
					convertView = mInflater
							.inflate(R.layout.chatting_item_msg_text_right, null);
				}// 左边
				else {
					convertView = mInflater
							.inflate(R.layout.chatting_item_msg_text_left, null);
				}
				viewHolder = new ViewHolder();
				viewHolder.gif_view = (MyGifView) convertView
						.findViewById(R.id.gif_view);
				viewHolder.messSendtime = (TextView) convertView
						.findViewById(R.id.messSendtime);
				viewHolder.messIcon = (CircularImage) convertView
						.findViewById(R.id.messIcon);
				viewHolder.view = new GifView(context);
				viewHolder.view.showCover();
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (isTO) {
				ImageLoader.getInstance().displayImage(
						dadAvatar != null ? dadAvatar.trim() : "", viewHolder.messIcon, options);
			} else {
				ImageLoader.getInstance().displayImage(
						mamAvatar != null ? mamAvatar.trim() : "", viewHolder.messIcon, options);
			}
			String sendTime = entity.getSend_time();
			if (sendTime != null) {
					// send_time is in seconds and Date takes milliseconds, so it is multiplied by
					// 1000; a non-numeric value makes parseLong throw NumberFormatException.
					date = new Date(Long.parseLong(sendTime) * 1000);
					String displayDate = format.format(date);
					viewHolder.messSendtime.setText(displayDate);
			}
			String fileidString = entity.getGif().getId();
			// Maps the gif id to its drawable by position in gifNames, e.g. default_3 matches
			// index 2 and sets gid[2]; an id not in the list sets nothing.
			for(int i=0;i < gifNames.length;i++){
				if(TextUtils.equals(fileidString,gifNames[i])){
					viewHolder.gif_view.setImgId(gid[i]);
				}
			}
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {

	}

}
