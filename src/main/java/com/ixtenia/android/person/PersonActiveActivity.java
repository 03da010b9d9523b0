/*
 * Shows a two-party stream of animated-sticker messages and lets the user send one of four
 * stickers from a bottom row. onCreate sets up the HTTP helper, adapter and sticker row, then
 * getMsgList posts for page 1 and, on a zero code, refills messageinfos and rebinds the ListView.
 * Tapping a sticker calls sendMsg, which shows a progress dialog and, when the server answers with
 * code 0, calls getMsgList again to reload the list. The nested ChatMsgAdapter picks a left or
 * right row layout by comparing each sender id with userId, and maps each gif id string to a raw
 * resource through gid.
 */
package com.ixtenia.android.person;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.ant.liao.GifView.GifImageType;
import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.MyGifView;
import com.ixtenia.android.customview.circularimage.CircularImage;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.bean.ChatMsgEntity;
import com.ixtenia.android.person.bean.ChatMsgEntity.GifInfos;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also receives clicks on the title back button through its own onClick.
 */
public class PersonActiveActivity extends BaseActivity implements OnClickListener {

	private ImageView backView; // 返回按钮
	private TextView descView; // 标题
	private ListView listviewActive;
	private Gson gson;
	private HttpInteractive httpInstance;
	/**
	 * Page sent with the message-list request; only ever set to 1 in this class.
	 */
	int page_num = 1;
	private DisplayImageOptions options;
	private LinearLayout gridView;
	private ChatMsgAdapter adapter;
	/**
	 * The same list instance is handed to the adapter by setData, so clearing it here also empties
	 * what the adapter shows.
	 */
	List<GifInfos> messageinfos; // 所有的聊天消息
	/**
	 * Avatar URLs taken from the first successful response and kept across reloads; getView uses
	 * them for the two sides of the conversation.
	 */
	private String dadAvatar;
	private String mamAvatar;
	private String userId;
	private int widthUnit;
	ProgressDialog progressDialog;
	private int isFirst = 1;
	boolean issroll = false;
	int first = 0;
	int last = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_active);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		page_num = 1;
		messageinfos = new ArrayList<GifInfos>();
		initVariable();
		initView();
		initData();
	}

	// 初始化变量
	private void initVariable() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon)
				.cacheOnDisk(true).build();
		widthUnit = getWindowManager().getDefaultDisplay().getWidth() / 4;
		// Compared with each message's sender id by the adapter to decide which side a row is
		// drawn on.
		userId = uUtils.getUid();
		adapter = new ChatMsgAdapter(this, options);

	}

	// 初始化控件
	private void initView() {
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		listviewActive = (ListView) findViewById(R.id.chat_list);
		descView.setText("宝爸互动");
		gridView = (LinearLayout) findViewById(R.id.buttom_grid);
		listviewActive.setAdapter(adapter);
		backView.setOnClickListener(this);
	}

	private void initData() {
		gridView.setPadding(20, 0, 20, 0);
		// Builds four sticker buttons showing gid[4] to gid[7]; button i sends template number i +
		// 5, so the first button (i = 0) shows R.raw.default_5 and sends "default_5", keeping
		// picture and message in step.
		for (int i = 0; i < 4; i++) {
			GifView gifView = new GifView(this);
			// Copied into a final local so each listener keeps its own index.
			final int pos = i;
			gifView.setGifImage(gid[i + 4]);
			LayoutParams params = new LayoutParams(100, 157);
			params.gravity = Gravity.CENTER_VERTICAL;
			params.weight = 1;
			gifView.setShowDimension(100, 157);
			gifView.setLayoutParams(params);
			gifView.setGifImageType(GifImageType.COVER);
			this.gridView.addView(gifView);
			gifView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendMsg(pos + 5);
				}
			});
		}
		// Loads the current list once the sticker row is built.
		getMsgList();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
		switch (v.getId()) {
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * The listener is registered on the helper before post, so it is in place when the response
	 * for this request arrives.
	 */
	private void getMsgList() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", getSession());
		params.put("page", page_num);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String strResult) {
				if (strResult == null) {
					return;
				}
				try {
					// Empties the list and view first, so a response with a non-zero code or no
					// entries leaves the list blank rather than showing old rows.
					messageinfos.clear();
					adapter.notifyDataSetChanged();
					ChatMsgEntity entity = gson.fromJson(strResult, ChatMsgEntity.class);
					if (entity == null || entity.getCode() != 0) {
						return;
					}
					// Avatars are filled only once; later responses don't overwrite them.
					if (dadAvatar == null) {
						dadAvatar = entity.getDad().getAvatar();
					}
					if (mamAvatar == null) {
						mamAvatar = entity.getMam().getAvatar();
					}
					List<GifInfos> infos = entity.getList();
					// An empty page turns saving off on the helper and stops before setData, whose
					// read of element 0 needs at least one entry.
					if (infos == null || infos.size() < 1) {
						httpInstance.setSaveAble(false);
						return;
					}
					messageinfos.clear();
					httpInstance.setSaveAble(true);
					messageinfos.addAll(infos);
					adapter.setData(messageinfos);
					adapter.notifyDataSetChanged();
					// Scrolls back to the first row after each reload.
					listviewActive.setSelection(0);

				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String strResult) {
				// Handles the body the same way as onSuccess, except the save flag on the helper
				// is left unchanged.
				if (strResult == null) {
					return;
				}
				try {
					messageinfos.clear();
					adapter.notifyDataSetChanged();
					ChatMsgEntity entity = gson.fromJson(strResult, ChatMsgEntity.class);
					if (entity == null || entity.getCode() != 0) {
						return;
					}
					if (dadAvatar == null) {
						dadAvatar = entity.getDad().getAvatar();
					}
					if (mamAvatar == null) {
						mamAvatar = entity.getMam().getAvatar();
					}
					List<GifInfos> infos = entity.getList();
					if (infos == null || infos.size() < 1) {
						return;
					}
					messageinfos.addAll(infos);
					adapter.setData(messageinfos);
					adapter.notifyDataSetChanged();
					listviewActive.setSelection(0);

				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
			}

		});
		httpInstance.post("/message/getmsglist", params);
	}

	/**
	 * Sends sticker template "default_" + msg with an empty receiver_id; the sticker row passes
	 * msg values 5 to 8.
	 */
	private void sendMsg(int msg) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", getSession());
		params.put("receiver_id", "");
		params.put("template", "default_" + msg);
		// Each of the four callbacks below dismisses this dialog, so it closes on success and on
		// each kind of failure.
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		// 异步请求网络处理
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String strResult) {

				progressDialog.dismiss();
				if (strResult != null) {
					try {
						JSONTokener helpTokener = new JSONTokener(strResult);
						JSONObject helpobject = (JSONObject) helpTokener
								.nextValue();
						int jsoncode = helpobject.getInt("code");
						// Only code 0 triggers a reload; other codes do nothing further.
						switch (jsoncode) {
						case 0:
							getMsgList();
							break;
						}

					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String strResult) {
				progressDialog.dismiss();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
			}
		});
		// Counted in analytics for each send attempt, before the post is made.
		MobclickAgent.onEvent(this, "and_send_expression_num");
		httpInstance.post("/message/send", params);
	}

	/**
	 * Keeps a reference to the activity's list rather than a copy, and reads userId, dadAvatar,
	 * mamAvatar and gid from the enclosing activity.
	 */
	public class ChatMsgAdapter extends BaseAdapter {

		private List<GifInfos> infos;
		private String formid;
		private String toid;
		private LayoutInflater mInflater;
		private DisplayImageOptions options;
		Date date;
		public Context context;
		/**
		 * Position in this array matches position in gid, so "default_3" resolves to gid[2], which
		 * is R.raw.default_3.
		 */
		String[] gifNames = new String[] { "default_1", "default_2",
				"default_3", "default_4", "default_5", "default_6",
				"default_7", "default_8" };

		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

		public ChatMsgAdapter(Context context, DisplayImageOptions POptions) {
			mInflater = LayoutInflater.from(context);
			options = POptions;
			this.context = context;
		}

		/**
		 * The caller must pass a non-empty list, because the sender and receiver ids are read from
		 * element 0.
		 */
		public void setData(List<GifInfos> pInfos) {
			infos = pInfos;
			if (infos != null) {
				formid = infos.get(0).getFromid();
				toid = infos.get(0).getToid();
			}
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
			return position;
		}

		/**
		 * Type 1 for rows sent by userId, 0 otherwise; this must agree with the layout chosen in
		 * getView so a recycled row always has the matching side.
		 */
		@Override
		public int getItemViewType(int position) {
			GifInfos entity = infos.get(position);
			if (TextUtils.equals(userId, entity.getFromid())) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			GifInfos entity = infos.get(position);
			final boolean isTO = TextUtils.equals(userId, entity.getFromid());
			ViewHolder holder = null;

			// View lookups run only when a row is first inflated; recycled rows get them back from
			// the tag.
			if (convertView == null) {
				if (isTO) {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_right, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.chatting_item_msg_text_left, null);
				}
				holder = new ViewHolder();
				holder.gif_view = (MyGifView) convertView
						.findViewById(R.id.gif_view);
				holder.messSendtime = (TextView) convertView
						.findViewById(R.id.messSendtime);
				holder.messIcon = (CircularImage) convertView
						.findViewById(R.id.messIcon);
				holder.view = new GifView(context);
				holder.view.showCover();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 头像
			if (!isTO) {
				// Rows from others show dadAvatar and the user's own rows show mamAvatar; a null
				// URL becomes an empty string, for which the options set up in initVariable show
				// the default icon.
				ImageLoader.getInstance().displayImage(
						dadAvatar != null ? dadAvatar.trim() : "",
						holder.messIcon, options);
			} else {
				ImageLoader.getInstance().displayImage(
						mamAvatar != null ? mamAvatar.trim() : "",
						holder.messIcon, options);

			}

			// 时间
			String sendtime = entity.getSend_time();
			if (sendtime != null) {
				// send_time holds seconds; for example "1000" becomes 1,000,000 ms before being
				// formatted as MM-dd HH:mm.
				long content = Long.parseLong(sendtime) * 1000;
				date = new Date(content);
				String dateString = format.format(date);
				holder.messSendtime.setText(dateString);
			}

			// Linear search over the eight names; an id matching none of them leaves gif_view
			// unchanged.
			String fileidString= entity.getGif().getId();
			for (int i = 0; i < gifNames.length; i++) {
				if (TextUtils.equals(fileidString, gifNames[i])) {
					holder.gif_view.setImgId(gid[i]);
				}
			}

			return convertView;
		}

		class ViewHolder {
			private CircularImage messIcon; // 头像
			private TextView messSendtime; // 发送时间

			private MyGifView gif_view;
			GifView view;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Raw sticker resources ordered to match gifNames; entries 4 to 7 also serve as the bottom-row
	 * buttons.
	 */
	public static int[] gid = { R.raw.default_1, R.raw.default_2, R.raw.default_3,
			R.raw.default_4, R.raw.default_5, R.raw.default_6, R.raw.default_7,
			R.raw.default_8 };

}
