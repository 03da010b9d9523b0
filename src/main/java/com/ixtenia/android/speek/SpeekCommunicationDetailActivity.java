/*
 * Shows one community post with its comments in a pull-to-refresh list, and lets the user reply
 * with optional photo, delete their own post or comments, or report someone else's post. onCreate
 * runs initVariable, initView, initListener and initData in that order: extras and the adapter
 * must exist before initView seeds a placeholder row, and views must exist before listeners
 * attach. Each server call sets a fresh listener on the shared HttpInteractive just before
 * posting, and its callbacks stop the refresh spinner and update the list. The fields currPage,
 * refeshFlag and deleteFlag carry state between those callbacks, and photos chosen via
 * onActivityResult are held for the next reply.
 */
package com.ixtenia.android.speek;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonOthersActivity;
import com.ixtenia.android.person.PersonReportActivity;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.speek.adapter.PostsReportAdapter;
import com.ixtenia.android.speek.bean.CommunityInfo;
import com.ixtenia.android.speek.bean.CommunityList;
import com.ixtenia.android.speak.bean.ImagesInfo;
import com.ixtenia.android.speak.bean.PostReplyInfo;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 说一说 -> 回复
 */
public class SpeekCommunicationDetailActivity extends Activity implements
		OnClickListener {

	private TextView title_desc;
	private ImageView title_back;
	private ImageView ivTakePhone;
	private Button btnDetailOK;
	private ListView mListView;
	private EditText etInputReport;
	private RelativeLayout tlBottomArea;
	private PullToRefreshListView lvSpeekReport;
	private CircleImageView ciCommunicationAuthIcon;
	private TextView tvDetailAuth, tvDetailTime, tvDetailTitle, tvDetailContent,
			tvDetailDelete, tvDetailReport;
	private DisplayImageOptions options;
	private LinearLayout llDetailPic;
	private RelativeLayout layoutHeader;
	// 存放当前选中发送图片的位置
	private File report_image;
	/**
	 * Rotated image waiting to be sent; while non-null, the next reply uploads savePicPath as
	 * upfile1. A successful reply clears it and onDestroy recycles it.
	 */
	private Bitmap report_Bitmap;
	// 保存图片的文件路劲;bitmap对象;拍照或相册类型：1/2
	private String savePicPath;
	private int choosePicType;
	/**
	 * Taken from the launching intent's extras and sent as community_id in every request;
	 * Bundle.getInt yields 0 when the extra is absent.
	 */
	private int communityId;
	private String communityName;

	/**
	 * List currently handed to the adapter; when there are no comments it holds a single
	 * PostReplyInfo marked empty so the list shows a placeholder row.
	 */
	List<PostReplyInfo> replyInfos;
	private PostsReportAdapter adapter;
	private HttpInteractive httpInstance;
	private Gson gson;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Starts at 1 and becomes 2 after a successful reply; showCommunicaionDetail fills the header
	 * only while it is 1, so reloads after a reply leave the header as it was.
	 */
	private int refeshFlag = -1;
	/**
	 * Page the next comment request asks for. Page 1 replaces the list and showReplyPosts
	 * increments it after each shown page: the first load at 1 replaces and sets 2, then a pull-up
	 * sends page=2, appends, and sets 3.
	 */
	private int currPage = 1;
	/**
	 * Set to 2 by a successful comment delete so that a reload returning no comments puts the
	 * placeholder row back; reset to 1 once that happens.
	 */
	private int deleteFlag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * requestWindowFeature must run before initView calls setContentView, because the platform
	 * rejects window features requested after content is added.
	 */
	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon).build();

		Bundle bundle = this.getIntent().getExtras();
		communityId = bundle.getInt("communityId");
		communityName = bundle.getString("communityName");
		adapter = new PostsReportAdapter(this, options);
		refeshFlag = 1;
	}

	/**
	 * The header is added before setAdapter, which older ListView versions require. The post's
	 * detail views are looked up on the activity after the header is attached inside the content
	 * view.
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		setContentView(R.layout.speek_communication_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText(communityName);
		title_back.setImageResource(R.drawable.left_return_btn);

		ivTakePhone = (ImageView) findViewById(R.id.ivTakePhone);
		btnDetailOK = (Button) findViewById(R.id.btnDetailOK);
		etInputReport = (EditText) findViewById(R.id.etInputReport);
		tlBottomArea = (RelativeLayout) findViewById(R.id.tlBottomArea);
		lvSpeekReport = (PullToRefreshListView) findViewById(R.id.lvSpeekReport);
		// BOTH lets a pull-down reload from page 1 and a pull-up fetch the next page; the refresh
		// listener tells the two apart.
		lvSpeekReport.setMode(Mode.BOTH);

		// 设置PullRefreshListView上拉加载时的加载提示
		lvSpeekReport.getLoadingLayoutProxy(false, true).setLoadingDrawable(
				getResources().getDrawable(R.drawable.indicator_arrow));

		// 把头文件添加到ListView中
		layoutHeader = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.speek_communication_detail_title, null);
		mListView = lvSpeekReport.getRefreshableView();
		mListView.addHeaderView(layoutHeader);

		// When the adapter reports no rows, a one-item placeholder list is set, so replyInfos is
		// non-null before any response arrives.
		if (adapter.getCount() == 0) {
			replyInfos = new ArrayList<PostReplyInfo>();
			PostReplyInfo emptyInfo = new PostReplyInfo();
			emptyInfo.setEmpty(true);
			replyInfos.add(emptyInfo);
			adapter.setData(replyInfos);
		}
		mListView.setAdapter(adapter);

		ciCommunicationAuthIcon = (CircleImageView) findViewById(R.id.ciCommunicationAuthIcon);
		tvDetailAuth = (TextView) findViewById(R.id.tvDetailAuth);
		tvDetailTime = (TextView) findViewById(R.id.tvDetailTime);
		tvDetailTitle = (TextView) findViewById(R.id.tvDetailTitle);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvDetailDelete = (TextView) findViewById(R.id.tvDetailDelete);
		tvDetailReport = (TextView) findViewById(R.id.tvDetailReport);
		llDetailPic = (LinearLayout) findViewById(R.id.llDetailPic);
	}

	/**
	 * 初始化监听器
	 */
	private void initListener() {
		ivTakePhone.setOnClickListener(this);
		btnDetailOK.setOnClickListener(this);
		title_back.setOnClickListener(this);
		tvDetailDelete.setOnClickListener(this);
		tvDetailReport.setOnClickListener(this);

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int index, long id) {
				// Positions 0 and 1 are not replies; returning false leaves the long press unhandled.
				if (index < 2)
					return false;

				// Only dialog code 1 triggers the delete; the list position is passed on and
				// converted to an adapter index in deleteComment.
				CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(
						SpeekCommunicationDetailActivity.this);
				customDeleteDialog
						.setTitleText(
								getResources().getString(R.string.speek_notice),
								getResources().getString(
										R.string.speek_deletedialog_show));
				customDeleteDialog
						.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int code, View view) {
								switch (code) {
								case 1:
									deleteComment(index);
									break;
								}
							}
						});
				customDeleteDialog.show();
				return true;
			}
		});

		lvSpeekReport
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// isHeaderShown is true for a pull-down from the top, which restarts at
						// page 1 and reloads the post with its first comments; a pull-up instead
						// requests currPage from the paged endpoint.
						if (lvSpeekReport.isHeaderShown()) {
							currPage = 1;
							getcCmmunityCommentList();
						} else {
							getCommentList();
						}
					}
				});
	}

	/**
	 * 删除评论接口
	 */
	private void deleteComment(int position) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getSession());
		// Adapter index is the list position minus the two leading rows: a long press at position
		// 2 deletes adapter item 0.
		int commentId = ((PostReplyInfo) adapter.getItem(position - 2)).getComment_id();
		params.put("comment_id", commentId);

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int httpStatusCode, int errorNo, String data) {
				// The spinner is stopped on every outcome, since a delete can finish while a
				// refresh is showing.
				lvSpeekReport.onRefreshComplete();
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					JSONObject jsonObj;
					try {
						int code;
						// The body is read for its code field only; a body that fails to parse is
						// dropped in the empty catch with no message.
						jsonObj = (JSONObject) token.nextValue();
						code = jsonObj.getInt("code");
						switch (code) {
						case 0:
							// deleteFlag 2 plus a page-1 reload lets the refreshed list fall back
							// to the placeholder if the last comment was removed.
							deleteFlag = 2;
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"删除帖子评论成功", Toast.LENGTH_SHORT).show();
							currPage = 1;
							initData();
							break;
						case 1:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"帖子评论ID参数为空或非法", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"删除的非自己发的贴子评论", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"删除帖子评论失败", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onNetWorkError(int httpStatusCode, int errorNo,
					String strMsg) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onFailure(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onCodeError(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}
		});
		httpInstance.post("/community/deletecomment", params);
	}

	private void initData() {
		getcCmmunityCommentList();
	}

	/**
	 * 获取评论列表
	 */
	private void getcCmmunityCommentList() {
		// Sends no page parameter; the response is parsed as CommunityInfo, which carries both the
		// post and its first batch of comments.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session",
				UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getSession());
		params.put("community_id", communityId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int httpStatusCode, int errorNo, String data) {
				lvSpeekReport.onRefreshComplete();
				if (data != null) {
					CommunityInfo communityInfo = gson.fromJson(data,
							CommunityInfo.class);
					if (communityInfo != null) {
						// The header tap listener is installed whenever the response carries post
						// info, even if its code is non-zero.
						RelativeLayout rlDetailTop = (RelativeLayout) layoutHeader
								.findViewById(R.id.rlDetailTop);
						CommunityInfo.CommunityDetailInfo info = communityInfo
								.getCommunity_info();
						if (info != null) {
							final String uid = communityInfo
									.getCommunity_info().getUid();
							rlDetailTop
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// With no user logged in the uid is "", so the
											// comparison fails and the author's profile opens.
											// Tapping your own post header does nothing.
											String cString = UserInfoUtils.get(
													SpeekCommunicationDetailActivity.this).getUid();
											if (uid == null
													|| !uid.equals(cString)) {
												Intent intent = new Intent(
														SpeekCommunicationDetailActivity.this,
														PersonOthersActivity.class);
												intent.putExtra("UID", uid);
												startActivity(intent);
											}
										}
									});
						}
					}

					// Only code 0 updates the header and the list; other codes leave the screen
					// unchanged.
					if (communityInfo != null && communityInfo.getCode() == 0) {
						showCommunicaionDetail(communityInfo);
						List<PostReplyInfo> postReplyInfos = communityInfo
								.getList();
						if (postReplyInfos == null
								|| postReplyInfos.size() < 1) {
							// An empty comment list changes the screen only right after a delete;
							// otherwise the current rows stay, so a plain reload with no comments
							// keeps the earlier placeholder.
							if (deleteFlag == 2) {
								if (null != replyInfos) {
									replyInfos = null;
									// A new list object is built rather than cleared, so the
									// adapter receives a fresh list holding just the placeholder.
									replyInfos = new ArrayList<PostReplyInfo>();
								}
								PostReplyInfo emptyInfo = new PostReplyInfo();
								emptyInfo.setEmpty(true);
								replyInfos.add(emptyInfo);
								adapter.setData(replyInfos);
								adapter.notifyDataSetChanged();
								deleteFlag = 1;
							}
						} else
							showReplyPosts(postReplyInfos);
					}
				}
			}

			@Override
			public void onNetWorkError(int httpStatusCode, int errorNo,
					String strMsg) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onFailure(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onCodeError(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}
		});
		httpInstance.post("/community/communitycommentlist", params);
	}

	/**
	 * Fetches one further page of comments with the current page number; results are appended by
	 * showReplyPosts because currPage is above 1 by then.
	 */
	private void getCommentList() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session",
				UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getSession());
		params.put("community_id", communityId);
		params.put("page", currPage);

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int httpStatusCode, int errorNo, String data) {
				lvSpeekReport.onRefreshComplete();
				if (data != null) {
					CommunityList communityList = gson.fromJson(data,
							CommunityList.class);
					// A null or empty page counts as the end of the comments and only shows a
					// toast; currPage is not advanced, so the next pull-up asks for the same page
					// again.
					if (communityList != null && communityList.getList() != null
							&& communityList.getList().size() > 0) {
						showReplyPosts(communityList.getList());
					} else {
						Toast.makeText(
								SpeekCommunicationDetailActivity.this,
								"没有更多数据", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onNetWorkError(int httpStatusCode, int errorNo,
					String strMsg) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onFailure(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}

			@Override
			public void onCodeError(int httpStatusCode, int errorNo) {
				lvSpeekReport.onRefreshComplete();
			}
		});
		httpInstance.post("/community/commentlist", params);
	}

	/**
	 * 帖子详细信息
	 */
	private void showCommunicaionDetail(CommunityInfo communityInfo) {
		// Gated by refeshFlag, so the header is filled for the initial load and for pull-down or
		// delete reloads, but not after a reply.
		if (refeshFlag == 1) {
			// 设置头像
			String imgUrl = communityInfo.getCommunity_info().getAvatar();
			// A null URL becomes "", which makes the image loader show the showImageForEmptyUri
			// drawable set in initVariable.
			imageLoader.displayImage(imgUrl == null ? "" : imgUrl.trim(),
					ciCommunicationAuthIcon, options);
			tvDetailAuth.setText(communityInfo.getCommunity_info()
					.getNickname());
			tvDetailTime.setText("分享于"
					+ communityInfo.getCommunity_info().getCreate_time());
			tvDetailTitle.setText(communityInfo.getCommunity_info().getTitle());
			tvDetailContent.setText(communityInfo.getCommunity_info()
					.getContent());

			// Delete versus report is chosen by comparing the logged-in user's nickname with the
			// post author's; if either is null, neither control is made visible.
			String userName = UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getNickname();
			String name = communityInfo.getCommunity_info().getNickname();
			if (null != userName && null != name) {
				if (userName.equals(name)) {
					tvDetailDelete.setVisibility(View.VISIBLE);
				} else {
					tvDetailReport.setVisibility(View.VISIBLE);
				}
			}

			List<ImagesInfo> imagesInfos = communityInfo.getCommunity_info()
					.getImages();
			// Old thumbnails are removed first so a reload does not append a second copy of every
			// image.
			llDetailPic.removeAllViews();
			for (int i = 0; i < imagesInfos.size(); i++) {
				ImageView imageView = new ImageView(getBaseContext());
				String urlString = imagesInfos.get(i).getOrigin_url();
				imageLoader.displayImage(urlString == null ? "" : urlString
						.trim(), imageView, options);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
				llDetailPic.addView(imageView);
			}
		}
	}

	/**
	 * 评论列表
	 */
	@SuppressLint("InflateParams")
	private void showReplyPosts(List<PostReplyInfo> pInfos) {
		// On page 1 the response replaces the list, which also discards the placeholder row; later
		// pages are appended to the adapter's existing data.
		if (currPage == 1) {
			if (replyInfos.size() == 1 && replyInfos.get(0).isEmpty()) {
				replyInfos.clear();
			}
			replyInfos = null;
			replyInfos = new ArrayList<PostReplyInfo>();
			replyInfos.addAll(pInfos);
			adapter.setData(replyInfos);
		} else {
			adapter.addData((ArrayList<PostReplyInfo>) pInfos);
		}
		// Incremented after every shown page so the next pull-up requests the following page.
		currPage++;
		adapter.notifyDataSetChanged();
		// Scrolls back to the top after every load, including appended pages.
		mListView.setSelection(0);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.ivTakePhone:// 拍照上传图片
			// The keyboard is hidden first so the photo picker is not covered by it.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// The camera file has a fixed name, so each new capture overwrites the previous one.
			report_image = new File(Utils.image_path + "report_image.jpg");
			PopupWindows selectImgPop = new PopupWindows(this, tlBottomArea, -1);
			selectImgPop.setStorageFile(report_image);
			break;
		case R.id.btnDetailOK:// 回复
			final String content = etInputReport.getText().toString().trim();
			// Input is trimmed first, so a reply of only spaces is rejected with a toast as well.
			if (content.equals("")) {
				Toast.makeText(this, "回复内容不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The send button stays disabled until the reply request finishes, which keeps a second tap
			// from posting the same reply twice.
			v.setEnabled(false);

			// 上传照片
			HashMap<String, String> imageMap = new HashMap<String, String>();
			// A photo is attached only if onActivityResult produced a bitmap; both sources send
			// savePicPath under the key upfile1.
			if (report_Bitmap != null) {
				if (choosePicType == 1) {
					imageMap.put("upfile1", savePicPath);
				} else {
					imageMap.put("upfile1", savePicPath);
				}
			}

			// 定义一个URl
			String url = "https://api.app.example/community/addcommunitycomment";
			// Values are strings because goUpfiles takes a string map, hence communityId
			// concatenated with "".
			Map<String, String> param = new HashMap<String, String>();
			String session = UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getSession();
			param.put("__session", session);
			param.put("community_id", communityId + "");
			param.put("content", content);

			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int httpStatusCode, int errorNo,
						String data) {

					// Any success callback is treated as posted; the response body is not
					// inspected.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(SpeekCommunicationDetailActivity.this,
							"回复成功！", Toast.LENGTH_SHORT).show();
					v.setEnabled(true);
					etInputReport.setText("");
					ivTakePhone.setImageBitmap(BitmapFactory.decodeResource(
							getResources(), R.drawable.camera_dafault));
					// Clears the saved picture files and the pending photo fields so the next
					// reply goes out without an image.
					FileUtils.deleteDir(FileUtils.SDPATH);
					report_Bitmap = null;
					savePicPath = null;
					// Set before the reload so the header is not rebuilt; currPage 1 makes the
					// reload replace the comment list.
					refeshFlag = 2;
					currPage = 1;
					initData();
				}

				@Override
				public void onNetWorkError(int httpStatusCode, int errorNo,
						String strMsg) {
					// Network and code errors re-enable the button silently; only onFailure shows
					// a retry toast.
					v.setEnabled(true);
				}

				@Override
				public void onFailure(int httpStatusCode, int errorNo) {
					v.setEnabled(true);
					Toast.makeText(SpeekCommunicationDetailActivity.this,
							"呃...发送失败，请重试！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCodeError(int httpStatusCode, int errorNo) {
					v.setEnabled(true);
				}
			});
			httpInstance.goUpfiles(imageMap, param, url);

			break;
		case R.id.tvDetailReport:
			// PersonReportActivity receives the endpoint, parameter name and value, so it can post
			// the report for this community without knowing about this screen.
			Intent intent = new Intent(this, PersonReportActivity.class);
			intent.putExtra("interName", "/community/reportcommunity");
			intent.putExtra("paramValue", communityId);
			intent.putExtra("paramName", "community_id");
			intent.putExtra("keyType", "type");
			startActivity(intent);
			break;
		case R.id.tvDetailDelete:
			CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(this);
			customDeleteDialog.setTitleText(getResources().getString(
					R.string.speek_notice), getResources().getString(
					R.string.speek_deletedialog_show));
			customDeleteDialog
					.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

						@Override
						public void OnDailogListen(int code, View view) {
							switch (code) {
							case 1:
								// Only dialog code 1 confirms; any other code leaves the post in
								// place.
								deletCommunity();
								break;
							}
						}
					});
			customDeleteDialog.show();

			break;
		}
	}

	/**
	 * 删除帖子接口
	 */
	private void deletCommunity() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(SpeekCommunicationDetailActivity.this).getSession());
		params.put("community_id", communityId);

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int httpStatusCode, int errorNo, String data) {
				// These callbacks never touch the spinner, since this delete is started from the
				// header button rather than from a refresh.
				if (data != null) {
					JSONTokener token = new JSONTokener(data);
					JSONObject jsonObj;
					try {
						jsonObj = (JSONObject) token.nextValue();
						int code = jsonObj.getInt("code");
						switch (code) {
						case 0:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"删除成功", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(
									SpeekCommunicationDetailActivity.this,
									SpeekCommunicationActivity.class);
							// The result code and intent go back to whichever activity started
							// this one for a result before this screen closes.
							setResult(20, intent);
							finish();
							break;
						case 1:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"帖子ID参数为空或非法", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(
									SpeekCommunicationDetailActivity.this,
									"删除失败，非自己发的贴子！", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onNetWorkError(int httpStatusCode, int errorNo,
					String strMsg) {
			}

			@Override
			public void onFailure(int httpStatusCode, int errorNo) {
			}

			@Override
			public void onCodeError(int httpStatusCode, int errorNo) {
			}
		});
		httpInstance.post("/community/deletecommunity", params);
	}

	/**
	 * 异步中接受Intent传回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so cancelled picks change nothing; request code 0 is the
		// camera and 1 the album, matching the comments below.
		if (resultCode == -1) {
			if (requestCode == 0) {
				// 拍照返回显示图片
				if (report_image != null) {
					choosePicType = 1;
					String fileName = String.valueOf(System
							.currentTimeMillis());// 当前时间作为图片的名字
					// The EXIF angle is read from the original file before decoding, so the stored
					// bitmap can be turned upright.
					int degree = readPictureDegree(report_image
							.getAbsolutePath());
					Bitmap bm = BitmpUtil.getimage2(
							report_image.getAbsolutePath(), report_image);
					report_Bitmap = rotaingImageView(degree, bm);
					// A null decode leaves savePicPath and the button image unchanged;
					// rotaingImageView also returns null in that case.
					if (bm != null) {
						// 将图片保存在本地，并返回保存的图片路劲
						savePicPath = FileUtils.saveBitmap2(report_Bitmap,
								fileName);
						ivTakePhone.setImageBitmap(report_Bitmap);
						// The bitmap is added to PhotoActivity's static list so onDestroy can
						// recycle it.
						PhotoActivity.bitmap.add(report_Bitmap);
					}
				} else {
					report_Bitmap = null;
				}
			}

			// 将相册中的图片显示在UI上
			if (requestCode == 1) {
				String fileName = String.valueOf(System.currentTimeMillis());
				choosePicType = 2;
				Uri urii = data.getData();
				String urlPath = null;
				// A file URI already carries the path; a content URI is resolved to a file path
				// through the MediaStore DATA column; any other scheme leaves urlPath null.
				String scheme = urii.getScheme();
				if (scheme.equalsIgnoreCase("file")) {
					urlPath = urii.getPath();
				} else if (scheme.equalsIgnoreCase("content")) {
					Cursor cursor = this.getContentResolver().query(urii, null,
							null, null, null);
					cursor.moveToFirst();
					urlPath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					cursor.close();
				}
				int degree = readPictureDegree(urlPath);
				Bitmap bm = BitmpUtil.getimage2(urlPath, report_image);
				report_Bitmap = rotaingImageView(degree, bm);
				if (report_Bitmap != null) {
					// 将图片保存在本地，并返回保存的图片路劲
					savePicPath = FileUtils.saveBitmap2(report_Bitmap, fileName);
					ivTakePhone.setImageBitmap(report_Bitmap);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			}
		}
	}

	// 读取照片旋转角度
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation to a clockwise angle; normal, flipped or missing orientations
		// give 0, and an unreadable file also gives 0 after logging.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	// 旋转图片
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// postRotate with filtering produces a new bitmap: angle 90 turns a 4000x3000 bitmap into
		// 3000x4000.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	@Override
	protected void onDestroy() {

		// Removes the camera file and frees the pending bitmap, then recycles every bitmap
		// gathered in PhotoActivity's static list and empties it so none are drawn after
		// recycling.
		if (report_image != null && report_image.exists()) {
			report_image.delete();
		}
		if (report_Bitmap != null) {
			report_Bitmap.recycle();
		}
		for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();// 清除对图片的引用
		super.onDestroy();
	}
}
