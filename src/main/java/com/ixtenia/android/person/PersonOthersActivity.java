/*
 * Shows another member's profile header and a paged, pull-to-refresh list of that member's growth
 * records, each record carrying its own photo grid. firstHttpVisit posts the uid, page and
 * session, and initListener fills the header from the "profile" object, appends the "list" records
 * to growthRecordList and advances page_num. The follow button, the report and blacklist entries
 * in the popup, and the blacklist dialogs each send their own request through the shared
 * HttpInteractive instance, setting its result listener just before posting. RecordListAdapter
 * puts a year badge on the first record of each calendar year, and GrowthGridAdapter opens
 * PersonShowImageActivity; a FROM_SHOW result makes onResume reload from page one.
 */
package com.ixtenia.android.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.GrowthImageBean;
import com.ixtenia.android.beans.GrowthRecordBean;
import com.ixtenia.android.beans.RecordProfileBean;
import com.ixtenia.android.customview.BlackListDialog;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.GridViewInScroll;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonOthersActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * One loader instance serves the header avatar and the thumbnails in every photo grid.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	HttpInteractive httpInstance;
	/**
	 * Read from the "UID" intent extra; while it is null no list request is sent, and reportUser
	 * parses it with Integer.parseInt, so it must be numeric there.
	 */
	String UID;
	PullToRefreshListView record_list;
	TextView mother_name;
	TextView top_notice;
	ImageView beauty_icon;
	LinearLayout headlayout;
	CircleImageView mother_icon;
	ImageView title_back, more_info;
	RecordProfileBean profileBean;
	/**
	 * Records gathered across pages; a header refresh and onResume replace it with a new list,
	 * which reaches the adapter through setList on the next successful response.
	 */
	List<GrowthRecordBean> growthRecordList;
	RequestParams initRequestParams;
	TextView go_attention;
	View show_image;
	/**
	 * m_options falls back to default_mother for the avatar, and options falls back to
	 * default_text_icon for grid thumbnails.
	 */
	DisplayImageOptions m_options, f_options, options;
	/**
	 * Next page to request; it starts at 1 and only grows after a successful response when the
	 * adapter exists.
	 */
	int page_num = 1;
	/**
	 * Blacklist state, 0 or 1, taken from the list response and updated by the add and remove
	 * calls; it picks the popup label and which confirmation dialog is built.
	 */
	int is_black = 0;
	RecordListAdapter adapter;
	PopupWindow moreWindow;
	Gson gson;
	/**
	 * Every callback ends the pull-to-refresh animation first, so the indicator stops whether the
	 * request succeeds, fails or returns an error code.
	 */
	private OnHttpResultListener initListener = new OnHttpResultListener() {

		@Override
		public void onSuccess(int statusCode, int code, String data) {
			record_list.onRefreshComplete();
			try {
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					JSONObject object = (JSONObject) token.nextValue();
					// The top-level code is checked with org.json before any Gson parsing; a
					// non-zero code leaves the header and list untouched.
					int resultCode = object.getInt("code");
					if (resultCode == 0) { // 成功
						// The same payload is parsed again into a Gson JsonObject so the nested
						// "profile" object can be mapped onto RecordProfileBean.
						JsonObject profileObject = HttpJsonParser.getJsonObject(data);
						profileObject = profileObject.getAsJsonObject("profile");
						profileBean = gson.fromJson(profileObject, RecordProfileBean.class);
						if (profileBean != null) {
							imageLoader.displayImage(profileBean.getAvatar(), mother_icon, m_options);
							mother_name.setText(profileBean.getNickname());
							if (TextUtils.equals("1", profileBean.getBeautiful()))
								beauty_icon.setVisibility(View.VISIBLE);
							else
								beauty_icon.setVisibility(View.GONE);
							top_notice.setText(getResources().getString(R.string.other_top_notice) +
									profileBean.getSign());
							int attention = profileBean.getIs_attention();
							// is_black comes from the top-level object, not from the profile; if
							// the key is missing getInt throws, the catch below runs and no
							// records from this page are appended.
							is_black = object.getInt("is_black");
							// The tag holds the is_attention value the next tap will send: 1 when
							// not followed, 0 when followed. Example: attention 0 gives tag 1, a
							// tap calls cancelAttention(1), and on success the tag flips to 0.
							if (attention == 0) {
								go_attention.setText("关注TA");
								go_attention.setTag(1);
							}
							if (attention == 1) {
								go_attention.setText("已关注");
								go_attention.setTag(0);
							}
							// The listener is attached again on every successful load; each tap
							// reads the current tag rather than the value seen here.
							go_attention.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									final int id = (Integer) v.getTag();
									if (id == 1) {
										// The button stays disabled until cancelAttention's
										// listener re-enables it in any of its four callbacks,
										// which blocks a second request while one is pending.
										go_attention.setEnabled(false);
										cancelAttention(id);
									}
									// Sending 0 needs confirmation first: only a dialog code of 0
									// sends the request.
									if (id == 0) {
										CustomDeleteDialog dialog = new CustomDeleteDialog(PersonOthersActivity.this);
										dialog.setTitleText("取消用户关注", "确定取消对该用户的关注吗？");
										dialog.setButtonText("确定", "取消");
										dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

											@Override
											public void OnDailogListen(int code, View view) {
												if (code == 0) {
													cancelAttention(id);
												}
											}
										});
										dialog.show();
									}
								}
							});
						}
						// A TypeToken carries the generic element type so Gson builds a list of
						// GrowthRecordBean rather than raw maps.
						Type temp = new TypeToken<List<GrowthRecordBean>>() {}.getType();
						List<GrowthRecordBean> temmpllist = gson.fromJson(object.getString("list"), temp);
						// A null or empty page adds nothing, yet page_num still advances below.
						// Example: page 3 comes back empty and the next pull-up asks for page 4.
						if (temmpllist != null && temmpllist.size() > 0) {
							growthRecordList.addAll(temmpllist);
						}
						// The adapter is created in initViews before the first request, so on
						// success the list is handed over and the page counter moves on.
						if (adapter != null) {
							adapter.setList(growthRecordList);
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

		@Override
		public void onCodeError(int statusCode, int code) {
			record_list.onRefreshComplete();
		}

		@Override
		public void onNetWorkError(int statusCode, int code, String data) {
			record_list.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, int code) {
			record_list.onRefreshComplete();
		}
	};
	int currentYear = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Header views and the adapter must exist before firstHttpVisit, because initListener
		// writes into them when the response arrives.
		setContentView(R.layout.person_other_list);
		record_list = (PullToRefreshListView) findViewById(R.id.record_list);
		initViews();
		intiImageLoderOptions();
		httpInstance = HttpInteractive.getInstance(this);
		UID = getIntent().getStringExtra("UID");
		page_num = 1;
		// The list must exist before the request, since the success callback appends to it.
		growthRecordList = new ArrayList<GrowthRecordBean>();
		firstHttpVisit(page_num);
	}

	/**
	 * Builds a new popup on each tap of more_info, so the blacklist label always reflects the
	 * current is_black.
	 */
	public void initMoreDialog() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.other_more_dialog, null);
		TextView report = (TextView) view.findViewById(R.id.report);
		TextView addblack = (TextView) view.findViewById(R.id.addblack);
		if (is_black == 0) {
			addblack.setText(getString(R.string.add_black));
		} else {
			addblack.setText(getString(R.string.remove_black));
		}
		report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reportUser();
				// The report screen is started before the popup is dismissed.
				moreWindow.dismiss();
			}
		});
		addblack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes first, and then the confirmation dialog for the current
				// blacklist state is shown.
				moreWindow.dismiss();
				BlackListDialog dialog = new BlackListDialog(PersonOthersActivity.this);
				// For an is_black value other than 0 or 1 the dialog is shown with no confirm
				// handler set.
				if (is_black == 0) {
					dialog.setTileEnable("加入黑名单");
					dialog.setTitleText("屏蔽该用户之后,他将看不到你的任何信息！");
					dialog.setOnDailogListener(new BlackListDialog.OnDailogListener() {

						@Override
						public void OnDailogListen(int code, View view) {
							if (code == 0) {
								addblackUser();
							}
						}
					});
				} else if (is_black == 1) {
					dialog.setTileEnable("移除黑名单");
					dialog.setTitleText("是否取消对该用户的屏蔽？");
					dialog.setOnDailogListener(new BlackListDialog.OnDailogListener() {

						@Override
						public void OnDailogListen(int code, View view) {
							if (code == 0) {
								cancelBlackList(UID + "");
							}
						}
					});
				}
				dialog.show();
			}
		});
		// Full width and only as tall as its content; a background drawable together with
		// outside-touchable lets a tap outside the popup dismiss it.
		moreWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		moreWindow.setBackgroundDrawable(new ColorDrawable());
		moreWindow.setOutsideTouchable(true);
		moreWindow.setAnimationStyle(R.style.AnimationTop);
		moreWindow.update();
		moreWindow.setTouchable(true);
		moreWindow.setFocusable(true);
		// Drops down from the more_info icon in the header.
		moreWindow.showAsDropDown(more_info);
	}

	private void firstHttpVisit(int page) {
		// Without a uid the refresh animation is stopped and no request is made.
		if (UID == null) {
			record_list.onRefreshComplete();
			return;
		}
		// A new Gson is created on every call and used by initListener to parse the response.
		gson = new Gson();
		initRequestParams = httpInstance.getRequestParams();
		initRequestParams.put("uid", UID);
		initRequestParams.put("page", page);
		// The session comes from BaseActivity.getSession and goes with every request this class
		// sends.
		initRequestParams.put("__session", getSession());
		httpInstance.setOnHttpResultListener(initListener);
		httpInstance.post("/record/getmemberrecord", initRequestParams);
	}

	private void initViews() {
		// The header layout holds the profile and title-bar views and is added to the list as a
		// header view, so it scrolls with the records.
		headlayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.person_other_list_head, null);
		show_image = headlayout.findViewById(R.id.show_image);
		mother_icon = (CircleImageView) headlayout.findViewById(R.id.mother_icon);
		mother_name = (TextView) headlayout.findViewById(R.id.mother_name);
		beauty_icon = (ImageView) headlayout.findViewById(R.id.beauty_icon);
		title_back = (ImageView) headlayout.findViewById(R.id.title_back);
		more_info = (ImageView) headlayout.findViewById(R.id.more_info);
		go_attention = (TextView) headlayout.findViewById(R.id.is_attention);
		top_notice = (TextView) headlayout.findViewById(R.id.top_notice);

		show_image.setOnClickListener(this);
		title_back.setOnClickListener(this);
		more_info.setOnClickListener(this);

		ListView acturelsitListView = record_list.getRefreshableView();
		// Inverts whatever the library currently allows for scrolling during a refresh.
		record_list.setScrollingWhileRefreshingEnabled(!record_list.isScrollingWhileRefreshingEnabled());
		// BOTH enables pull-down and pull-up, which the refresh listener handles as reload and
		// load-more.
		record_list.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new RecordListAdapter();
		acturelsitListView.setAdapter(adapter);
		acturelsitListView.addHeaderView(headlayout);
		record_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 with a fresh list; pull-up asks for page_num and
				// keeps the list, so results append. Example: after two successful loads page_num
				// is 3, and pulling up requests page 3.
				if (refreshView.isHeaderShown()) {
					page_num = 1;
					currentYear = 0;
					growthRecordList = new ArrayList<GrowthRecordBean>();
					firstHttpVisit(page_num);
				} else if (refreshView.isFooterShown()) {
					currentYear = 0;
					firstHttpVisit(page_num);
				}
			}
		});
	}

	/**
	 * Builds the three option sets; the image loader uses them only when an image is displayed.
	 */
	private void intiImageLoderOptions() {
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_text_icon)
				.showImageOnFail(R.drawable.default_text_icon).build();
		initMotherIcon();
		initFatherIcon();
	}

	private void initMotherIcon() {
		m_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_mother)
				.showImageOnFail(R.drawable.default_mother).cacheOnDisk(true).build();
	}

	private void initFatherIcon() {
		f_options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.peron_default_father)
				.showImageOnFail(R.drawable.peron_default_father).cacheOnDisk(true).build();
	}

	@Override
	public void onClick(View v) {
		// Only title_back and more_info have a case in this switch.
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
			case R.id.more_info:
				initMoreDialog();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the screen directly with finish.
		finish();
	}

	/**
	 * Opens PersonReportActivity with the endpoint name, parameter name, parameter value and key
	 * name it should use; a non-numeric UID makes Integer.parseInt throw NumberFormatException.
	 */
	public void reportUser() {
		if (UID != null) {
			Intent intent = new Intent(this, PersonReportActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("interName", "/user/report");
			bundle.putInt("paramValue", Integer.parseInt(UID));
			bundle.putString("paramName", "user_id");
			bundle.putString("keyType", "type");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * On a zero code is_black becomes 1, so the next popup offers removal; a non-zero code only
	 * shows a toast, and the other callbacks do nothing.
	 */
	public void addblackUser() {
		if (UID != null) {
			RequestParams params = httpInstance.getRequestParams();
			params.put("__session", this.getSession());
			params.put("other_uid", UID);
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						try {
							JSONTokener token = new JSONTokener(data);
							JSONObject object = (JSONObject) token.nextValue();
							int returnCode = object.getInt("code");
							if (returnCode == 0) {
								is_black = 1;
								Toast.makeText(PersonOthersActivity.this, "加入黑名单", 500).show();
							} else {
								Toast.makeText(PersonOthersActivity.this, "操作失败", 500).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}
				}

				@Override
				public void onCodeError(int statusCode, int code) {}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {}

				@Override
				public void onFailure(int statusCode, int code) {}

			});
			httpInstance.post("/user/addblack", params);
		}
	}

	/**
	 * 取消黑名单
	 */
	public void cancelBlackList(String personId) {
		// Unlike addblackUser, the code is read through HttpJsonParser; success sets is_black back
		// to 0 so the next popup offers adding again.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", this.getSession());
		params.put("other_uid", personId + "");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					try {
						JsonObject jo = HttpJsonParser.getJsonObject(data);
						int retuencode = jo.get("code").getAsInt();
						if (retuencode == 0) {
							is_black = 0;
							Toast.makeText(PersonOthersActivity.this, "移除黑名单成功", 500).show();
						} else {
							Toast.makeText(PersonOthersActivity.this, "移除黑名单失败", 500).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {}

			@Override
			public void onFailure(int statusCode, int code) {}

		});
		httpInstance.post("/user/removeblack", params);
	}

	/**
	 * id is sent as is_attention: 1 follows and 0 unfollows. On a zero code the label and tag flip
	 * so the next tap sends the other value; on a non-zero code the tag stays and the user can
	 * retry.
	 */
	public void cancelAttention(final int id) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("object_id", UID);
		params.put("type", 2);
		params.put("is_attention", id);
		params.put("__session", this.getSession());
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Re-enabled before parsing, so the button recovers even when the response body is
				// null or fails to parse.
				go_attention.setEnabled(true);
				if (data != null) {
					try {
						int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						if (returncode == 0) {
							if (id == 1) {
								go_attention.setText("已关注");
								go_attention.setTag(0);
							}
							if (id == 0) {
								go_attention.setText("关注TA");
								go_attention.setTag(1);
							}
						} else {
							Toast.makeText(PersonOthersActivity.this, "重新操作", 500).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				go_attention.setEnabled(true);
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				go_attention.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, int code) {
				go_attention.setEnabled(true);
			}
		});
		httpInstance.post("/notice/attention", params);
	}

	/**
	 * Result code compared in onActivityResult; when it matches, the list is reloaded on resume.
	 */
	static final int FROM_SHOW = 8;

	@Override
	public void onResume() {
		super.onResume();
		// onActivityResult runs before onResume, so the flag set there is consumed here: the list
		// restarts at page 1 and the flag is cleared.
		if (isRefresh) {
			isRefresh = false;
			page_num = 1;
			growthRecordList = new ArrayList<GrowthRecordBean>();
			firstHttpVisit(page_num);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public boolean isRefresh = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked; the request code is ignored.
		if (resultCode == FROM_SHOW) {
			isRefresh = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Binds one record's photos to its grid and copies ids, URLs and praise counts into parallel
	 * arrays, so the image viewer receives the whole set plus the tapped index.
	 */
	class GrowthGridAdapter extends BaseAdapter {

		List<GrowthImageBean> data;
		Context context;
		int uid;
		String nickName;
		String dateStr;
		int[] allImageId, allPraiseNum;
		int recordId;
		String[] allImageUrl;

		public GrowthGridAdapter(Context context, List<GrowthImageBean> beans, int uid, String nickname, String dateStr, int id) {
			data = beans;
			this.context = context;
			this.uid = uid;
			this.nickName = nickname;
			this.dateStr = dateStr;
			// The list is read immediately, so the constructor needs a non-null list; an empty one
			// gives zero-length arrays.
			int countData = data.size();
			allImageId = new int[countData];
			allImageUrl = new String[countData];
			allPraiseNum = new int[countData];
			for (int i = 0; i < countData; i++) {
				allImageId[i] = data.get(i).getImg_id();
				allImageUrl[i] = data.get(i).getImg_path();
				allPraiseNum[i] = data.get(i).getPraise_num();
			}
			recordId = id;
		}

		@Override
		public int getCount() {
			// A null or empty list yields zero cells.
			return data != null && data.size() > 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; getView reads the list directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final GrowthImageBean imageBean = data.get(position);
			ViewHolder holder;
			// The inflated cell keeps a ViewHolder in its tag, so recycled cells skip
			// findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.growth_photo_item, null);
				holder.growth_photo = (ImageView) convertView.findViewById(R.id.growth_photo);
				holder.praise_text = (TextView) convertView.findViewById(R.id.praise_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(imageBean.getThumb_path(), holder.growth_photo, options);
			holder.praise_text.setText(imageBean.getPraise_num() + "");

			// Tapping the cell opens the viewer; for 3 images, tapping the second sends arrays of
			// length 3 and currPosition 1.
			final int currPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonShowImageActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("img_path", imageBean.getImg_path()); // 传入本身
					intent.putExtra("nickname", nickName);
					intent.putExtra("img_id", allImageId);
					intent.putExtra("praise_num", allPraiseNum);
					intent.putExtra("date", dateStr);
					intent.putExtra("enterType", 1);
					intent.putExtra("ImageUrls", allImageUrl);
					intent.putExtra("currPosition", currPosition);
					intent.putExtra("RECORD_ID", recordId);
					// Request code 1; the viewer's result comes back through onActivityResult,
					// where FROM_SHOW sets isRefresh.
					startActivityForResult(intent, 1);
				}
			});

			return convertView;
		};

		class ViewHolder {

			ImageView growth_photo;
			TextView praise_text;
		}
	}

	/**
	 * Adapter for the record timeline; it marks year boundaries and nests a photo grid in each
	 * row.
	 */
	public class RecordListAdapter extends BaseAdapter {

		List<GrowthRecordBean> data;
		ArrayList<Integer> showYearPositions = new ArrayList<Integer>();

		@Override
		public int getCount() {
			if (data == null)
				return 0;
			// Badge positions are recomputed on every count query, so after setList and
			// notifyDataSetChanged they match the current list.
			getYearIconPosition();
			return data.size();
		}

		public void setList(List<GrowthRecordBean> list) {
			data = list;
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
		 * Dates are Unix seconds, multiplied by 1000 into milliseconds. baseYear starts at 0, so
		 * index 0 is always marked. Example: years A, A, B, B, A give positions 0, 2 and 4,
		 * because a year that comes back is marked again.
		 */
		private void getYearIconPosition() {
			showYearPositions.clear();
			int baseYear = 0;
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < data.size(); i++) {
				long dateLong = data.get(i).getDate();
				Date date = new Date(dateLong * 1000);
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				if (baseYear != year) {
					baseYear = year;
					showYearPositions.add(i);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is kept in an adapter field and filled here or taken from the recycled
			// view's tag.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(PersonOthersActivity.this).inflate(R.layout.growth_record_item, null);
				holder.share_content = (TextView) convertView.findViewById(R.id.share_content);
				holder.share_time = (TextView) convertView.findViewById(R.id.share_time);
				holder.share_content = (TextView) convertView.findViewById(R.id.share_content);
				holder.time_line_icon = (TextView) convertView.findViewById(R.id.time_line_icon);
				holder.del_record_btn = (TextView) convertView.findViewById(R.id.del_record_btn);
				holder.growth_photo_grid = (GridViewInScroll) convertView.findViewById(R.id.growth_photo_grid);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The delete control stays hidden on another member's records.
			holder.del_record_btn.setVisibility(View.GONE);
			BitmapFactory.Options yearIconOption = new BitmapFactory.Options();
			BitmapFactory.Options monthIconOption = new BitmapFactory.Options();
			// inJustDecodeBounds reads only the drawable sizes, so the badge TextView can be sized
			// to each icon without loading its bitmap.
			yearIconOption.inJustDecodeBounds = true;
			monthIconOption.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_year, yearIconOption);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_month, monthIconOption);
			int yearIconWidth, yearIconHeight, monthIconWidth, monthIconHeight;
			String suffixLast = getString(R.string.share_time_suffix);
			// Rows show month, day and time plus the share_time_suffix string; the year shows only
			// on badge rows.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			Calendar calendar = Calendar.getInstance();
			GrowthRecordBean growthBean = data.get(position);
			if (growthBean != null) {
				Date date = new Date(growthBean.getDate() * 1000);
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				String datePrefix = dateFormat.format(date);
				String dateString = datePrefix + suffixLast;
				yearIconWidth = yearIconOption.outWidth;
				yearIconHeight = yearIconOption.outHeight;
				monthIconWidth = monthIconOption.outWidth;
				monthIconHeight = monthIconOption.outHeight;

				holder.share_time.setText(dateString);
				// Rows in showYearPositions get the year icon with the year as text; all others
				// get the month icon with no text.
				if (showYearPositions.contains(position)) {
					holder.time_line_icon.setWidth(yearIconWidth);
					holder.time_line_icon.setHeight(yearIconHeight);
					holder.time_line_icon.setBackgroundResource(R.drawable.time_line_year);
					holder.time_line_icon.setText(year + "");
				} else {
					holder.time_line_icon.setWidth(monthIconWidth);
					holder.time_line_icon.setHeight(monthIconHeight);
					holder.time_line_icon.setBackgroundResource(R.drawable.time_line_month);
					holder.time_line_icon.setText("");
				}
				holder.share_content.setText(growthBean.getDescription());
				// A transparent selector stops the grid from drawing a highlight on touched cells.
				holder.growth_photo_grid.setSelector(new ColorDrawable(0));
				// A new grid adapter is built on every bind, carrying the record's uid, nickname,
				// formatted date and id through to the image viewer.
				holder.growth_photo_grid.setAdapter(
						new GrowthGridAdapter(PersonOthersActivity.this, growthBean.getImage(), growthBean.getUid(), growthBean.getNickname(),
								datePrefix, growthBean.getId()));
			}

			return convertView;
		}

		Holder holder;
		class Holder {

			TextView share_time;
			TextView share_content;
			TextView time_line_icon;
			TextView del_record_btn;
			GridViewInScroll growth_photo_grid;
		}
	}
}
