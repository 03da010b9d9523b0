/*
 * Runs a class detail screen built around one ListView. The header holds a media frame, a test
 * entry view and two tabs, and the list body shows either the note frame's adapter or the comment
 * frame's adapter. current_select records the tab shown: 0 for notes, 1 for comments. Paging
 * starts when scrolling stops with the footer visible, and the n_loadBool and c_loadBool flags
 * keep one page request in flight per frame. The media frame's callback fills in the counts, test
 * state, share URL and title, while a separate HTTP request loads the exercise list that goToTest
 * hands to the testing screen.
 */
package com.ixtenia.android.school;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseFragmentActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.QuestionBean;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.detail.ClassShareDialog;
import com.ixtenia.android.school.detail.CommentListFrame;
import com.ixtenia.android.school.detail.MidView;
import com.ixtenia.android.school.detail.NolistAdapter;
import com.ixtenia.android.school.detail.NoteListFrame;
import com.ixtenia.android.school.detail.OnFinishRequestListen;
import com.ixtenia.android.school.detail.OnSelectChange;
import com.ixtenia.android.school.detail.SelectOpt;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 课堂主界面
 */
public class ClassRoomActivity extends BaseFragmentActivity implements
		View.OnClickListener, MediaFrame.OnTestingTrigger {
	/**
	 * Tapping this view scrolls the list back to its header; it is also handed to MediaFrame.
	 */
	private View top;
	private ListView sv_content;
	/**
	 * Display height in pixels, captured once in onCreate.
	 */
	int SCREEN_H = 0;
	RelativeLayout HeadLayout;
	RelativeLayout footer;
	LinearLayout media_layout;
	MidView midview;
	TextView title_desc;
	ImageView title_back;
	/**
	 * Read from the "id" extra, 0 when absent, and passed on to SelectOpt, both frames, the
	 * exercise request and the publish and testing intents.
	 */
	public int class_id = 0;
	/**
	 * Both init flags stay true until each frame's first callback. The first note callback
	 * installs the note adapter; the first comment callback only enables paging, because the notes
	 * tab is shown first.
	 */
	private boolean isNoteInit = true;
	private boolean isCommentInit = true;
	/**
	 * Row count at which the list was last repositioned, so a short list is repositioned once per
	 * count change rather than on every callback.
	 */
	int temp_comment_size = 0;
	int temp_note_size = 0;
	/**
	 * Adapter currently set on sv_content; callbacks compare it by identity with the frame's
	 * adapter to choose between refreshing and swapping.
	 */
	BaseAdapter currentAdapter;
	/**
	 * Exercises parsed from the exercise response; stays null until a response with code 0
	 * arrives.
	 */
	List<QuestionBean> list;

	protected void onCreate(Bundle savedInstanceState) {
		// 设置无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.school_classroom_main);
		super.onCreate(savedInstanceState);

		isNoteInit = true;
		isCommentInit = true;

		class_id = getIntent().getIntExtra("id", 0);

		setVolumeControlStream(AudioManager.STREAM_SYSTEM);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_H = dm.heightPixels;

		// Must exist before init(), which gives it the button layout and change listener.
		optSelect = new SelectOpt(this);
		optSelect.setClassId(class_id);
		init();
	}

	/**
	 * Views of the inflated header are not part of the content view, so they are looked up in
	 * HeadLayout; returns null until HeadLayout is inflated.
	 */
	private View findView(int id) {
		return this.HeadLayout != null ? this.HeadLayout.findViewById(id)
				: null;
	}

	private void init() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_desc.setText("课堂详情");
		title_back.setOnClickListener(this);
		top = findViewById(R.id.top);
		top.setOnClickListener(this);
		sv_content = (ListView) findViewById(R.id.sv_content);
		opt_btn_layout = (LinearLayout) findViewById(R.id.opt_btn_layout);

		optSelect.setClickedView(opt_btn_layout);
		optSelect.setOnSelectChange(onChange);
		fl_video_view = findViewById(R.id.fl_video_view);

		// The header must be inflated before initMediaLayout, initMidPage and initView, all of
		// which resolve their views through findView.
		HeadLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.school_classroom_detail, null);
		sv_content.addHeaderView(HeadLayout);

		footer = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.loading_layout, null);
		// The footer's spinner is shown while a page loads and hidden by each frame callback.
		loading_progress = (RelativeLayout) footer
				.findViewById(R.id.loading_progress);

		sv_content.addFooterView(footer);

		sv_content.setOnScrollListener(onScrollListener);

		media_layout = (LinearLayout) findView(R.id.media_layout);
		initMediaLayout();
		initMidPage();
		initView();

		// Started here so the question list is usually ready before the user taps the test entry.
		getExercise(this.class_id);

		noteFrame = new NoteListFrame(this, this.class_id);
		commentFrame = new CommentListFrame(this, this.class_id);

		// One listener serves both frames; each callback checks current_select so only the visible
		// tab changes the list.
		noteFrame.setOnRequestFinish(ls);
		commentFrame.setOnRequestFinish(ls);

		noteFrame.getNoteList();
		commentFrame.getCommentList();
	}

	NoteListFrame noteFrame;

	CommentListFrame commentFrame;

	OnFinishRequestListen ls = new OnFinishRequestListen() {
		@Override
		public void OnNoteFinishRequest(int fail) {
			// 4 is View.INVISIBLE; the spinner is hidden whether or not the request failed.
			if (ClassRoomActivity.this.loading_progress != null)
				ClassRoomActivity.this.loading_progress.setVisibility(4);

			if (isNoteInit) {
				isNoteInit = false;
				currentAdapter = noteFrame.getCurrentAdapter();

				if (currentAdapter != null) {
					sv_content.setAdapter(currentAdapter);
					currentAdapter.notifyDataSetChanged();
				}

				// Scrolls to the header so the first page opens at the top of the screen.
				sv_content.setSelection(0);
				// Re-arms paging so the scroll listener may request the next note page.
				n_loadBool = true;
			} else {
				// Later pages change the list only while notes are shown. If the frame returns the
				// same adapter, it is refreshed unless it is the no-list placeholder; a different
				// adapter object is set in its place.
				if ((!isNoteInit) && (current_select == 0)) {
					BaseAdapter adapter = noteFrame.getCurrentAdapter();

					if (adapter == currentAdapter) {
						if (!(adapter instanceof NolistAdapter))
							currentAdapter.notifyDataSetChanged();
					} else {
						currentAdapter = adapter;
						sv_content.setAdapter(currentAdapter);
						currentAdapter.notifyDataSetChanged();
					}
				}

				// With a header and footer, ListView.getAdapter() wraps the adapter and its count
				// includes both, so a count of 3 means one real row. For example, a count of 3
				// against a stored 0 stores 3 and places row 1 600*yscale pixels from the top; a
				// later count of 3 does not move it again.
				if ((sv_content.getAdapter().getCount() <= 3)
						&& (sv_content.getAdapter().getCount() != temp_note_size)) {
					temp_note_size = sv_content.getAdapter().getCount();
					sv_content.setSelectionFromTop(1, (int) (600.0F * Utils.yscale));
				}
				n_loadBool = true;
			}
		}

		@Override
		public void OnCommentFinishRequest(int number, int fail) {
			if (loading_progress != null)
				loading_progress.setVisibility(4);
			// The comment count label is refreshed on every comment callback, even when the notes
			// tab is shown.
			comment_number.setText(number + "");

			if (isCommentInit) {
				isCommentInit = false;
				c_loadBool = true;
			} else {
				if ((!isCommentInit) && (current_select == 1)) {
					BaseAdapter adapter = commentFrame.getCurrentAdapter();
					if (adapter == currentAdapter) {
						if (!(adapter instanceof NolistAdapter))
							currentAdapter.notifyDataSetChanged();
					} else {
						currentAdapter = adapter;
						sv_content.setAdapter(currentAdapter);
						currentAdapter.notifyDataSetChanged();
					}
				}

				if ((sv_content.getAdapter().getCount() <= 3)
						&& (sv_content.getAdapter().getCount() != temp_comment_size)) {
					temp_comment_size = sv_content.getAdapter().getCount();
					sv_content.setSelectionFromTop(1, (int) (600.0F * Utils.yscale));
				}
				c_loadBool = true;
			}
		}

		@Override
		public void OnCommentFinishHead(int type, int pos, int number,
				CommentListFrame.CommentBean bean) {
			// Type 0 reports a comment added at the head and may insert it; type 1 only updates
			// the count.
			if (type == 0) {
				comment_number.setText(number + "");
				if (bean != null) {

					BaseAdapter adapter = commentFrame.addToList(bean);

					if (current_select == 1 && adapter != null) {
						// If the comments tab was showing the no-list placeholder, the real
						// adapter replaces it, the frame's page is reset to 1 and the list is
						// repositioned; otherwise the existing adapter is just refreshed.
						if (currentAdapter instanceof NolistAdapter) {

							currentAdapter = adapter;
							sv_content.setAdapter(adapter);
							currentAdapter.notifyDataSetChanged();
							commentFrame.setPage(1);
							sv_content.setSelectionFromTop(1, (int) (600.0F * Utils.yscale));
						} else {
							currentAdapter.notifyDataSetChanged();
						}

					}
				}
			}
			if (type == 1) {
				comment_number.setText(number + "");
			}
		}
	};

	boolean n_loadBool = false;
	boolean c_loadBool = false;
	boolean isRefreshFoot = false;

	/**
	 * Loads the next page of the shown tab when scrolling stops (state 0 is SCROLL_STATE_IDLE) at
	 * the bottom. Each flag is cleared before its request, so further idle events cannot send a
	 * duplicate until the frame's callback sets it again.
	 */
	protected AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if ((scrollState == 0) && (isRefreshFoot)) {
				if (n_loadBool) {
					if (ClassRoomActivity.this.loading_progress != null)
						ClassRoomActivity.this.loading_progress.setVisibility(0);
					if (current_select == 0) {
						n_loadBool = false;
						noteFrame.getNoteList();
					}
				}
				if (c_loadBool) {
					if (ClassRoomActivity.this.loading_progress != null)
						ClassRoomActivity.this.loading_progress.setVisibility(0);
					if (current_select == 1) {
						c_loadBool = false;
						commentFrame.getCommentList();
					}
				}
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// True when the last visible position reaches the end of the list, which means the
			// footer is visible: first 5, visible 4, total 9 gives true.
			if (firstVisibleItem + visibleItemCount == totalItemCount)
				ClassRoomActivity.this.isRefreshFoot = true;
			else
				ClassRoomActivity.this.isRefreshFoot = false;
		}
	};

	private int current_select = 0;
	/**
	 * Result codes: 69633 and 4096 are returned to the caller, and onActivityResult reacts to all
	 * three.
	 */
	public static final int DISPLAY_GROUND = 69633;
	public static final int DISPLAY_CLASSROOM = 4096;
	public static final int QUIT_TEST = 16;

	TextView note_number;
	TextView comment_number;
	TextView comment;
	TextView note;
	ImageView note_icon;
	ImageView comment_icon;

	RelativeLayout note_layout;
	RelativeLayout comment_layout;
	String share_url;
	String class_title;

	/**
	 * Binds the tab widgets inside the header and routes taps on both tabs to onClick.
	 */
	public void initView() {
		note = (TextView) findView(R.id.note);
		comment = (TextView) findView(R.id.comment);

		note_number = (TextView) findView(R.id.note_number);
		comment_number = (TextView) findView(R.id.comment_number);

		note_icon = (ImageView) findView(R.id.note_icon);
		comment_icon = (ImageView) findView(R.id.comment_icon);

		comment_layout = (RelativeLayout) findView(R.id.comment_layout);
		note_layout = (RelativeLayout) findView(R.id.note_layout);
		comment_layout.setOnClickListener(this);
		note_layout.setOnClickListener(this);
	}

	/**
	 * 0 gives the notes tab the white text, the highlighted icon and class_title_bg1 while
	 * comments take the accent colour and class_title_bg2; 1 mirrors this. Any other value leaves
	 * the styling unchanged.
	 */
	private void changeStyle(int currnet) {
		if (currnet == 0) {
			note_icon.setImageResource(R.drawable.note_icon2);
			note_number.setTextColor(Color.parseColor("#ffffff"));
			note.setTextColor(Color.parseColor("#ffffff"));
			note_layout.setBackgroundResource(R.drawable.class_title_bg1);

			comment_icon.setImageResource(R.drawable.comment_icon1);
			comment_number.setTextColor(Color.parseColor("#f28292"));
			comment.setTextColor(Color.parseColor("#f28292"));
			comment_layout.setBackgroundResource(R.drawable.class_title_bg2);
		}

		if (currnet == 1) {
			note_icon.setImageResource(R.drawable.note_icon1);
			note_number.setTextColor(Color.parseColor("#f28292"));
			note.setTextColor(Color.parseColor("#f28292"));
			note_layout.setBackgroundResource(R.drawable.class_title_bg2);

			comment_icon.setImageResource(R.drawable.comment_icon2);
			comment_number.setTextColor(Color.parseColor("#ffffff"));
			comment.setTextColor(Color.parseColor("#ffffff"));
			comment_layout.setBackgroundResource(R.drawable.class_title_bg1);
		}
	}

	/**
	 * Flags 0 and 1 share to a friend or to moments. Nothing happens while share_url is still
	 * null, which holds until the media frame callback supplies it.
	 */
	public void gotoShare() {
		ClassShareDialog shareDialog = new ClassShareDialog(this);
		shareDialog
				.setOnSelectListener(new ClassShareDialog.OnSelectListener() {

					@Override
					public void OnSelectChange(View v, int flag) {
						if (share_url == null)
							return;

						if (share_url.length() >= 0) {
							if (flag == 0) {
								// 微信好友
								gotoWxShare(share_url, 0);
							}
							if (flag == 1) {
								// 朋友圈
								gotoWxShare(share_url, 1);
							}
						}
					}
				});
		shareDialog.show();
	}

	public void gotoWxShare(String url, int flag) {
		if (url == null)
			return;
		IWXAPI api = WXAPIFactory.createWXAPI(ClassRoomActivity.this,
				"YOUR_WX_APP_ID", false);
		// 將該app注冊到微信
		api.registerApp("YOUR_WX_APP_ID");

		// If the SDK reports the app missing or unsupported, a notice dialog appears and nothing
		// is shared.
		if (!Utils.isWXAppInstalledAndSupported(ClassRoomActivity.this, api)) {
			CustomDialog disCustomDialog = new CustomDialog(
					ClassRoomActivity.this);
			disCustomDialog
					.setTitle(getResources().getString(R.string.home_nowx_notice));
			disCustomDialog.show();
		} else {
			// WXEntryActivity receives the URL, the flag, share_type 1, an empty description and a
			// title made from a string resource followed by class_title.
			Intent wxInent = new Intent(ClassRoomActivity.this,
					WXEntryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("WX_WEB", url);
			bundle.putInt("WX_FLAG", flag);
			bundle.putString("articelDes", "");
			bundle.putInt("share_type", 1);
			bundle.putString(
					"articelTitle",
					getString(R.string.class_share_title) + class_title);

			Log.v("devtag", "操课堂分享：url:" + url + "articelTitle:"
					+ getString(R.string.class_share_title) + class_title);

			wxInent.putExtras(bundle);

			ClassRoomActivity.this.startActivity(wxInent);
		}
	}

	private MediaFrame mediaFrame;
	private LinearLayout opt_btn_layout;
	private View fl_video_view;

	/**
	 * MediaFrame gets the top view, list, video view and option buttons. Its root fills the
	 * header's width at wrap-content height (-1 and -2), and flisten receives its request results.
	 */
	public void initMediaLayout() {
		LinearLayout.LayoutParams pam = new LinearLayout.LayoutParams(-1, -2);
		this.mediaFrame = new MediaFrame(this, this.top, this.sv_content,
				this.fl_video_view, this.opt_btn_layout);
		this.mediaFrame.setTestingTriggerListener(this);
		this.media_layout.addView(this.mediaFrame.getRootLayout(), pam);
		this.mediaFrame.setOnRequestFinish(this.flisten);
	}

	/**
	 * is_test 1 disables the test entry and any other value enables it; a negative testNumber
	 * leaves the shown number unchanged. For example, (1, 3) disables it and shows "3".
	 */
	private void reflashTestTitle(int is_test, int testNumber) {
		if (this.midview != null) {
			if (is_test == 1)
				this.midview.setIsEnable(false);
			else if (is_test == 0)
				this.midview.setIsEnable(true);
			else {
				this.midview.setIsEnable(true);
			}

			if (testNumber >= 0) {
				this.midview.setNumber(testNumber + "");
			}
			this.midview.postInvalidate();
		}
	}

	/**
	 * Sized as 606 by 210 scaled by Utils.xscale and yscale; onResume reapplies the same size.
	 * Tapping it calls goToTest.
	 */
	public void initMidPage() {
		this.midview = ((MidView) findView(R.id.mid_view));
		this.midview
				.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (606.0F * Utils.xscale),
						(int) (210.0F * Utils.yscale)));
		this.midview
				.setOnClickMidView(new MidView.OnClickMidView() {
					public void onClick(View v) {
						goToTest();
					}
				});
	}

	public void onClick(View v) {
		// Back returns DISPLAY_CLASSROOM with refresh=true so the caller can reload.
		if (v.getId() == R.id.title_back) {
			Intent resultData = new Intent();
			resultData.putExtra("refresh", true);
			setResult(4096, resultData);
			finish();
		}
		if (v.getId() == R.id.top)
			if (this.sv_content != null)
				sv_content.setSelection(0);

		if (v.getId() == R.id.comment_layout) {
			// Tapping the tab that is already selected does nothing. The tab switches only when
			// the frame has an adapter to show.
			if (current_select == 1) {
				return;
			}

			if (commentFrame != null) {
				currentAdapter = commentFrame.getCurrentAdapter();
				if (currentAdapter != null) {
					current_select = 1;
					changeStyle(1);
					sv_content.setAdapter(currentAdapter);
					currentAdapter.notifyDataSetChanged();
					// After a tab switch the first row is placed 600*yscale pixels below the top,
					// just as the short-list callbacks do.
					sv_content.setSelectionFromTop(1, (int)(600.0F * Utils.yscale));
				}
			}
		}

		if (v.getId() == R.id.note_layout) {
			if (current_select == 0) {
				return;
			}
			if (noteFrame != null) {
				currentAdapter = noteFrame.getCurrentAdapter();
				if (currentAdapter != null) {
					current_select = 0;
					changeStyle(0);
					sv_content.setAdapter(currentAdapter);
					currentAdapter.notifyDataSetChanged();
					sv_content.setSelectionFromTop(1, (int)(600.0F * Utils.yscale));
				}
			}
		}
	}

	RelativeLayout loading_progress;
	SelectOpt optSelect;

	/**
	 * Option 1 opens the comment editor with request 7 when a session exists, or login with
	 * request 1 otherwise; a RESULT_OK from request 7 reloads the comment head in
	 * onActivityResult. Option 2 opens sharing; other values are ignored.
	 */
	OnSelectChange onChange = new OnSelectChange() {
		public void OnSelectChangeListen(int selected) {
			switch (selected) {
			case 1:
				if (TextUtils.isEmpty(ClassRoomActivity.this.getSession())) {
					Intent intent = new Intent(ClassRoomActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					ClassRoomActivity.this.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(ClassRoomActivity.this,
							PublishActivity.class);
					intent.putExtra("title", "发布新评论");
					intent.putExtra("id", class_id);
					intent.putExtra("comment_type", 1);
					intent.putExtra("visit_type", 1);
					ClassRoomActivity.this.startActivityForResult(intent, 7);
				}

				break;
			case 2:
				ClassRoomActivity.this.gotoShare();
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is KEYCODE_BACK. While the media frame is in its custom view, Back only hides that
		// view and consumes the event. Otherwise the web view is released, the refresh result is
		// set and the activity finishes before the event reaches super.
		if (4 == keyCode)
			if (this.mediaFrame.inCustomView()) {
				this.mediaFrame.hideCustomView();
				return true;
			}
			else{
				this.mediaFrame.setWebViewNull();
				Intent resultData = new Intent();
				resultData.putExtra("refresh", true);
				setResult(4096, resultData);
				finish();
			}
		
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		super.onPause();
		// Forwards the lifecycle so the media frame's web view pauses with the activity.
		this.mediaFrame.pauseWebView();
	}

	protected void onResume() {
		super.onResume();
		this.mediaFrame.onResumeWebView();
		if (this.midview != null)
			this.midview
					.setLayoutParams(new LinearLayout.LayoutParams(
							(int) (606.0F * Utils.xscale),
							(int) (210.0F * Utils.yscale)));
	}

	private int praise_number = 0;
	/**
	 * The map carries is_test, exercise_num, note_num, comment_num, praise_num, is_praise,
	 * share_url and title. Each Integer cast unboxes, so a missing numeric key throws
	 * NullPointerException and the fields after it stay unset.
	 */
	private BaseFrame.OnRequestFinishListen flisten = new BaseFrame.OnRequestFinishListen() {
		public void OnRequestFinish(int code, String data,
				HashMap<String, Object> other) {
			if (other == null)
				return;
			if (other != null) {
				int is_test = ((Integer) other.get("is_test")).intValue();
				int count = ((Integer) other.get("exercise_num")).intValue();
				ClassRoomActivity.this.reflashTestTitle(is_test, count);
			}

			note_number.setText(other.get("note_num") + "");
			comment_number.setText(other.get("comment_num") + "");
			
			if (optSelect != null) {
				praise_number = ((Integer) other.get("praise_num")).intValue();
				optSelect.setPariseCount(praise_number);
				optSelect.setPariseText(praise_number + "");
			}
			optSelect.setIs_praise(((Integer) other.get("is_praise"))
					.intValue());
			
			share_url = (String) other.get("share_url");
			class_title = (String) other.get("title");
		}
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch uses only resultCode, whatever the request. 69633 and 4096 are passed up and
		// finish this screen, returning before the request-7 check; 16 reloads the media frame's
		// data and post-test state; 35 fetches the exercises again.
		switch (resultCode) {
		case 69633:
			Log.e("SPFXXX", "DISPLAY_GROUND--》69633");
			setResult(DISPLAY_GROUND);
			finish();
			return;
		case 4096:
			Intent resultData = new Intent();
			resultData.putExtra("refresh", true);
			setResult(DISPLAY_CLASSROOM, resultData);
			finish();
			return;
		case 16:
			this.mediaFrame.initData();
			this.mediaFrame.afterTest();

			break;
		case 20:
			this.mediaFrame.setWebViewEnable(true);
			break;
		case 21:
			this.mediaFrame.setWebViewEnable(true);
			this.mediaFrame.showTestUI();
			break;
		case 50:
			this.mediaFrame.havaFinish();
			break;
		case 35:
			getExercise(class_id);
			break;
		}
		// -1 is RESULT_OK: a published comment reloads the comment head, which reaches
		// ls.OnCommentFinishHead.
		if ((requestCode == 7) && (resultCode == -1)) {
			this.commentFrame.getCommentListHead(0);
		}
	}

	/**
	 * Sends nothing when there is no session, so list stays null and goToTest sends the user to
	 * login. Only a non-null success body is parsed; network, failure and code errors are ignored.
	 */
	private void getExercise(int courseID) {
		RequestParams params = httpInteractive.getRequestParams();
		String session = getSession();
		if (!TextUtils.isEmpty(session)) {
			params.put("__session", session);
			params.put("id", courseID);
			httpInteractive
					.setOnHttpResultListener(new OnHttpResultListener() {
						@Override
						public void onSuccess(int statusCode, int code,
								String data) {
							if (data != null)
								courseDataAdapter(data);
						}

						@Override
						public void onNetWorkError(int statusCode, int code,
								String data) {

						}

						@Override
						public void onFailure(int statusCode, int code) {

						}

						@Override
						public void onCodeError(int statusCode, int code) {

						}

					});
			httpInteractive.post("/v5/teacher/exercise", params);
		}
	}

	/**
	 * Only code 0 replaces list. The TypeToken is needed because List<QuestionBean> loses its
	 * element type at runtime. A malformed body or missing key throws and is logged through
	 * CrashHandler.
	 */
	private void courseDataAdapter(String data) {
		if (data != null) {
			try {
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = object.getInt("code");
				switch (returnCode) {
				case 0:// 结果正确，获取作业
					String info = object.getString("data");
					Type type = new TypeToken<List<QuestionBean>>() {
					}.getType();
					list = gson.fromJson(info, type);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				CrashHandler.trackLog(e);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Called by MediaFrame through OnTestingTrigger, so its test trigger and the mid view share
	 * one path.
	 */
	@Override
	public void startTest() {
		goToTest();
	}
	
	/**
	 * With no questions, a missing session leads to login and an existing one shows a toast.
	 * Otherwise the list and class id go to the testing screen with request 1, whose result codes
	 * (16, 20, 21, 50 and others) are handled in onActivityResult.
	 */
	private void goToTest(){
		if (list == null || list.size() == 0) {
			if (TextUtils.isEmpty(getSession())) {
				Intent intent = new Intent(ClassRoomActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 1);
			} else {
				Toast.makeText(ClassRoomActivity.this, "目前没有测试题目", 300)
						.show();
			}
		} else {
			Intent startTestIntent = new Intent(ClassRoomActivity.this,
					ClassroomTestingActivity.class);
			// 用Intent传递数据
			startTestIntent.putExtra("test_list", (Serializable) list);
			startTestIntent.putExtra("id", class_id);
			startActivityForResult(startTestIntent, 1);
		}
	}
}
