/*
 * Shows one community post, with its author row, text, images and counters, above a paged list of
 * replies. From this screen the user can praise, share, report or delete the post, send a reply
 * with an optional picture, and delete replies. onCreate reads the post id from the intent extras
 * and builds the views and the list header. initData then fires the detail request and the first
 * comment page: the detail callback fills the header through showCommunicaionDetail, and the list
 * callback appends to replyInfosList, which backs the adapter. Pull-down resets paging and reloads
 * both requests, pull-up fetches the next page, and sending a reply clears the list and reloads
 * from page one. currPage, refeshFlag, isLogin, userName and the attached picture are shared by
 * the handlers, and postNum, isDelete and totalPraise go back to the caller with result code 20
 * when the screen closes.
 */
package com.ixtenia.android.speak;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.CustomPhotoPopDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.ShareDialog;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonOthersActivity;
import com.ixtenia.android.person.PersonReportActivity;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.adapter.PostsReportAdapter;
import com.ixtenia.android.speak.bean.CommunityDetailInfo;
import com.ixtenia.android.speak.bean.ImagesInfo;
import com.ixtenia.android.speak.bean.PostReplyInfo;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 说说圈的帖子详情
 * 
 */
public class SpeakCommunicationDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Parses the post detail object and the reply list out of the server's JSON strings.
	 */
	private Gson gson;
	/** 头部标题 */
	private TextView title_desc;
	/** 头部返回按钮 */
	private ImageView title_back;
	
	/**
	 * Share icon in the custom title bar; its click opens a ShareDialog.
	 */
	private ImageView title_img_oper;
	/**
	 * Praise toggle in the title bar; its background switches between the done and default praise
	 * drawables to mirror the favour state.
	 */
	private TextView title_ext;
	/** 头像 */
	private CircleImageView ciCommunicationAuthIcon;
	/** 作者 */
	private TextView tvDetailAuth;
	/** 作者头像右上角美麓图标 */
	private ImageView ivBeautifulMama;
	/** 发布时间 */
	private TextView tvDetailTime;
	/** 活动名称 */
	private TextView tvDetailTitle;
	/** 活动详细 */
	private TextView tvDetailContent;
	/** 删除活动文字 */
	private TextView tvDetailDelete;
	/** 举报活动文字 */
	private TextView tvDetailReport;
	/** 图片 */
	private LinearLayout llDetailPic;
	/** 发送 */
	private Button btnDetailOK;
	/** 留言内容 **/
	private EditText etInputReport;
	/** 上传的相片 */
	private ImageView ivTakePhone;
	/**
	 * Picture attached to the next reply, decoded and rotated in onActivityResult. A non-null
	 * value enables the long-press removal on ivTakePhone and makes the send step add the saved
	 * file as upfile1.
	 */
	private Bitmap report_Bitmap;
	/** 底部文本编辑输入 */
	private RelativeLayout tlBottomArea;
	/**
	 * Nickname of the logged-in user, null without a session. showCommunicaionDetail compares it
	 * with the author's nickname to choose delete or report, and the adapter is given it as well.
	 */
	String userName;
	/**
	 * Handle used for the detail, praise, reply upload and delete requests; each of these installs
	 * its own result listener just before posting.
	 */
	private HttpInteractive httpInstance;
	/**
	 * Handle used only for the paged comment list requests.
	 */
	private HttpInteractive commentListHttpInstance;
	/** 删除FLAG */
	private int deleteFlag = 1;
	/** 回复FLAG */
	private int addFlag = 2;
	private final int TOAST_TIME = 1;
	/**
	 * Starts from whether a session exists and is set true when a child activity returns result
	 * code 35. Praise, reply, report, post deletion and opening the author's profile all check it.
	 */
	private boolean isLogin;
	/** 图片显示配置 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 拍照图片文件 */
	private File report_image;
	/** 选择相片的类型得到上传地址 **/
	private int choosePicType;
	/** 上传服务器图片地址 */
	private String savePicPath;
	/** PullToRefreshListView 父类 */
	private PullToRefreshListView lvSpeekReport;
	/** PullToRefreshListView 拓展类 */
	private ListView mListView;
	/** PullToRefresh adapter */
	private PostsReportAdapter adapter;
	/** 父类头部内容区域 */
	private RelativeLayout layoutHeader;
	/** 详情顶部报名、赞、回复区域 */
	private RelativeLayout rlDetailTop;
	/** 详情顶部正文报名、赞、回复 */
	private TextView tvJoinCount, tvPraiseCount, tvReviewCount;
	/** 标题和正文描述 */
	private RelativeLayout rlSpeekCommunication;
	/** 加载文本 */
	private RelativeLayout rlDetailLoader;
	/**  加载文本*/
	private TextView loaderText;
	/** 刷新FLAG */
	private int refeshFlag = -1;
	/** 当前页码 */
	private int currPage = 1;
	/**
	 * Dismissed by every callback of the detail, comment list and praise requests.
	 */
	private CustomeredProgressDialog pdialog;
	/** 报名ID **/
	private int communityId, totalPraise;;
	/**
	 * Backing list for the adapter. Pages of replies are appended to it, and it is cleared before
	 * any reload from page one. When it would be empty after the first page or after a delete, one
	 * PostReplyInfo marked empty is put in so the list shows a single empty row.
	 */
	List<PostReplyInfo> replyInfosList = new ArrayList<PostReplyInfo>();
	/**
	 * Post title passed in the extras and shown in the title bar before the detail arrives.
	 */
	private String communityName;
	/** 存放当前登录客户名称 **/
	UserInfoUtils uUtils;
	/** 删除帖子标识 */
	private boolean isDelete = false;
	/** 是否取消了赞 */
	private boolean cancelPraise = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initVariable reads the session from uUtils and requests the custom title
		// feature, which must happen before setContentView in initView. initListener needs the
		// views, and the progress dialog exists before initData so the first callbacks can dismiss
		// it.
		uUtils = UserInfoUtils.get(this);
		initVariable();
		initView();
		initListener();
		// 新建一个CustomeredProgressDialog.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		initData();
	}

	/** 初使化部分变量 ***/
	int intent_type=0;
	/**
	 * Reads intent_type, communityId and communityName from the extras, so the launching intent
	 * must carry extras; communityId keys every request made here. Sets refeshFlag to 1 so the
	 * first detail response fills the header.
	 */
	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 自定义标题栏
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		commentListHttpInstance = HttpInteractive.getInstance(this);
		// Avatar and post images show the default icon while loading, for an empty url and on
		// failure, and are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true)
				.build();
		Bundle bundle = getIntent().getExtras();
		intent_type = bundle.getInt("intent_type");
		communityId = bundle.getInt("communityId");
		communityName = bundle.getString("communityName");
		if (uUtils.getSession() != null) {
			userName = uUtils.getNickname();
		}
		adapter = new PostsReportAdapter(this, userName);
		refeshFlag = 1;
		isLogin = uUtils.getSession() == null ? false : true;
	}

	@SuppressLint("InflateParams")
	private void initView() {
		setContentView(R.layout.speek_communication_detail);
		// 自定义标题栏（要放setContentView下方，不然报错）
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		/** 头部标题显示 */
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_img_oper = (ImageView) findViewById(R.id.title_img_oper);
		title_ext = (TextView) findViewById(R.id.title_ext);
		title_img_oper.setVisibility(View.VISIBLE);
		title_ext.setVisibility(View.VISIBLE);
		title_img_oper.setImageResource(R.drawable.read_share);
		title_ext.setBackgroundResource(R.drawable.do_praise_dafault);
		// Gives the praise button wrap-content size with a 25dp right margin, converted to pixels
		// for the screen density.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 param.rightMargin = Utils.dip2px(this, 25);
		 title_ext.setLayoutParams(param); 
		/** 头部标题显示 */
		title_desc.setText(communityName);
		title_back.setImageResource(R.drawable.title_back_red);
		ivTakePhone = (ImageView) findViewById(R.id.ivTakePhone);
		btnDetailOK = (Button) findViewById(R.id.btnDetailOK);
		etInputReport = (EditText) findViewById(R.id.etInputReport);
		tlBottomArea = (RelativeLayout) findViewById(R.id.tlBottomArea);
		lvSpeekReport = (PullToRefreshListView) findViewById(R.id.lvSpeekReport);
		// BOTH enables pulling from the top to reload and from the bottom to load the next page;
		// the refresh listener in initListener tells them apart.
		lvSpeekReport.setMode(Mode.BOTH);
		lvSpeekReport.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));
		// 加载父类 Listview 头部内容
		layoutHeader = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.speek_communication_detail_title, null);
		rlDetailTop = (RelativeLayout) layoutHeader
				.findViewById(R.id.rlDetailTop);
		rlSpeekCommunication = (RelativeLayout) layoutHeader
				.findViewById(R.id.rlSpeekCommunication);
		rlDetailLoader = (RelativeLayout) layoutHeader
				.findViewById(R.id.rlDetailLoader);
		loaderText = (TextView) layoutHeader
				.findViewById(R.id.loaderText);
		// 详细activity获取数据返回之前默认隐藏
		rlDetailTop.setVisibility(View.GONE);
		rlSpeekCommunication.setVisibility(View.GONE);
		/** 详细活动进入后默认显示加载,获取数据返回之后显示数据**/
		rlDetailLoader.setVisibility(View.VISIBLE);
		loaderText.setText(getResources().getString(R.string.data_loader));
		tvJoinCount = (TextView) layoutHeader.findViewById(R.id.tvJoinCount);
		tvPraiseCount = (TextView) layoutHeader
				.findViewById(R.id.tvPraiseCount);
		tvReviewCount = (TextView) layoutHeader
				.findViewById(R.id.tvReviewCount);
		// Header and adapter go on the inner ListView that holds the rows, so its item positions
		// count the rows ahead of the replies as well.
		mListView = lvSpeekReport.getRefreshableView();
		// 增加父视图内容
		mListView.addHeaderView(layoutHeader);
		// 无评论时显示一条空数据
		if (adapter.getCount() == 0) {
			// The placeholder lives in its own list, not in replyInfosList, so the first real page
			// starts from an empty backing list.
			List<PostReplyInfo> replyInfos = new ArrayList<PostReplyInfo>();
			PostReplyInfo emptyInfo = new PostReplyInfo();
			emptyInfo.setEmpty(true);
			replyInfos.add(emptyInfo);
			adapter.setData(replyInfos);
		}
		// The header is added before setAdapter, which older ListView versions require.
		mListView.setAdapter(adapter);
		// 父视图头部内容
		ciCommunicationAuthIcon = (CircleImageView) layoutHeader.findViewById(R.id.ciCommunicationAuthIcon);
		tvDetailAuth = (TextView) layoutHeader.findViewById(R.id.tvDetailAuth);
		ivBeautifulMama = (ImageView) layoutHeader.findViewById(R.id.ivBeautifulMama);
		tvDetailTime = (TextView) layoutHeader.findViewById(R.id.tvDetailTime);
		tvDetailTitle = (TextView) layoutHeader.findViewById(R.id.tvDetailTitle);
		// Long-pressing the title or the body offers to copy its text.
		addCopyListener(tvDetailTitle);
		tvDetailContent = (TextView) layoutHeader.findViewById(R.id.tvDetailContent);
		addCopyListener(tvDetailContent);
		tvDetailDelete = (TextView) layoutHeader.findViewById(R.id.tvDetailDelete);
		tvDetailReport = (TextView) layoutHeader.findViewById(R.id.tvDetailReport);
		// 存放图片
		llDetailPic = (LinearLayout) layoutHeader.findViewById(R.id.llDetailPic);
	}

	private void initListener() {
		// Acts only once a picture is attached. Confirming (code 0) restores the camera icon,
		// deletes FileUtils.SDPATH and clears report_Bitmap and savePicPath, so the next reply is
		// sent without an image. Without a picture, false leaves the long press unconsumed.
		ivTakePhone.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (report_Bitmap != null) {
					CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(
							SpeakCommunicationDetailActivity.this);
					customDeleteDialog.setTitleText(getResources().getString(
							R.string.speek_notice), getResources().getString(
							R.string.delete_pic));
					customDeleteDialog
							.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

								@Override
								public void OnDailogListen(int code, View view) {
									switch (code) {
									case 0: // 确定
										ivTakePhone
												.setImageBitmap(BitmapFactory
														.decodeResource(
																getResources(),
																R.drawable.camera_dafault));
										FileUtils
												.deleteDir(FileUtils.SDPATH);
										report_Bitmap = null;
										savePicPath = null;
										break;
									case 1:
										break;

									}
								}
							});
					customDeleteDialog.show();
					return true;
				}
				return false;
			}
		});

		// All these views share this activity's onClick, which switches on the view id.
		ivTakePhone.setOnClickListener(this);
		title_img_oper.setOnClickListener(this);
		title_ext.setOnClickListener(this);
		btnDetailOK.setOnClickListener(this);
		title_back.setOnClickListener(this);
		tvDetailDelete.setOnClickListener(this);
		tvDetailReport.setOnClickListener(this);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Positions 0 and 1 are the two rows ahead of the replies and are never
						// offered for deletion. A reply at list position 4 is adapter item 2, and
						// deleteComment subtracts 2 to reach it.
						if (position == 0 || position == 1) {
							return false;
						}
						final int index = position;

						CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(
								SpeakCommunicationDetailActivity.this);
						customDeleteDialog.setTitleText(getResources()
								.getString(R.string.speek_notice),
								getResources().getString(
										R.string.speek_deletedialog_show));
						customDeleteDialog
								.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {
									@Override
									public void OnDailogListen(int code,
											View view) {
										switch (code) {
										case 0: // 确定
											deleteComment(index);
											break;
										case 1:
											break;
										}
									}
								});
						customDeleteDialog.show();
						return true;
					}
				});

		// When the top header is shown, the page resets to 1, the list is emptied and both the
		// post and its replies are fetched again. A pull from the bottom asks for currPage, which
		// already points past the last page loaded.
		lvSpeekReport.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (lvSpeekReport.isHeaderShown()) {
					currPage = 1;
					replyInfosList.clear();
					initData();
				} else {
					getCommentlist();
				}
			}
		});
	}

	/** 删除评论 */
	private void deleteComment(int position) {
		// position is the ListView position, so position - 2 is both the adapter item and the
		// index in replyInfosList. With position 3, comment 1 is sent to the server and the same
		// index is removed when the server answers.
		RequestParams params = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		params.put("__session", session);
		int commentId = ((PostReplyInfo) adapter.getItem(position - 2))
				.getComment_id();
		params.put("comment_id", commentId);
		final int index = position;
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Every callback ends the pull-to-refresh animation in case a refresh was running.
				lvSpeekReport.onRefreshComplete();
				if (data != null) {
					try {
						int returnCode = 0;
						JSONTokener token = new JSONTokener(data);
						JSONObject respObject = (JSONObject) token.nextValue();
						returnCode = respObject.getInt("code");
						switch (returnCode) {
						// Code 0 removes the reply locally without a reload and lowers postNum for
						// the result sent on close; an emptied list gets the placeholder row back.
						// Codes 1 to 3 only show a toast, and other codes do nothing.
						case 0:
							// 删除成功
							deleteFlag = 2;
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_info_success),
									Toast.LENGTH_SHORT).show();
							postNum -= 1;
							replyInfosList.remove(index - 2);
							if (replyInfosList.size() == 0) {
								PostReplyInfo emptyInfo = new PostReplyInfo();
								emptyInfo.setEmpty(true);
								replyInfosList.add(emptyInfo);
							}
							adapter.setData(replyInfosList);
							adapter.notifyDataSetChanged();
							break;
						case 1:
							// 此内容不存在
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_info_lllegal),
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_info_jurisdiction),
									Toast.LENGTH_SHORT).show();
							// 您没有此内容的执行权限
							break;
						case 3:
							// 删除失败
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_info_failure),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				lvSpeekReport.onRefreshComplete();
			}
		});
		httpInstance.post("/community/deletecomment", params);
	}

	/** 获取说说圈的帖子数据 */
	private void initData() {
		// Both requests are fired back to back without waiting; each callback updates only its own
		// part of the screen.
		getDetail();
		getCommentlist();
	}

	/** 获取详情数据 */
	private void getDetail() {
		// Posts the session and communityId, tagged with the id as text. On code 0 the
		// community_info string is parsed into CommunityDetailInfo and rendered, and setSaveAble
		// is true only when parsing produced an object. Non-zero codes leave the screen unchanged.
		RequestParams params = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		params.put("__session", session);
		params.put("community_id", communityId);
		httpInstance.setTag(communityId + "");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				lvSpeekReport.onRefreshComplete();
				if (pdialog != null) {
					pdialog.dismiss();
				}
				if (data != null) {
					try {
						int returnCode = 0;
						JSONTokener token = new JSONTokener(data);
						JSONObject respObject = (JSONObject) token.nextValue();
						returnCode = respObject.getInt("code");
						if (returnCode == 0) {
							String info = respObject
									.getString("community_info");
							CommunityDetailInfo communityDetailInfo = gson
									.fromJson(info, CommunityDetailInfo.class);
							if (communityDetailInfo != null) {
								httpInstance.setSaveAble(true);
								showCommunicaionDetail(communityDetailInfo);
							} else {
								httpInstance.setSaveAble(false);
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
				// Code and transport failures hide the post area and show the loader row with the
				// data error text.
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
				rlDetailTop.setVisibility(View.GONE);
				rlSpeekCommunication.setVisibility(View.GONE);
				rlDetailLoader.setVisibility(View.VISIBLE);
				loaderText.setText(getResources().getString(R.string.data_error));
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
				rlDetailTop.setVisibility(View.GONE);
				rlSpeekCommunication.setVisibility(View.GONE);
				rlDetailLoader.setVisibility(View.VISIBLE);
				loaderText.setText(getResources().getString(R.string.data_error));
				// After switching to the error row, any body delivered with the network error is
				// still parsed. If it holds code 0 and a post, showCommunicaionDetail makes the
				// post visible again over the error row.
				if (data != null) {
					try {
						int returnCode = 0;
						JSONTokener token = new JSONTokener(data);
						JSONObject respObject = (JSONObject) token.nextValue();
						returnCode = respObject.getInt("code");
						if (returnCode == 0) {
							String info = respObject
									.getString("community_info");
							CommunityDetailInfo communityDetailInfo = gson
									.fromJson(info, CommunityDetailInfo.class);
							if (communityDetailInfo != null) {
								showCommunicaionDetail(communityDetailInfo);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
				rlDetailTop.setVisibility(View.GONE);
				rlSpeekCommunication.setVisibility(View.GONE);
				rlDetailLoader.setVisibility(View.VISIBLE);
				loaderText.setText(getResources().getString(R.string.data_error));
			}
		});
		httpInstance.post("/v2/community/detail", params);
	}

	/** 获取评论列表 */
	private void getCommentlist() {
		// Asks for page currPage of replies, with the id as the tag.
		RequestParams params = commentListHttpInstance.getRequestParams();
		String session = uUtils.getSession();
		params.put("__session", session);
		params.put("community_id", communityId);
		params.put("page", currPage);
		commentListHttpInstance.setTag(communityId + "");
		commentListHttpInstance
				.setOnHttpResultListener(new OnHttpResultListener() {

					@Override
					public void onSuccess(int statusCode, int code, String data) {
						lvSpeekReport.onRefreshComplete();
						if (pdialog != null) {
							pdialog.dismiss();
						}
						if (data != null) {
							try {
								int returnCode = 0;
								JSONTokener token = new JSONTokener(data);
								JSONObject respObject = (JSONObject) token
										.nextValue();
								returnCode = respObject.getInt("code");
								if (returnCode == 0) {
									// setSaveAble follows the return code: true for code 0, false
									// otherwise.
									commentListHttpInstance.setSaveAble(true);
									String info = respObject.getString("list");
									List<PostReplyInfo> replyInfo = gson
											.fromJson(
													info,
													new TypeToken<List<PostReplyInfo>>() {
													}.getType());
									// Nothing on page 1 with an empty list shows the placeholder
									// row. Any replies are appended and advance currPage. An empty
									// later page shows the no_data toast and keeps currPage. For
									// example, page 1 with 10 replies moves currPage to 2; if page
									// 2 then comes back empty, the toast shows and the next
									// pull-up asks for page 2 again.
									if ((replyInfo == null || replyInfo.size() < 1)
											&& currPage == 1
											&& replyInfosList.size() == 0) {
										PostReplyInfo emptyInfo = new PostReplyInfo();
										emptyInfo.setEmpty(true);
										replyInfosList.add(emptyInfo);
										adapter.setData(replyInfosList);
										adapter.notifyDataSetChanged();
									} else if (replyInfo != null
											&& replyInfo.size() > 0) {
										replyInfosList.addAll(replyInfo);
										adapter.setData(replyInfosList);
										adapter.notifyDataSetChanged();
										currPage++;
									} else {
										Toast.makeText(
												SpeakCommunicationDetailActivity.this,
												getResources().getString(
														R.string.no_data),
												Toast.LENGTH_LONG).show();
									}
								} else {
									commentListHttpInstance.setSaveAble(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								CrashHandler.trackLog(e);
							}

						}
					}

					@Override
					public void onCodeError(int statusCode, int code) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						lvSpeekReport.onRefreshComplete();
					}

					@Override
					public void onNetWorkError(int statusCode, int code,
							String data) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						lvSpeekReport.onRefreshComplete();
						// A body delivered with a network error is applied the same three ways as
						// on success, without changing setSaveAble.
						if (data != null) {
							try {
								int returnCode = 0;
								JSONTokener token = new JSONTokener(data);
								JSONObject respObject = (JSONObject) token
										.nextValue();
								returnCode = respObject.getInt("code");
								if (returnCode == 0) {
									String info = respObject.getString("list");
									List<PostReplyInfo> replyInfo = gson
											.fromJson(
													info,
													new TypeToken<List<PostReplyInfo>>() {
													}.getType());
									if ((replyInfo == null || replyInfo.size() < 1)
											&& currPage == 1
											&& replyInfosList.size() == 0) {
										PostReplyInfo emptyInfo = new PostReplyInfo();
										emptyInfo.setEmpty(true);
										replyInfosList.add(emptyInfo);
										adapter.setData(replyInfosList);
										adapter.notifyDataSetChanged();
									} else if (replyInfo != null
											&& replyInfo.size() > 0) {
										replyInfosList.addAll(replyInfo);
										adapter.setData(replyInfosList);
										adapter.notifyDataSetChanged();
										currPage++;
									} else {
										Toast.makeText(
												SpeakCommunicationDetailActivity.this,
												getResources().getString(
														R.string.no_data),
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								CrashHandler.trackLog(e);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, int code) {
						if (pdialog != null) {
							pdialog.dismiss();
						}
						lvSpeekReport.onRefreshComplete();
					}
				});
		commentListHttpInstance.post("/community/commentlist", params);
	}

	private void showCommunicaionDetail(
			CommunityDetailInfo communityDetailInfo) {
		// Renders only while refeshFlag is 1. It starts at 1 and becomes 2 after a reply is sent,
		// so later detail responses leave the header as it is.
		if (refeshFlag == 1) {
			// 详细activity获取数据返回之后显示
			rlDetailTop.setVisibility(View.VISIBLE);
			rlSpeekCommunication.setVisibility(View.VISIBLE);
			rlDetailLoader.setVisibility(View.GONE);
			// 是否为大美美麓
			if("1".equals(communityDetailInfo.getBeautiful())){
				ivBeautifulMama.setVisibility(View.VISIBLE);
			}else{
				ivBeautifulMama.setVisibility(View.GONE);
			}
			layoutHeader.setVisibility(View.VISIBLE);
			// is_favored 1 means the current user has already praised this post.
			if (communityDetailInfo.getIs_favored() == 1) {
				title_ext.setBackgroundResource(R.drawable.do_praise_done);
			} else {
				title_ext.setBackgroundResource(R.drawable.do_praise_dafault);
			}
			String imgUrl = communityDetailInfo.getAvatar();
			// A null avatar url is passed as an empty string, which the loader options answer with
			// the default icon; trim removes surrounding whitespace.
			imageLoader.displayImage(imgUrl == null ? "" : imgUrl.trim(),
					ciCommunicationAuthIcon, options);
			tvDetailAuth.setText(communityDetailInfo.getNickname());
			tvDetailTime.setText(getResources().getString(
					R.string.person_record_share)
					+ communityDetailInfo.getCreate_time());
			tvJoinCount.setText(communityDetailInfo.getBrowse_num() + "");
			tvPraiseCount.setText(communityDetailInfo.getFavor_num() + "");
			// Seeds the count that doPraise later replaces and that is returned to the caller on
			// close.
			totalPraise = communityDetailInfo.getFavor_num();
			tvReviewCount.setText(communityDetailInfo.getComment_num() + "");
			// The share dialog reads these three fields; shareId leaving -1 is what allows
			// sharing.
			shareTitle = communityDetailInfo.getTitle();
			shareDes = communityDetailInfo.getContent();
			shareId = communityDetailInfo.getCommunity_id();
			tvDetailTitle.setText(shareTitle);
			tvDetailContent.setText(shareDes);
			String name = communityDetailInfo.getNickname();
			RelativeLayout rlDetailTop = (RelativeLayout) layoutHeader
					.findViewById(R.id.rlDetailTop);
			final String uid = communityDetailInfo.getUid();
			// Logged in: opens the author's profile unless the author uid equals the current uid,
			// and a null author uid also opens it. Logged out: opens login with request 101, whose
			// result fetches the detail again.
			rlDetailTop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isLogin) {
						String cString = "-1";
						if (uUtils.getSession() != null) {
							cString = uUtils.getUid();
						}
						if (uid == null || !uid.equals(cString)) {
							Intent intent = new Intent(
									SpeakCommunicationDetailActivity.this,
									PersonOthersActivity.class);
							intent.putExtra("UID", uid);
							SpeakCommunicationDetailActivity.this
									.startActivity(intent);
						}
					} else {
						Intent intent = new Intent(
								SpeakCommunicationDetailActivity.this,
								LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivityForResult(intent, 101);
					}
				}
			});
			// 当前用户名跟登录用户名称进行比较 true 删除,false 举报
			if (userName != null && name != null) {
				if (userName.equals(name)) {
					tvDetailDelete.setVisibility(View.VISIBLE);
				} else {
					tvDetailReport.setVisibility(View.VISIBLE);
				}
			}
			// 详情界面多图片展示
			List<ImagesInfo> imagesInfos = communityDetailInfo.getImages();
			// Clearing first keeps a repeated render from stacking duplicate images.
			llDetailPic.removeAllViews();
			// Every image's click listener shares ImageUrls, so the viewer gets the full list plus
			// the tapped index; with three images, tapping the second sends currPosition 1. Each
			// image is 300dp wide with a 10dp top margin.
			final String[] ImageUrls = new String[imagesInfos.size()];
			for (int i = 0; i < imagesInfos.size(); i++) {
				ImageView imageView = new ImageView(getBaseContext());
				imageView.setScaleType(ScaleType.CENTER);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(this, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
				params.topMargin = Utils.dip2px(this, 10);
				imageView.setLayoutParams(params);
				String urlString = imagesInfos.get(i).getOrigin_url();
				imageLoader.displayImage((urlString == null ? "" : urlString
						.trim()), imageView, options);
				final int position = i;
				ImageUrls[i] = urlString;
				imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(
								SpeakCommunicationDetailActivity.this,
								PersonShowImageActivity.class);
						intent.putExtra("enterType", 2);
						intent.putExtra("ImageUrls", ImageUrls);
						intent.putExtra("currPosition", position);
						startActivity(intent);
					}
				});
				llDetailPic.addView(imageView);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void doPraise() {
		// The same request both adds and removes praise; the server's answer decides which
		// happened.
		RequestParams params = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		params.put("__session", session);
		params.put("id", communityId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				lvSpeekReport.onRefreshComplete();
				if (pdialog != null) {
					pdialog.dismiss();
				}
				if (data != null) {
					try {
						int returnCode = 0;
						JSONTokener token = new JSONTokener(data);
						JSONObject respObject = (JSONObject) token.nextValue();
						returnCode = respObject.getInt("code");
						Resources resources = SpeakCommunicationDetailActivity.this
								.getResources();
						switch (returnCode) {
						case 0:
							// Code 0 carries total and type. Type 1 means the praise was removed:
							// default icon, cancel toast and cancelPraise set. Any other type
							// means it was added. In both cases the counter shows the server's
							// total rather than a locally adjusted number.
							totalPraise = respObject.getInt("total");
							int type = respObject.getInt("type");
							if (type == 1) {
								title_ext
										.setBackgroundResource(R.drawable.do_praise_dafault);
								tvPraiseCount.setText(String
										.valueOf(SpeakCommunicationDetailActivity.this.totalPraise));
								Toast.makeText(
										SpeakCommunicationDetailActivity.this,
										resources
												.getString(R.string.community_cancle_success),
										Toast.LENGTH_LONG).show();
								cancelPraise = true;
							} else {
								title_ext
										.setBackgroundResource(R.drawable.do_praise_done);
								tvPraiseCount.setText(String
										.valueOf(SpeakCommunicationDetailActivity.this.totalPraise));
								Toast.makeText(
										SpeakCommunicationDetailActivity.this,
										resources
												.getString(R.string.community_parise_success),
										Toast.LENGTH_LONG).show();
							}
							break;
						// Codes 1 to 3 only show a toast; the icon and counter stay unchanged.
						case 1: // 内容ID有误，无法查找此内容
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									resources
											.getString(R.string.community_id_lllegal),
									Toast.LENGTH_LONG).show();
							break;
						case 2: // 内容类型有误
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									resources
											.getString(R.string.community_lllegal),
									Toast.LENGTH_LONG).show();
							break;
						case 3: // 操作出现异常，请重新操作
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									resources
											.getString(R.string.community_system_error),
									Toast.LENGTH_LONG).show();
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvSpeekReport.onRefreshComplete();
			}
		});
		httpInstance.post("/v2/community/favor", params);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Launches with req_type 7 go through backControl, which sets RESULT_OK and finishes.
			if (getIntent().getIntExtra("req_type", 0) == 7) {
				backControl();
			}
			// intent_type 1 closes without setting a result.
			if(intent_type ==1){
				finish();
				break;
			}
			// Otherwise result code 20 reports postNum, isDelete and totalPraise so the calling
			// list can update the post's row. Two replies sent and one deleted here give postNum
			// 1.
			Intent intent = new Intent();
			intent.putExtra("postNum", this.postNum);
			intent.putExtra("isDelete", this.isDelete);
			intent.putExtra("totalPraise", this.totalPraise);
			setResult(20, intent);
			finish();
			break;
		case R.id.title_ext: // 点赞
			// Logged-out users are sent to login with request 101, which re-fetches the detail
			// when it returns.
			if (isLogin) {
				doPraise();
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent1, 101);
			}
			break;
		case R.id.title_img_oper: // 分享
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.setOnSelectListener(new ShareDialog.OnSelectListener() {
				@Override
				public void OnSelectChange(View v, int flag) {
					// Before a detail has been rendered shareId is -1, and picking a target does
					// nothing. If either text is blank both are blanked. The id plus a fixed
					// suffix is hashed with httpInstance.md5 to form the unid value, and flag 0 or
					// 1 passes the chosen target to gotoWxShare.
					if (shareId != -1) {
						if (TextUtils.isEmpty(shareDes)
								|| TextUtils.isEmpty(shareTitle)) {
							shareTitle = "";
							shareDes = "";
						}
						String id = shareId + "YOUR_SHARE_SALT";
						String md5Id = httpInstance.md5(id);
						String url = HttpInteractive.serverUrl("http://api.forum-host.example/v1/community/share?unid=" + md5Id);
						if (flag == 0) {
							gotoWxShare(url, 0);
						}
						if (flag == 1) {
							gotoWxShare(url, 1);
						}
					}
				}
			});
			shareDialog.show();
			break;
		case R.id.ivTakePhone: // 上传图片
			// Hides the keyboard before the picker opens. report_image is the fixed camera output
			// file; it is set here, so onActivityResult has it even for gallery picks, where it is
			// passed to getimage2.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			report_image = new File(Utils.image_path + "report_image.jpg");
			CustomPhotoPopDialog customPhotoPopDialog = new CustomPhotoPopDialog(
					SpeakCommunicationDetailActivity.this);
			customPhotoPopDialog
					.setOnDailogListener(new CustomPhotoPopDialog.OnDailogListener() {
						@Override
						public void OnDailogListen(int code, View view) {
							switch (code) {
							case 0: // 拍照上传
								report_image = new File(Utils.image_path
										+ "report_image.jpg");
								// Camera capture writes into report_image through EXTRA_OUTPUT
								// under request 0. The gallery pick below uses request 1, and
								// onActivityResult handles both only on RESULT_OK.
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								if (report_image != null) {
									Uri uri = Uri.fromFile(report_image);
									intent.putExtra(MediaStore.EXTRA_OUTPUT,
											uri);
								}
								startActivityForResult(intent, 0);
								break;
							case 1: // 从相册上传
								Intent intent2 = new Intent(Intent.ACTION_PICK,
										null);
								intent2.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent2, 1);
								break;
							}
						}
					});
			customPhotoPopDialog.show();
			break;
		case R.id.btnDetailOK: // 发送
			if (isLogin) {
				// Whitespace-only input counts as empty; a duration of 0 equals LENGTH_SHORT.
				String content = etInputReport.getText().toString().trim();
				if (content.equals("")) { // 如果为空
					Toast.makeText(this,
							getResources().getString(R.string.reply_isnull), 0)
							.show();
					return;
				}
				// The button stays disabled until a callback re-enables it, so repeated taps don't
				// send duplicate replies.
				v.setEnabled(false);
				// Without a picture imageMap stays empty, so goUpfiles sends only the form fields;
				// with one, the saved file path goes under upfile1.
				HashMap<String, String> imageMap = new HashMap<String, String>();
				if (report_Bitmap != null) {
					if (choosePicType == 1) {
						imageMap.put("upfile1", savePicPath);
					} else {
						imageMap.put("upfile1", savePicPath);
					}
				}
				String url = HttpInteractive.serverUrl("https://api.forum-host.example/community/addcommunitycomment");
				Map<String, String> param = new HashMap<String, String>();
				String session = uUtils.getSession();
				param.put("__session", session);
				param.put("community_id", communityId + "");
				param.put("content", content);
				httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						// On success the server's data.msg is shown when non-empty and postNum
						// rises by one. Input and picture are reset, refeshFlag becomes 2 so the
						// reload skips the header, and the list restarts from page 1.
						try {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
							JsonObject returnObj = HttpJsonParser.getJsonObject(data);
							returnObj = returnObj.get("data").getAsJsonObject();
							JsonElement msgElement = returnObj.get("msg");
							if (msgElement != null) {
								String msg = msgElement.getAsString();
								if (!TextUtils.isEmpty(msg)) {
									Toast.makeText(SpeakCommunicationDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
								}
							}
							SpeakCommunicationDetailActivity.this.postNum += 1;
							v.setEnabled(true);
							etInputReport.setText("");
							ivTakePhone.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.camera_dafault));
							FileUtils.deleteDir(FileUtils.SDPATH);
							report_Bitmap = null;
							savePicPath = null;
							refeshFlag = 2;
							currPage = 1;
							addFlag = 1;
							replyInfosList.clear();
							initData();

						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}

					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
						Toast.makeText(
								SpeakCommunicationDetailActivity.this,
								getResources().getString(
										R.string.reply_failure),
								Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, int code) {
						Toast.makeText(
								SpeakCommunicationDetailActivity.this,
								getResources().getString(
										R.string.reply_failure),
								Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}

					@Override
					public void onCodeError(int statusCode, int code) {
						Toast.makeText(
								SpeakCommunicationDetailActivity.this,
								getResources().getString(
										R.string.reply_failure),
								Toast.LENGTH_SHORT).show();
						v.setEnabled(true);
					}
				});
				httpInstance.goUpfiles(imageMap, param, url);
			} else {
				// Logged-out users go to login with request 100, which onActivityResult only
				// handles through result code 35.
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent1, 100);
			}
			break;
		case R.id.tvDetailReport: // 举报
			// PersonReportActivity is told the endpoint, the parameter name and value, and the key
			// for the report type, so it can post the report itself.
			if (isLogin) {
				Intent intent1 = new Intent(this, PersonReportActivity.class);
				intent1.putExtra("interName", "/community/reportcommunity");
				intent1.putExtra("paramValue", communityId);
				intent1.putExtra("paramName", "community_id");
				intent1.putExtra("keyType", "type");
				startActivity(intent1);
			} else {
				Intent intent2 = new Intent(this, LoginActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent2, 100);
			}
			break;
		case R.id.tvDetailDelete: // 删除我发表的帖子
			// Deleting one's own post needs confirmation; code 0 calls deletCommunity.
			if (isLogin) {
				CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(
						SpeakCommunicationDetailActivity.this);
				customDeleteDialog.setTitleText(getResources().getString(
						R.string.speek_notice), getResources().getString(
						R.string.speek_deletedialog_show));
				customDeleteDialog
						.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int code, View view) {
								switch (code) {
								case 0: // 确定
									deletCommunity();
									break;
								case 1:
									break;

								}
							}
						});
				customDeleteDialog.show();
			} else {
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent1, 100);
			}
			break;
		}
	}

	/**
	 * 长按内容复制
	 *
	 * @param tv
	 */
	private void addCopyListener(final TextView tv) {
		// The one-item dialog copies the view's text at the moment of the tap. Returning false
		// leaves the long press unconsumed.
		tv.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				Dialog alertDialog = new AlertDialog.Builder(
						SpeakCommunicationDetailActivity.this).setItems(
						new String[] { getString(R.string.copy) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// 得到剪贴板管理器
								android.content.ClipboardManager clip = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
								clip.setText(tv.getText().toString());
								Toast.makeText(
										SpeakCommunicationDetailActivity.this,
										getString(R.string.copy_success),
										Toast.LENGTH_SHORT).show();
							}
						}).create();
				alertDialog.setCancelable(true);
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with req_type 7 first runs backControl; any back then returns result 20 with the
		// same extras as the title back button and finishes. false is returned for every key, so
		// all keys also get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getIntent().getIntExtra("req_type", 0) == 7) {
			backControl();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("postNum", this.postNum);
			intent.putExtra("isDelete", this.isDelete);
			intent.putExtra("totalPraise", this.totalPraise);
			setResult(20, intent);
			finish();
		}
		return false;
	}

	/**
	 * Filled by showCommunicaionDetail; shareId -1 means no post has been rendered yet.
	 */
	String shareDes;
	String shareTitle;
	int shareId = -1;

	/**
	 * A null url is ignored. The IWXAPI client is created and registered with the app id. If the
	 * app is missing or unsupported, a notice dialog appears; otherwise WXEntryActivity receives
	 * the url, the target flag, the description and the title under WX_WEB, WX_FLAG, articelDes
	 * and articelTitle.
	 */
	public void gotoWxShare(String url, int flag) {
		if (url == null) {
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		if (!Utils.isWXAppInstalledAndSupported(this, api)) {
			CustomDialog disCustomDialog = new CustomDialog(this);
			disCustomDialog.setTitle(getResources().getString(
					R.string.home_nowx_notice));
			disCustomDialog.show();
		} else {
			Intent wxInent = new Intent(this, WXEntryActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("WX_WEB", url);
			bundle.putInt("WX_FLAG", flag);
			bundle.putString("articelDes", shareDes);
			bundle.putString("articelTitle", shareTitle);
			wxInent.putExtras(bundle);
			startActivity(wxInent);
		}
	}

	/** 删除帖子 */
	private void deletCommunity() {
		// Code 0 shows the server's msg, or the default text when msg is empty, then marks
		// isDelete and finishes. The result is RESULT_OK for req_type 7 launches, and code 20 with
		// isDelete and totalPraise otherwise. The intent naming SpeakCommunicationActivity is only
		// the result payload and is never started. Codes 1 and 2 show a toast, and the failure
		// callbacks are empty, so failures show nothing.
		RequestParams params = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		params.put("__session", session);
		params.put("community_id", communityId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					try {
						int returnCode = 0;
						JSONTokener token = new JSONTokener(data);
						JSONObject respObject = (JSONObject) token.nextValue();
						returnCode = respObject.getInt("code");
						switch (returnCode) {
						case 0:
							// 删除成功
							String msg = respObject.getString("msg");
							if (!TextUtils.isEmpty(msg)) {
								Toast.makeText(
										SpeakCommunicationDetailActivity.this,
										msg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										SpeakCommunicationDetailActivity.this,
										getResources().getString(
												R.string.delete_success),
										Toast.LENGTH_SHORT).show();
							}
							Intent intent = new Intent(
									SpeakCommunicationDetailActivity.this,
									SpeakCommunicationActivity.class);
							SpeakCommunicationDetailActivity.this.isDelete = true;
							if (getIntent().getIntExtra("req_type", 0) == 7) {
								setResult(-1);
							} else {
								intent.putExtra("isDelete",
										SpeakCommunicationDetailActivity.this.isDelete);
								intent.putExtra("totalPraise",
										SpeakCommunicationDetailActivity.this.totalPraise);
								setResult(20, intent);
							}
							finish();
							break;
						case 1:
							// 此内容不存在
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_lllegal),
									Toast.LENGTH_SHORT).show();
							break;
						case 2:
							// 您没有此内容的执行权限
							Toast.makeText(
									SpeakCommunicationDetailActivity.this,
									getResources().getString(
											R.string.delete_failure),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} catch (JSONException e) {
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
		httpInstance.post("/community/deletecommunity", params);
	}

	private void backControl() {
		// -1 is RESULT_OK; the req_type 7 back paths use it.
		setResult(-1);
		finish();
	}

	/**
	 * Net change in replies on this screen: +1 per sent reply and -1 per deleted reply, returned
	 * to the caller with result 20.
	 */
	private int postNum = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 35 marks the user logged in, whatever the request code.
		if (resultCode == 35) {
			isLogin = true;
		}
		// Request 101 follows login from praise or the author row. userName is filled in if it was
		// missing and passed to the adapter, and the detail is fetched again.
		if (requestCode == 101) {
			if (userName == null) {
				if (uUtils.getSession() != null) {
					userName = uUtils.getNickname();
				}
				adapter.setUserName(userName);
			}
			getDetail();
		}
		// Request 102 re-reads the nickname whenever a session exists and always passes it to the
		// adapter.
		if (requestCode == 102) {
			if (uUtils.getSession() != null) {
				userName = uUtils.getNickname();
			}
			adapter.setUserName(userName);
		}
		// -1 is RESULT_OK; cancelled pickers change nothing. choosePicType records the source: 1
		// for camera, 2 for gallery.
		if (resultCode == -1) {
			if (requestCode == 0) { // 拍照上传
				if (report_image != null) {
					choosePicType = 1;
					String fileName = String.valueOf(System.currentTimeMillis());
					// Reads the EXIF rotation, decodes through getimage2, rotates the result
					// upright and saves a copy named by the current milliseconds; that saved path
					// is what the reply uploads. The bitmap is also added to PhotoActivity.bitmap
					// so onDestroy recycles it.
					int degree = BitmpUtil.readPictureDegree(report_image
							.getAbsolutePath());
					Bitmap bm = BitmpUtil.getimage2(
							report_image.getAbsolutePath(), report_image);
					report_Bitmap = BitmpUtil.rotaingImageView(degree, bm);
					if (bm != null) {
						savePicPath = FileUtils.saveBitmap2(report_Bitmap,
								fileName);
						ivTakePhone.setImageBitmap(report_Bitmap);
						PhotoActivity.bitmap.add(report_Bitmap);
					}

				} else {
					report_Bitmap = null;
				}
			}
			if (requestCode == 1) { // 从相册上传
				String fileName = String.valueOf(System.currentTimeMillis());
				choosePicType = 2;
				String urlPath = null;
				Uri urii = data.getData();
				String scheme = urii.getScheme();
				// file Uris give the path directly. content Uris are queried, and the DATA
				// column of the first row is taken as the path. Other schemes leave urlPath null.
				if (scheme.equalsIgnoreCase("file")) {
					urlPath = urii.getPath();
				} else if (scheme.equalsIgnoreCase("content")) {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(urii, null, null, null, null);
					try {
						int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						if (cursor.moveToFirst() && dataIndex >= 0) {
							urlPath = cursor.getString(dataIndex);
						}
					} finally {
						cursor.close();
					}
				}
				// The gallery path goes through the same decode, rotate and save steps as the
				// camera branch, guarded here by report_Bitmap being non-null.
				int degree = BitmpUtil.readPictureDegree(urlPath);
				Bitmap bm = BitmpUtil.getimage2(urlPath, report_image);
				report_Bitmap = BitmpUtil.rotaingImageView(degree, bm);
				if (report_Bitmap != null) {
					savePicPath = FileUtils.saveBitmap2(report_Bitmap, fileName);
					ivTakePhone.setImageBitmap(report_Bitmap);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Deletes the camera file, recycles the attached picture and every bitmap in the static
		// PhotoActivity.bitmap list, then clears that list so no recycled bitmap stays in it.
		if (report_image != null && report_image.exists()) {
			report_image.delete();
		}
		if (report_Bitmap != null) {
			report_Bitmap.recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			Bitmap bm = (Bitmap) PhotoActivity.bitmap.get(i);
			bm.recycle();
		}
		PhotoActivity.bitmap.clear();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the session start to the analytics agent; onPause reports the matching end.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
