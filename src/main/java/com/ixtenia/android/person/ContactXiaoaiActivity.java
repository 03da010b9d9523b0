/*
 * Shows a chat-style thread with one mailbox, lets the user send text or a picture to it, and
 * keeps the received messages in a local database. When online, each load posts a page request,
 * stores the returned list through dbUtils, then rebuilds the visible rows from the database; when
 * offline, it reads the database alone. currentPage, no_data and consultsAdapter are shared by the
 * pull-to-refresh listener, the response handler and displayFromLocal. A pull lowers currentPage
 * to fetch older rows, while a sent message, an upload, a matching push broadcast or result code
 * 35 resets it to -1 and reloads the newest rows. Pictures arrive through onActivityResult, are
 * turned upright by their EXIF angle, saved, and then uploaded by submitImage.
 */
package com.ixtenia.android.person;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertsConsultBean;
import com.ixtenia.android.beans.PushExtras;
import com.ixtenia.android.beans.XiaoaiConsultBean;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.adapter.XiaoaiConsultAdapter;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContactXiaoaiActivity extends BaseActivity implements View.OnClickListener {

	ImageView titleBack;
	TextView titleDes, titleOpe;

	// 选择举报图片
	File report_image;

	PullToRefreshListView consultList;
	RequestParams requestConsultsParams;

	// 用于判断是否加载数据
	int currentPage = -1;
	/**
	 * Set when the last load added fewer than PAGE_SIZE rows. While set, a pull only shows a toast
	 * and sends no request.
	 */
	boolean no_data = false;

	HttpInteractive httpInstance;
	// 数据库工具
	DatabaseUtils dbUtils;

	ProgressDialog progressDialog;
	ListView consultContainedList;

	private boolean dataRefresh;
	ArrayList<ExpertsConsultBean> consultTotalList;

	XiaoaiConsultAdapter consultsAdapter;

	RelativeLayout sendConsult;
	ImageView insertImg;
	EditText inputBox;
	TextView sendBtn;

	/**
	 * Filled by onActivityResult. It is checked by submitImage and cleared after a successful
	 * upload.
	 */
	private Bitmap report_Bitmap;// 获取到的图片
	/**
	 * 1 when the picture came from the camera file (request code 0), 2 when it came from a picked
	 * Uri (request code 1).
	 */
	private int choosePicType;// 获取图片的方式
	/**
	 * Path of the rotated copy saved by FileUtils.saveBitmap2. submitImage refuses to upload while
	 * it is empty.
	 */
	private String savePicPath;// 图片本地存储路径
	String uid;
	/**
	 * Rows per page. It is used both as the request size and as the slice size in
	 * displayFromLocal.
	 */
	final int PAGE_SIZE = 10;

	// 消息接收类
	MessageReceiver mMessageReceiver;

	// 异步请求处理
	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responceResults) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			Object data;
			try {
				// Parsing errors and bad JSON are caught below and only logged, so the list keeps
				// its current rows.
				data = HttpJsonParser.parse(statusCode, responceResults,
						ContactXiaoaiActivity.this);

				consultList.onRefreshComplete();

				if (null != data) {

					if (data instanceof String) {
						dealDataString((String) data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			consultList.onRefreshComplete();
			// Undoes the decrement made by a pull, so the next pull asks for the same page again.
			// For example, -2 goes back to -1. The first load at -1 is left as it is.
			if (currentPage < -1) {
				currentPage++;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.xiaoai_consult_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		// Variables must come first, because initViews ends by calling requestConsultsList, which
		// needs httpInstance and dbUtils.
		initVariables();
		initViews();

		// 添加 messageReceiver
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The receiver is unregistered in onDestroy. Its broadcasts trigger a reload of the newest
		// rows.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("com.ixtenia.MESSAGE_RECEIVED_ACTION");
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * 初始化变量
	 */
	private void initVariables() {
		// uid is read here, but requests identify the user by the session from getSession.
		httpInstance = HttpInteractive.getInstance(ContactXiaoaiActivity.this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<ExpertsConsultBean>();
		dbUtils = DatabaseUtils.getInstance(ContactXiaoaiActivity.this);
		currentPage = -1;
	}

	/**
	 * 初始化views
	 */
	private void initViews() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		// 设置顶部标题
		titleDes.setText(getString(R.string.contact_service));

		sendConsult = (RelativeLayout) findViewById(R.id.send_consult_layout);

		insertImg = (ImageView) findViewById(R.id.insert_img);
		insertImg.setOnClickListener(this);
		inputBox = (EditText) findViewById(R.id.content_inputer);
		sendBtn = (TextView) findViewById(R.id.send);
		sendBtn.setOnClickListener(this);

		// 获取到咨询列表
		consultList = (PullToRefreshListView) findViewById(R.id.consult_list);

		// 选择用于下拉事件的模式
		consultList
				.setScrollingWhileRefreshingEnabled(!consultList
						.isScrollingWhileRefreshingEnabled());

		consultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		// 设置下拉刷新变量
		consultList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// When the whole history is already shown, the pull sends no request. The
						// delayed call below still ends the refresh animation.
						if (no_data) {
							Toast.makeText(ContactXiaoaiActivity.this,
									getString(R.string.no_data),
									Toast.LENGTH_SHORT).show();
						} else {
							// Once a list is shown, moving one page further back in time before
							// the request. The response is cached and the list is redrawn from
							// the database for this page.
							if (consultsAdapter != null) {
								currentPage--;
							}
							requestConsultsList();
						}

						// Stops the pull indicator after half a second in every case. This covers
						// the offline path and the no_data toast, which get no network reply to
						// stop it.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								consultList.onRefreshComplete();

							}
						}, 500);
					}
				});

		consultContainedList = consultList.getRefreshableView();
		consultContainedList.setSelector(android.R.color.transparent);
		// The list stays empty until displayFromLocal creates the adapter from database rows.
		consultContainedList.setAdapter(null);
		currentPage = -1;
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				ContactXiaoaiActivity.this, true);
		// Loads page -1 on open. The progress dialog created just above is dismissed by the
		// handler, or at once when offline.
		requestConsultsList();

	}

	/**
	 * 请求服务器端数据
	 */
	private void requestConsultsList() {

		// Offline, the database is shown with the current currentPage, so a pull still pages back
		// through cached rows.
		if (!MedicalApplication.NETWORKCONTECTION) {

			// 不联网 读取数据库
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			displayFromLocal();

		} else {
			// 联网状态下
			requestConsultsParams = httpInstance.getRequestParams();
			requestConsultsParams.put("__session", getSession());
			// currentPage is sent as it is, so the first request asks for page -1, and each pull
			// asks for the next lower number.
			requestConsultsParams.put("page", currentPage);
			requestConsultsParams.put("size", PAGE_SIZE);
			// 异步获取小爱信箱消息
			httpInstance
					.post("/v2/feedback/xiaoaimailbox", requestConsultsParams,
							consultsListHandler);

		}
	}

	/**
	 * 处理服务器端返回的数据
	 * 
	 * @param str
	 * @throws Exception
	 */
	private void dealDataString(String str) throws Exception {
		JSONTokener token = new JSONTokener(str);
		JSONObject object = (JSONObject) token.nextValue();
		// Code 0 means the reply holds a list. Any other code only undoes a pull's decrement, as
		// in onFailure.
		int code = object.getInt("code");
		switch (code) {
		case 0:

			List<XiaoaiConsultBean> localData = dbUtils
					.queryAllXiaoaiRecords();
			// Rows are first written to the database and then read back. The list is therefore
			// always drawn from local storage, never straight from the reply.
			cacheToDB(object, localData);
			displayFromLocal();
			break;
		default:
			if (currentPage < -1) {
				currentPage++;
			}
			break;

		}
	}

	/**
	 * Builds the visible rows from every stored record, with the newest rows at the end of the
	 * list. At currentPage -1 it replaces the adapter with the newest slice; otherwise it prepends
	 * the next older slice. With no stored records, nothing changes.
	 */
	private void displayFromLocal() {

		List<XiaoaiConsultBean> localDataAll = dbUtils
				.queryAllXiaoaiRecords();

		if (null != localDataAll && localDataAll.size() != 0) {
			List<XiaoaiConsultBean> dataFromDB = null;

			int localLastIndex = localDataAll.size();

			if (currentPage == -1) {

				if (consultsAdapter == null) {
					// On first display only the last PAGE_SIZE records are used. For example, with
					// 35 records, rows 25 to 34 are shown.
					if (localDataAll.size() > PAGE_SIZE) {
						dataFromDB = localDataAll.subList(localLastIndex - PAGE_SIZE,
								localLastIndex);
					} else {
						dataFromDB = localDataAll;
					}
				} else {
					List<XiaoaiConsultBean> originData = consultsAdapter
							.getData();
					// A reload keeps the same depth of history the user had reached. With 40
					// records and 25 shown, rows 15 to 39 are used; with 10 or fewer shown, at
					// most the last 10 are used.
					if (originData.size() > PAGE_SIZE) {
						dataFromDB = localDataAll.subList(localLastIndex
								- originData.size(), localLastIndex);
					} else {
						dataFromDB = localDataAll.subList(
								Math.max(0, localLastIndex - PAGE_SIZE), localLastIndex);
					}
				}
				consultsAdapter = new XiaoaiConsultAdapter(
						ContactXiaoaiActivity.this, dataFromDB);
				consultContainedList.setAdapter(consultsAdapter);
				// 聊天列表设置默认选中最新的内容
				consultContainedList.setSelection(dataFromDB.size() - 1);
				// Integer division gives whole pages. 10 rows give -1 and 20 give -2, but 25 rows
				// also give -2, and 5 rows give 0.
				currentPage = -(dataFromDB.size() / PAGE_SIZE);
			} else {
				// The rows just older than those shown are added. With 35 records and 10 shown:
				// unReadNum = 25, endIndex = 25, startIndex = 15, so rows 15 to 24 are added.
				int unReadNum = localDataAll.size() - consultsAdapter.getCount();
				int endIndex = localLastIndex - consultsAdapter.getCount();
				int startIndex = endIndex - PAGE_SIZE;
				if (unReadNum > PAGE_SIZE) { // 还有超过一页未读
					dataFromDB = localDataAll.subList(startIndex, endIndex);
				} else { // 不足一页或者刚好一页
					// For the oldest page the remainder starts at row 0. With 35 records and
					// 30 shown: endIndex = 35 - 30 = 5, so rows 0 to 4 are added.
					dataFromDB = localDataAll.subList(0, endIndex);
				}
				consultsAdapter.addListBefore(dataFromDB);
			}

			// A short slice marks the end of history. For example, adding rows 0 to 4 sets
			// no_data; when nothing older is stored, the slice is empty, endIndex is 0, and
			// no_data is set as well.
			if (dataFromDB.size() < PAGE_SIZE) {
				// 显示已经加载完整个历史消息
				no_data = true;

			} else {
				no_data = false;
			}
		}
	}

	/**
	 * The reply's "list" string is parsed with Gson and each record is inserted into the database
	 * in reply order. An empty or missing list inserts nothing, and parse errors are only logged.
	 */
	private void cacheToDB(JSONObject object, List<XiaoaiConsultBean> localData) {
		Gson gson = new Gson();
		try {
			List<XiaoaiConsultBean> dataFromServer = gson.fromJson(
					object.getString("list"),
					new TypeToken<List<XiaoaiConsultBean>>() {
					}.getType());
			if (dataFromServer != null && dataFromServer.size() > 0) {

				for (int i = 0; i < dataFromServer.size(); i++) {
					dbUtils.insertXiaoaiConsultRecords(dataFromServer.get(i));
				}
			} else {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.insert_img:
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard before the picture popup opens over the send bar.
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The camera writes its shot to this fixed file, which onActivityResult reads for
			// request code 0.
			report_image = new File(Utils.image_path + "report_image.jpg");
			PopupWindows selectImgPop = new PopupWindows(
					ContactXiaoaiActivity.this, sendConsult, -1);
			selectImgPop.setStorageFile(report_image);
			break;
		case R.id.send:
			String inputText = inputBox.getText().toString();
			isSending = true;

			if (isSending) {
				// The input box is cleared before the empty check. The text is already held in
				// inputText.
				inputBox.setText("");
			}
			if (TextUtils.isEmpty(inputText)) {
				Toast.makeText(this, getString(R.string.posts_content_dafault),
						Toast.LENGTH_SHORT).show();
			} else {
				submitContent(inputText);
			}
			break;
		default:
			break;

		}

	}

	boolean isSending = false;

	/**
	 * Posts a text message to the mailbox. Its result listener resets paging and reloads, so the
	 * sent message shows up among the newest rows.
	 */
	private void submitContent(String content) {
		RequestParams param = httpInstance.getRequestParams();
		String session = getSession();
		param.put("__session", session);
		param.put("content", content);
		// The listener is set on the shared http instance before the post, which gives the reply
		// to this send.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				isSending = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					JSONTokener token = new JSONTokener(data);
					JSONObject object = (JSONObject) token.nextValue();
					int returnCode = object.getInt("code");
					if (returnCode == 0) {
						inputBox.setText("");
					}
					// Runs whatever the server code is, so any parsed reply refreshes the list
					// from page -1.
					currentPage = -1;
					requestConsultsList();
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				isSending = false;
				Toast.makeText(ContactXiaoaiActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				isSending = false;
				Toast.makeText(ContactXiaoaiActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();

			}

			@Override
			public void onCodeError(int statusCode, int code) {
				// A code error also reloads the newest rows and clears the box, besides showing
				// the failure toast.
				isSending = false;
				inputBox.setText("");
				currentPage = -1;
				requestConsultsList();
				Toast.makeText(ContactXiaoaiActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();

			}
		});
		httpInstance.post("/v2/feedback/sendforxiaoai", param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 35 reloads the newest rows with a new progress dialog. This happens before
		// any picture handling.
		if (resultCode == 35) {
			currentPage = -1;
			progressDialog = CustomeredProgressDialog.createDialog(
					new Handler(), ContactXiaoaiActivity.this, true);
			requestConsultsList();
		} else if (resultCode == RESULT_OK) {
			report_image = new File(Utils.image_path + "report_image.jpg");
			String fileName = null;
			String urlPath = null;
			int degree = 0;
			// Request code 0 reads the camera shot from report_image. It is scaled by
			// BitmpUtil.getimage2, rotated, saved under a timestamp name and added to
			// PhotoActivity.bitmap.
			if (requestCode == 0) {
				if (report_image != null) {
					choosePicType = 1;
					fileName = String.valueOf(System.currentTimeMillis());
					degree = readPictureDegree(report_image.getAbsolutePath());
					Bitmap bm = BitmpUtil.getimage2((report_image
							.getAbsolutePath()), report_image);
					if (bm != null) {
						report_Bitmap = rotaingImageView(degree, bm);
						savePicPath = FileUtils.saveBitmap2(report_Bitmap,
								fileName);
						PhotoActivity.bitmap.add(report_Bitmap);
					}
				} else {
					report_Bitmap = null;
				}
			}
			if (requestCode == 1) {
				fileName = String.valueOf(System.currentTimeMillis());
				choosePicType = 2;
				// Request code 1 reads the Uri of a picked picture.
				Uri uri = data.getData();
				String scheme = uri.getScheme();
				// A file Uri gives its path directly. A content Uri is resolved by reading the
				// image data column of its first row. Any other scheme leaves urlPath null.
				if (scheme.equalsIgnoreCase("file")) {
					urlPath = uri.getPath();
				} else if (scheme.equalsIgnoreCase("content")) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					if (cursor != null) {
						try {
							if (cursor.moveToFirst()) {
								urlPath = cursor.getString(0);
							}
						} finally {
							cursor.close();
						}
					}
				}
				// When no path was found, the angle is 0, and getimage2 gets a null path.
				degree = urlPath != null ? readPictureDegree(urlPath) : 0;
				Bitmap bm = BitmpUtil.getimage2(urlPath, report_image);
				if (bm != null) {
					report_Bitmap = rotaingImageView(degree, bm);
					if (report_Bitmap != null) {
						savePicPath = FileUtils.saveBitmap2(report_Bitmap,
								fileName);
						PhotoActivity.bitmap.add(report_Bitmap);
					}
				}
			}
			// Runs after any RESULT_OK, even when no picture was loaded. In that case submitImage
			// finds no saved path and shows a failure toast.
			submitImage();
		}

	}

	/**
	 * 
	 * 上传图片
	 * 
	 */
	private void submitImage() {
		// Without a saved path there is nothing to upload, so only the failure toast is shown.
		if (TextUtils.isEmpty(savePicPath)) {
			Toast.makeText(ContactXiaoaiActivity.this,
					getString(R.string.send_img_failed), Toast.LENGTH_SHORT)
					.show();
		} else {

			HashMap<String, String> imageMap = new HashMap<String, String>();
			// The file is attached as upfile1 only when a bitmap is present. Otherwise the map
			// stays empty and the post still carries the parameters.
			if (report_Bitmap != null) {
				imageMap.put("upfile1", savePicPath);
			}
			String url = HttpInteractive.serverUrl("https://api.service.example/v2/feedback/sendforxiaoai");// 发送图片的接口
			long currentTime = System.currentTimeMillis();
			// The __key value is the md5 of a fixed prefix followed by the same timestamp sent as
			// __timestamp, so both values must come from currentTime.
			String md5timeStr = httpInstance.md5("YOUR_API_SALT"
					+ currentTime);

			Map<String, String> param = new HashMap<String, String>();
			String session = getSession();
			param.put("__device", "android");
			param.put("__timestamp", currentTime + "");
			param.put("__key", md5timeStr);
			param.put("__version", "2.0.2");
			param.put("__session", session);

			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {

					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

					// 删除本应用保存的图片
					FileUtils.deleteDir(FileUtils.SDPATH);
					report_Bitmap = null;
					savePicPath = null;

					// Paging is reset so the uploaded picture appears among the newest rows.
					currentPage = -1;
					requestConsultsList();
				}

				@Override
				public void onNetWorkError(int statusCode, int code,
						String data) {
					Toast.makeText(ContactXiaoaiActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onFailure(int statusCode, int code) {
					Toast.makeText(ContactXiaoaiActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onCodeError(int statusCode, int code) {
					Toast.makeText(ContactXiaoaiActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}
			});
			httpInstance.goUpfiles(imageMap, param, url);
		}

	}

	/**
	 * 获取拍照的图片的角度
	 */
	public static int readPictureDegree(String path) {
		// EXIF orientations are mapped to 90, 180 or 270. Any other value, a missing tag (read as
		// normal) or an unreadable file gives 0.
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
			CrashHandler.trackLog(e);
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 * 
	 * @param angle
	 *            旋转的角度
	 * @param bitmap
	 *            需要旋转的图片
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片动作
		Matrix matrix = new Matrix();
		// The bitmap is rotated about its origin. createBitmap then sizes the result to the
		// rotated bounds, so for 90 a 400x300 picture becomes 300x400.
		matrix.postRotate(angle);

		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 聊天界面在前台时不弹通知，新消息由广播直接刷新列表
		Utils.NOTICE_ENABLE = false;
	}

	@Override
	protected void onPause() {
		// Notices come back on when leaving.
		Utils.NOTICE_ENABLE = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This matches the registerReceiver call in onCreate.
		if (null != mMessageReceiver) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	/**
	 * 
	 * messageReceiver
	 * 
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "extras" string is parsed as JSON into PushExtras. Only type "12" triggers a
			// reload of the newest rows; other types are ignored.
			if ("com.ixtenia.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				String extras = intent.getExtras().getString("extras");
				Gson gson = new Gson();
				PushExtras extrasBean = gson.fromJson(extras, PushExtras.class);
				String type = extrasBean.getType();
				extrasBean.getObject_id();
				if (!TextUtils.isEmpty(type)
						&& TextUtils.equals(type, "12")) {
					currentPage = -1;
					requestConsultsList();
				}

			}
		}
	}
}
