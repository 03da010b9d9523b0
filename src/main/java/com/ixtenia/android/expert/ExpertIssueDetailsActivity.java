/*
 * Shows one expert consultation: a list header with its title, counts, text and up to nine
 * pictures, then a pull-to-refresh list of replies, and a form for posting a reply with an
 * optional picture. getAdvisoryDetails loads the consultation together with the first page of
 * replies, and getMoreComment appends later pages, with currentPage holding the next page to ask
 * for. Both loaders write into the shared mCommentInfos list, which holds one placeholder item
 * marked empty while there are no replies. Each request method installs its result listener on an
 * HttpInteractive field and then posts, so the listener is always set before the call goes out. A
 * chosen picture comes back through onActivityResult, which rotates, saves and previews it, and
 * doReplyAdvisory then uploads it.
 */
package com.ixtenia.android.expert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomDeleteDialog.OnDailogListener;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.expert.adapter.ExpertIssueDetailsAdapter;
import com.ixtenia.android.expert.bean.AdvisoryDetailInfo;
import com.ixtenia.android.expert.bean.AdvisoryDetailInfo.ImageInfo;
import com.ixtenia.android.expert.bean.CommentInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonReportActivity;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpertIssueDetailsActivity extends Activity implements OnClickListener {

	private ImageView title_back;
	private TextView title_desc;
	private View headView;
	private View headView2 = null;
	private TextView titleText;
	private TextView howBrowseText;
	private TextView howCommentText;
	private TextView contentText;
	private ImageView tackPhtotImg;
	private EditText experienceEdit;
	private PullToRefreshListView mListView;
	private ListView lv;
	private TextView delectText;
	private String content = null;
	private TextView reportText;
	private Button affirmButton;
	private HttpInteractive httpInstance;
	private LinearLayout expert_issuedetails_ll1;
	private DisplayImageOptions options;
	private Gson gson;
	private int mExpertId;
	private int mQid;
	/**
	 * Next reply page for getMoreComment. The details response already carries the first page, so
	 * this starts at 2 and is set back to 2 whenever the list is rebuilt from the details.
	 */
	private int currentPage = 2;
	private AdvisoryDetailInfo mAdvisoryDetailInfo = null;
	/**
	 * Replies handed to the adapter. With no replies it holds one CommentInfo with setEmpty(true)
	 * so the list shows an empty row, and each loader removes that placeholder before adding real
	 * replies.
	 */
	private List<CommentInfo> mCommentInfos = null;
	private ExpertIssueDetailsAdapter adapter;
	/**
	 * Used only for paging requests, with its own listener set in getMoreComment.
	 */
	private HttpInteractive getMoreHttpInstance;
	ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout llDetailPic;
	/**
	 * Set to 2 after a reply is deleted, so that the next details load rebuilds the empty
	 * placeholder when no replies remain; that load then sets it back to 1.
	 */
	private int deleteFlag = 1;

	private File report_image; // 保存照片器
	/**
	 * Rotated picture chosen for the next reply, or null. When it is non-null, a long press offers
	 * to remove it, and doReplyAdvisory attaches a file.
	 */
	private Bitmap report_Bitmap;

	/**
	 * 1 when the picture came from request 0 and 2 when it came from request 1 in
	 * onActivityResult.
	 */
	private int choosePicType;

	/**
	 * Path returned by FileUtils.saveBitmap2 for the chosen picture; it is sent as upfile1.
	 */
	private String savePicPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCommentInfos = new ArrayList<CommentInfo>();
		currentPage = 2;
		// initVariable calls requestWindowFeature, which Android requires before setContentView in
		// initView, so these calls must keep this order.
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化一些变量
	 */
	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		DisplayImageOptions.Builder imgBuilder = new DisplayImageOptions.Builder();
		options = imgBuilder
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon)
				.cacheOnDisk(true).build();
		// Both extras default to 0 when missing. getExtras() is used without a check, so the
		// starting intent must carry extras. mQid identifies the consultation in every request.
		mExpertId = getIntent().getExtras().getInt("experts_id", 0);
		mQid = getIntent().getExtras().getInt("qid", 0);

		adapter = new ExpertIssueDetailsAdapter(this, options);
		gson = new Gson();
		// Each of these two fields is obtained from getInstance with this activity. Every request
		// method sets its listener on the field just before posting.
		httpInstance = HttpInteractive.getInstance(this);
		getMoreHttpInstance = HttpInteractive.getInstance(this);
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	private void initView() {
		setContentView(R.layout.expert_issuedetails_activity);
		// Fills the title bar enabled by the feature requested in initVariable; the title views
		// below can only be found after this call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// headView becomes the list header with the consultation details, so its views are looked
		// up through headView. The reply form views come from the activity layout.
		headView = getLayoutInflater().inflate(
				R.layout.expert_issuedetails_lvhead, null);
		headView2 = getLayoutInflater().inflate(
				R.layout.expert_issue_postdel, null);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.left_return_btn);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_desc.setText(R.string.expert_intro_title);
		mListView = (PullToRefreshListView) findViewById(R.id.expert_issuedetails_listview);
		titleText = (TextView) headView.findViewById(R.id.expert_issue_title);
		howBrowseText = (TextView) headView
				.findViewById(R.id.expert_issue_howbrowse);
		howCommentText = (TextView) headView
				.findViewById(R.id.expert_issue_howcomment);
		contentText = (TextView) headView.findViewById(R.id.expert_issue_desc);
		delectText = (TextView) headView.findViewById(R.id.expert_issue_delete);
		reportText = (TextView) headView.findViewById(R.id.expert_issue_report);
		llDetailPic = (LinearLayout) headView.findViewById(R.id.llDetailPic);
		tackPhtotImg = (ImageView) findViewById(R.id.expert_issue_tackPhoto);
		experienceEdit = (EditText) findViewById(R.id.expert_issue_experience);
		affirmButton = (Button) findViewById(R.id.expert_issue_affirm);
		expert_issuedetails_ll1 = (LinearLayout) findViewById(R.id.expert_issuedetails_ll1);

	}

	/**
	 * 处理监听器
	 */
	private void initListener() {
		tackPhtotImg.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Acts only when a picture is attached. Returning false otherwise leaves the press
				// to the normal click, which opens the picture chooser.
				if (report_Bitmap != null) {
					CustomDeleteDialog mCustomDialog = new CustomDeleteDialog(
							ExpertIssueDetailsActivity.this);
					mCustomDialog.setTitleText(getResources().getString(
							R.string.speek_notice), "是否删除图片？");
					mCustomDialog
							.setOnDailogListener(new OnDailogListener() {
								@SuppressWarnings("deprecation")
								@Override
								public void OnDailogListen(int type, View view) {
									switch (type) {
									// Only type 0 removes the picture; any other type leaves it
									// attached.
									case 0:
										// 删除已选图片
										tackPhtotImg
												.setImageBitmap(BitmapFactory.decodeResource(
																getResources(),
																R.drawable.camera_dafault));
										// Resets the preview, deletes the FileUtils.SDPATH
										// directory and clears the bitmap and path, so the next
										// reply goes out without a file.
										FileUtils.deleteDir(FileUtils.SDPATH);
										report_Bitmap = null;
										savePicPath = null;
										break;
									default:
										break;
									}
								}
							});

					mCustomDialog.show();
					return true;
				} else {
					return false;
				}

			}
		});
		title_back.setOnClickListener(this);
		delectText.setOnClickListener(this);
		reportText.setOnClickListener(this);
		tackPhtotImg.setOnClickListener(this);
		affirmButton.setOnClickListener(this);
		// Flips the library's scrolling-while-refreshing setting from whatever value it holds at
		// this point.
		mListView.setScrollingWhileRefreshingEnabled(!mListView
				.isScrollingWhileRefreshingEnabled());
		// BOTH enables pulling down, which reloads everything, and pulling up, which loads the
		// next page.
		mListView.setMode(Mode.BOTH);
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull resets paging and the list and then reloads the details, which
				// refill the first page. A footer pull appends the next page.
				if (refreshView.isHeaderShown()) {
					currentPage = 2;
					mCommentInfos = new ArrayList<CommentInfo>();
					getAdvisoryDetails();
				}
				if (refreshView.isFooterShown()) {
					getMoreComment();
				}
			}
		});
		lv = mListView.getRefreshableView();
		// The adapter starts empty, so the placeholder row is installed before any response
		// arrives.
		if (adapter.getCount() == 0) {
			CommentInfo info = new CommentInfo();
			info.setEmpty(true);
			mCommentInfos.add(info);
			adapter.setData(mCommentInfos);
		}
		lv.setAdapter(adapter);
		lv.addHeaderView(headView);
		currentPage = 2;
		// Requests page 2 right away, alongside the details request made from initData. If that
		// page has replies, currentPage becomes 3.
		getMoreComment();

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				// Positions count the rows before the replies, so positions 0 and 1 are ignored.
				// deleteIssue subtracts 2, so a press at position 5 deletes adapter item 3.
				// Returning true consumes the press.
				if (position < 2) {
					return false;
				} else {
					final int index = position;
					CustomDeleteDialog mDialog = new CustomDeleteDialog(
							ExpertIssueDetailsActivity.this);
					mDialog.setTitleText(
							getResources().getString(R.string.speek_notice),
							getResources().getString(
									R.string.speek_deletedialog_show));
					mDialog.setOnDailogListener(new OnDailogListener() {
						@Override
						public void OnDailogListen(int type, View view) {
							switch (type) {
							case 0:
								deleteIssue(index);
								break;
							default:
								break;
							}
						}
					});
					mDialog.show();
				}
				return true;
			}
		});
	}

	/**
	 * 加载数据
	 */
	private void initData() {
		getAdvisoryDetails();
	}

	/**
	 * 删除回复
	 */
	private void deleteIssue(final int position) {

		// Sends the pressed reply's comment_id to /experts/del. The position is a list position,
		// and subtracting 2 turns it into the adapter index.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		String commentId = ((CommentInfo) adapter.getItem(position - 2))
				.getCommont_id();
		params.put("comment_id", commentId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int taskId, int code, String content) {
				if (content != null) {
					JSONTokener jsonParser = new JSONTokener(content);
					try {
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int resultCode = jsonObject.getInt("code");
						switch (resultCode) {
						// Code 0 sets deleteFlag to 2 and reloads the details, so removing the
						// last reply brings the placeholder back. Codes 1 to 4 show a message;
						// other codes and JSON parse errors are dropped silently.
						case 0:
							Toast.makeText(ExpertIssueDetailsActivity.this,
									"删除成功", Toast.LENGTH_SHORT).show();
							deleteFlag = 2;
							initData();
							break;
						case 1:
							Toast.makeText(ExpertIssueDetailsActivity.this,
									"咨询或回复的ID不能为空", Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(ExpertIssueDetailsActivity.this,
									"咨询或回复不存在", Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(ExpertIssueDetailsActivity.this,
									"该用户无权限操作", Toast.LENGTH_SHORT).show();
							break;
						case 4:
							Toast.makeText(ExpertIssueDetailsActivity.this,
									"删除失败", Toast.LENGTH_SHORT).show();
							break;
						default:
							break;
						}
					} catch (JSONException e) {

					}
				}
			}

			@Override
			public void onFailure(int taskId, int stateCode) {

			}

			@Override
			public void onNetWorkError(int taskId, int stateCode, String content) {

			}

			@Override
			public void onCodeError(int taskId, int code) {

			}
		});
		httpInstance.post("/experts/del", params);
	}

	/**
	 * 对返回结果进行处理
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick keeps the current picture.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Request 0 reads from report_image, the file given to PopupWindows in onClick. Its
			// EXIF angle is read first and applied to the decoded bitmap. With ROTATE_90, for
			// example, a W×H decode becomes H×W.
			if (requestCode == 0) {
				if (report_image != null) {
					choosePicType = 1;
					// The current time in milliseconds is passed to saveBitmap2 as the id, so each
					// save gets a different value.
					String id = String.valueOf(System.currentTimeMillis());
					int degree = readPictureDegree(report_image
							.getAbsolutePath());
					Bitmap bm = BitmpUtil.getimage2(
							report_image.getAbsolutePath(), report_image);
					report_Bitmap = bm != null ? rotaingImageView(degree, bm) : null;
					if (bm != null) {
						savePicPath = FileUtils.saveBitmap2(report_Bitmap, id);
						tackPhtotImg.setImageBitmap(report_Bitmap);
						// Also appended to the static PhotoActivity.bitmap list.
						PhotoActivity.bitmap.add(report_Bitmap);
					}
				} else {
					// With no report_image there is nothing to read, so the picture is cleared.
					report_Bitmap = null;
				}
			}

			if (requestCode == 1) {
				String pic_id = String.valueOf(System.currentTimeMillis());
				choosePicType = 2;
				Uri urii = data.getData();
				String fd = null;
				// A file Uri gives its path directly. A content Uri is queried for the MediaStore
				// DATA column of its first row. Any other scheme leaves fd null.
				if (urii.getScheme().equalsIgnoreCase("file")) {
					fd = urii.getPath();
				} else if (urii.getScheme().equalsIgnoreCase("content")) {
					Cursor cursor = getContentResolver().query(urii,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							fd = cursor.getString(cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						}
						cursor.close();
					}
				}
				// Without a local path the EXIF data can't be read, so the picture is not rotated.
				int degree = fd != null ? readPictureDegree(fd) : 0;
				Bitmap bm = BitmpUtil.getimage2(fd, report_image);
				report_Bitmap = bm != null ? rotaingImageView(degree, bm) : null;
				if (report_Bitmap != null) {
					savePicPath = FileUtils.saveBitmap2(report_Bitmap, pic_id);
					tackPhtotImg.setImageBitmap(report_Bitmap);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			}
		}
	}

	/**
	 * 获取更多评论
	 */
	private void getMoreComment() {
		// Posts page, qid and the session to /experts/loadmorecomment, tagged with qid as a
		// string.
		RequestParams params = getMoreHttpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("page", currentPage);
		params.put("qid", mQid);
		getMoreHttpInstance.setTag(mQid + "");
		getMoreHttpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onCodeError(int taskId, int code) {
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int taskId, int code, String content) {
				// Every callback ends the refresh animation so the pull indicator does not stay on
				// screen.
				mListView.onRefreshComplete();
				if (content != null) {
					JsonArray arry = HttpJsonParser.getJsonObject(content)
							.get("list").getAsJsonArray();
					List<CommentInfo> mInfos = gson
							.fromJson(
									arry,
									new TypeToken<List<CommentInfo>>() {
									}.getType());
					// An empty page sets saveAble false and leaves currentPage alone, so the next
					// pull-up asks for the same page again. A non-empty page drops the
					// placeholder, appends and advances the page.
					if (mInfos == null || mInfos.size() < 1) {
						getMoreHttpInstance.setSaveAble(false);
					} else {
						getMoreHttpInstance.setSaveAble(true);
						if (mCommentInfos.size() == 1
								&& mCommentInfos.get(0).isEmpty()) {
							mCommentInfos.clear();
						}
						mCommentInfos.addAll(mInfos);
						if (adapter != null) {
							adapter.setData(mCommentInfos);
							adapter.notifyDataSetChanged();
							// currentPage advances only after replies are appended, for example
							// from 2 to 3.
							currentPage++;
						}

					}
				}
			}

			@Override
			public void onFailure(int taskId, int stateCode) {
				mListView.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int taskId, int stateCode, String content) {
				// A body that arrives with a network error is handled like a success, except that
				// saveAble is left unchanged and an empty page does nothing.
				mListView.onRefreshComplete();
				if (content != null) {
					JsonArray arry = HttpJsonParser.getJsonObject(content)
							.get("list").getAsJsonArray();
					List<CommentInfo> mInfos = gson
							.fromJson(
									arry,
									new TypeToken<List<CommentInfo>>() {
									}.getType());
					if (mInfos == null || mInfos.size() < 1) {

					} else {
						if (mCommentInfos.size() == 1
								&& mCommentInfos.get(0).isEmpty()) {
							mCommentInfos.clear();
						}
						mCommentInfos.addAll(mInfos);
						if (adapter != null) {
							adapter.setData(mCommentInfos);
							adapter.notifyDataSetChanged();
							currentPage++;
						}
					}
				}
			}
		});
		getMoreHttpInstance.post("/experts/loadmorecomment",
				params);
	}

	/**
	 * 获取专家咨询详情
	 */
	private void getAdvisoryDetails() {
		// Posts qid and the session to /experts/consultdetail. The response carries a "code", a
		// "detail" JSON string and a "list" array of replies.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("qid", mQid);
		httpInstance.setTag(mQid + "");
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onCodeError(int taskId, int code) {
				mListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int taskId, int code, String content) {
				mListView.onRefreshComplete();
				if (content != null) {
					JSONTokener jsonParser = new JSONTokener(content);
					try {
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						// Only code 0 updates the screen; other codes do nothing beyond ending the
						// refresh.
						int result = jsonObject.getInt("code");
						switch (result) {
						case 0:
							String str = jsonObject.getString("detail");
							// "detail" is read as a string and parsed again with Gson. A null
							// result sets saveAble false and leaves the screen as it was.
							mAdvisoryDetailInfo = gson.fromJson(str, AdvisoryDetailInfo.class);
							if (mAdvisoryDetailInfo == null) {
								httpInstance.setSaveAble(false);
							} else {
								httpInstance.setSaveAble(true);
								titleText
										.setText(mAdvisoryDetailInfo.getTitle());
								String local_uid = UserInfoUtils.get(ExpertIssueDetailsActivity.this).getUid();
								String post_uid = mAdvisoryDetailInfo.getUid();
								// The delete link is shown only when the local uid matches the
								// poster's uid. TextUtils.equals treats two nulls as equal.
								// INVISIBLE keeps the link's space in the layout.
								if (TextUtils.equals(local_uid, post_uid)) {
									delectText.setVisibility(View.VISIBLE);
								} else {
									delectText.setVisibility(View.INVISIBLE);
								}
								if(mAdvisoryDetailInfo.getImages() != null && mAdvisoryDetailInfo.getImages().size() > 0) {
									List<ImageInfo> images = mAdvisoryDetailInfo.getImages();
										for(ImageInfo mInfo : images) {
										}
									// Old picture views are removed first so a reload does not
									// duplicate them. At most nine views are added, each 300dp
									// wide with a 10dp top margin and shown unscaled in the
									// center.
									llDetailPic.removeAllViews();
									// The array gets one slot per image, and each view's click
									// passes the whole array plus its own index to the image
									// viewer.
									final String[] ImageUrls = new String[images.size()];
									for (int i = 0; i < images.size() && i < 9; i++) {
										ImageView mImageView = new ImageView(ExpertIssueDetailsActivity.this.getBaseContext());
										mImageView.setScaleType(ScaleType.CENTER);
										LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Utils.dip2px(ExpertIssueDetailsActivity.this, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
										mParams.topMargin = Utils.dip2px(ExpertIssueDetailsActivity.this, 10);
										mImageView.setLayoutParams(mParams);
										String im = images.get(i).getOriganl_url();
										// A null URL is passed as an empty string, so the
										// empty-URI drawable set in initVariable is shown. Other
										// URLs are trimmed first.
										ImageLoader.getInstance().displayImage(im!=null?im.trim():"", mImageView,options);
										ImageUrls[i] = im;
										final int position = i;
										mImageView.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent(ExpertIssueDetailsActivity.this, PersonShowImageActivity.class);
												mIntent.putExtra("enterType", 2);
												mIntent.putExtra("ImageUrls", ImageUrls);
												mIntent.putExtra("currPosition", position);
												startActivity(mIntent);
											}
										});
										llDetailPic.addView(mImageView, mParams);
									}
								}
								doStatusLoadView(mAdvisoryDetailInfo);
								mAdvisoryDetailInfo.getIs_deleted();
								JsonArray arry = HttpJsonParser
										.getJsonObject(content).get("list")
										.getAsJsonArray();
								List<CommentInfo> mInfos = gson
										.fromJson(
												arry,
												new TypeToken<List<CommentInfo>>() {
												}.getType());
								// When the reply list is empty, the placeholder is rebuilt only
								// after a delete (deleteFlag 2); otherwise mCommentInfos is left
								// as it is.
								if (mInfos == null || mInfos.size() < 1) {
									if ( deleteFlag == 2) {
										if (null != mCommentInfos) {
											mCommentInfos = new ArrayList<CommentInfo>();
										}
										CommentInfo isempty = new CommentInfo();
										isempty.setEmpty(true);
										mCommentInfos.add(isempty);
										adapter.setData(mCommentInfos);
										adapter.notifyDataSetChanged();
										deleteFlag = 1;
									}
								} else {
									// A non-empty reply list replaces the whole list with the
									// first page, and currentPage goes back to 2 so the next
									// pull-up asks for page 2.
									if (mCommentInfos.size() == 1
											&& mCommentInfos.get(0)
													.isEmpty()) {
										mCommentInfos.clear();
									}
									mCommentInfos.clear();
									mCommentInfos.addAll(mInfos);
									adapter.setData(mCommentInfos);
									adapter.notifyDataSetChanged();
									currentPage = 2;
								}
							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int taskId, int stateCode) {
				mListView.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int taskId, int stateCode, String content) {

				// A body that arrives with a network error goes through the same steps with a few
				// differences: saveAble is left alone, pictures are built only when there is more
				// than one, views use wrap-content with a bottom margin, and currentPage is not
				// reset.
				mListView.onRefreshComplete();
				if (content != null) {
					JSONTokener jsonParser = new JSONTokener(content);
					try {
						JSONObject jsonObject = (JSONObject) jsonParser
								.nextValue();
						int result = jsonObject.getInt("code");
						switch (result) {
						case 0:
							String str = jsonObject.getString("detail");
							mAdvisoryDetailInfo = gson.fromJson(str,
									AdvisoryDetailInfo.class);
							if (mAdvisoryDetailInfo != null) {
								titleText.setText(mAdvisoryDetailInfo.getTitle());
								String local_uid = UserInfoUtils.get(ExpertIssueDetailsActivity.this).getUid();
								String post_uid = mAdvisoryDetailInfo.getUid();
								if (TextUtils.equals(local_uid, post_uid)) {
									delectText.setVisibility(View.VISIBLE);
								} else {
									delectText.setVisibility(View.INVISIBLE);
								}
								if(mAdvisoryDetailInfo.getImages() != null && mAdvisoryDetailInfo.getImages().size() > 1) {
									List<ImageInfo> images = mAdvisoryDetailInfo.getImages();
									llDetailPic.removeAllViews();
									final String[] ImageUrls = new String[images.size()];
									for (int i = 0; i < images.size() && i < 9; i++) {
										ImageView mImageView = new ImageView(ExpertIssueDetailsActivity.this.getBaseContext());
										String im = images.get(i).getOriganl_url();
										ImageLoader.getInstance().displayImage(im!=null?im.trim():"", mImageView,options);
										LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
										mParams.bottomMargin = Utils.dip2px(ExpertIssueDetailsActivity.this, 10);
										ImageUrls[i] = im;
										final int position = i;
										mImageView.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent mIntent = new Intent(ExpertIssueDetailsActivity.this, PersonShowImageActivity.class);
												mIntent.putExtra("enterType", 2);
												mIntent.putExtra("ImageUrls", ImageUrls);
												mIntent.putExtra("currPosition", position);
												startActivity(mIntent);
											}
										});
										llDetailPic.addView(mImageView, mParams);
									}
								}
								doStatusLoadView(mAdvisoryDetailInfo);
								mAdvisoryDetailInfo.getIs_deleted();
								JsonArray arry = HttpJsonParser
										.getJsonObject(content).get("list")
										.getAsJsonArray();
								List<CommentInfo> mInfos = gson
										.fromJson(
												arry,
												new TypeToken<List<CommentInfo>>() {
												}.getType());
								if (mInfos == null || mInfos.size() < 1) {
									if (deleteFlag == 2) {
										if (null != mCommentInfos) {
											mCommentInfos = null;
											mCommentInfos = new ArrayList<CommentInfo>();
										}
										CommentInfo isempty = new CommentInfo();
										isempty.setEmpty(true);
										mCommentInfos.add(isempty);
										adapter.setData(mCommentInfos);
										adapter.notifyDataSetChanged();
										deleteFlag = 1;
									}
								} else {
									if (mCommentInfos.size() == 1
											&& mCommentInfos.get(0)
													.isEmpty()) {
										mCommentInfos.clear();
									}
									mCommentInfos.clear();
									mCommentInfos.addAll(mInfos);
									adapter.setData(mCommentInfos);
									adapter.notifyDataSetChanged();
								}

							}
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		httpInstance.post("/experts/consultdetail", params);
	}

	/**
	 * 举报专家咨询
	 */
	private void doReportAdvisory() {
		// The reporting itself happens in PersonReportActivity. This passes it the endpoint, the
		// parameter name and value (qid = mQid) and the key used for the reason.
		Intent reportIntent = new Intent(ExpertIssueDetailsActivity.this,
				PersonReportActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putString("interName", "/experts/report");
		mBundle.putInt("paramValue", mQid);
		mBundle.putString("paramName", "qid");
		mBundle.putString("keyType", "reason_type");
		reportIntent.putExtras(mBundle);
		startActivity(reportIntent);
	}

	/**
	 * 删除专家咨询
	 */
	private void doDeleteAdvisory() {
		// Uses the same endpoint as deleteIssue, but sends qid with comment_id 0 to target the
		// consultation itself. A success closes this screen.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("qid", mQid);
		params.put("comment_id", 0);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onCodeError(int taskId, int code) {

			}

			@Override
			public void onSuccess(int taskId, int code, String content) {
				if (content != null) {
					// Reads the code through HttpJsonParser and Gson, while deleteIssue uses
					// org.json. Codes 1 to 4 show the same messages.
					int resultCode = HttpJsonParser.getJsonObject(
							content).get("code").getAsInt();
					switch (resultCode) {
					case 0:
						Toast.makeText(ExpertIssueDetailsActivity.this,
								"咨询删除成功", Toast.LENGTH_LONG).show();
						finish();
						break;
					case 1:
						Toast.makeText(ExpertIssueDetailsActivity.this,
								"咨询或回复的ID不能为空", Toast.LENGTH_LONG).show();
						break;
					case 2:
						Toast.makeText(ExpertIssueDetailsActivity.this,
								"咨询或回复不存在", Toast.LENGTH_LONG).show();
						break;
					case 3:
						Toast.makeText(ExpertIssueDetailsActivity.this,
								"该用户无权限操作", Toast.LENGTH_LONG).show();
						break;
					case 4:
						Toast.makeText(ExpertIssueDetailsActivity.this, "删除失败",
								Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onFailure(int taskId, int stateCode) {

			}

			@Override
			public void onNetWorkError(int taskId, int stateCode, String content) {

			}
		});
		httpInstance.post("/experts/del", params);
	}

	/**
	 * 回复专家咨询
	 */
	private void doReplyAdvisory() {
		String con = null;
		// The text is trimmed, and an empty or whitespace-only reply is refused with a message.
		if (!TextUtils.isEmpty(experienceEdit.getText().toString().trim())
				&& !experienceEdit.getText().toString().trim().equals("")) {
			con = experienceEdit.getText().toString().trim();
			content = con;
			// The button stays disabled until one of the four callbacks enables it again, which
			// stops repeated submits while an upload is running.
			affirmButton.setEnabled(false);
			HashMap<String, String> path = new HashMap<String, String>();
			// A picture is attached as upfile1 only when report_Bitmap is set. Both picture
			// sources store their path in savePicPath.
			if (report_Bitmap != null) {
				if (choosePicType == 1) {
					path.put("upfile1", savePicPath);
				} else {
					path.put("upfile1", savePicPath);
				}
			}
			String url = HttpInteractive.serverUrl("http://api.app.example/experts/reply");
			// Plain form fields sent next to the file map by goUpfiles.
			Map<String, String> paramsStr = new HashMap<String, String>();
			paramsStr.put("__session", UserInfoUtils.get(this).getSession());
			paramsStr.put("qid", String.valueOf(mQid));
			paramsStr.put("content", content);
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onCodeError(int taskId, int code) {
					affirmButton.setEnabled(true);
				}

				@Override
				public void onSuccess(int taskId, int code, String content) {
					// On success the text, the picture and the SDPATH directory are cleared,
					// paging and the list are reset, and the details are reloaded so the new reply
					// appears.
					affirmButton.setEnabled(true);
					hideSoftInputFromWindow();
					experienceEdit.setText("");
					tackPhtotImg
							.setImageBitmap(BitmapFactory.decodeResource(
											getResources(),R.drawable.camera_dafault));
					FileUtils.deleteDir(FileUtils.SDPATH);
					report_Bitmap = null;
					savePicPath = null;
					currentPage = 2;
					mCommentInfos = new ArrayList<CommentInfo>();
					getAdvisoryDetails();
					Toast.makeText(ExpertIssueDetailsActivity.this, "回复成功",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int taskId, int stateCode) {
					affirmButton.setEnabled(true);
				}

				@Override
				public void onNetWorkError(int taskId, int stateCode,
						String content) {
					affirmButton.setEnabled(true);
				}
			});
			httpInstance.goUpfiles(path, paramsStr, url);
		} else {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 绑定数据
	 */
	private void doStatusLoadView(AdvisoryDetailInfo o) {
		// Appending an empty string turns each count into a String before setText.
		howBrowseText.setText(o.getClicks() + "");
		howCommentText.setText(o.getComments() + "");
		contentText.setText(o.getContent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.expert_issue_tackPhoto:
			hideSoftInputFromWindow();
			// Uses one fixed file name under Utils.image_path, reused on every tap. The same File
			// goes to the popup so that onActivityResult request 0 can read it.
			report_image = new File(Utils.image_path + "report_image.jpg");
			PopupWindows popupWindows = new PopupWindows(this,
					expert_issuedetails_ll1, -1);
			popupWindows.setStorageFile(report_image);
			break;
		case R.id.expert_issue_affirm:
			doReplyAdvisory();
			break;
		case R.id.expert_issue_delete:
			doDeleteAdvisory();
			break;
		case R.id.expert_issue_report:
			doReportAdvisory();
			break;
		default:
			break;
		}
	}

	// 获取到图片的角度
	public static int readPictureDegree(String path) {
		// Maps the EXIF orientation to clockwise degrees of 0, 90, 180 or 270. A missing tag, a
		// flipped orientation or an IOException gives 0.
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

	// 旋转位图
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片动作
		Matrix matrix = new Matrix();
		// postRotate by the angle, and filtering in createBitmap smooths the result. 90 and 270
		// swap width and height, so 400×300 becomes 300×400.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideSoftInputFromWindow() {
		// The keyboard is hidden only when some view has focus, since its window token is needed.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause in onPause so analytics see when this screen is
		// visible.
		MobclickAgent.onResume(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
