/*
 * Shows one consultation thread between the user and an expert as a paged chat, and lets the user
 * send text or a photo reply or mark the question resolved. Replies are fetched a page at a time
 * and cached into the local database, and the list is always drawn from that cache by
 * displayFromLocal. currentPage and no_data are shared by the pull-to-refresh listener, the
 * network handlers and the broadcast receiver: page -1 means the newest page, and pulling down
 * steps to -2, -3 and so on. A sent text, a successful image upload or a matching push broadcast
 * resets the page to -1 and reloads. After a successful send, closing the screen returns result
 * code 10.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertsConsultBean;
import com.ixtenia.android.beans.PushExtras;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomMessageDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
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

public class ExpertsUserConsultActivity extends BaseActivity implements View.OnClickListener {
	EditText inputBox;
	TextView sendBtn;
	PullToRefreshListView consultList;
	RelativeLayout sendConsult;
	TextView top_status;
	String baby_status;
	ImageView insertImg;
	RequestParams requestConsultsParams;
	/**
	 * Page counter sent to the server, counted backwards from -1 (newest); displayFromLocal also
	 * sets it from how many rows are already shown.
	 */
	int currentPage = -1;
	ProgressDialog progressDialog;
	HttpInteractive httpInstance;
	DatabaseUtils dbUtils;
	MessageReceiver mMessageReceiver;
	UserInfoUtils uUtils;
	String uid;
	ExpertsConsultAdapter consultsAdapter;
	int expertId;
	ListView consultContainedList;
	/**
	 * Set by displayFromLocal when the last slice taken from the cache held fewer than PAGE_SIZE
	 * rows; pull-to-refresh then only shows a toast.
	 */
	boolean no_data = false;
	final int PAGE_SIZE = 10;
	String expertName;
	ArrayList<ExpertsConsultBean> consultTotalList;
	/**
	 * Set after a successful text send or image upload so that backControl reports result code 10
	 * to the caller.
	 */
	private boolean dataRefresh;
	ImageView titleBack;
	TextView titleDes;
	TextView titleOpe;
	int consultId;
	/**
	 * Taken from the intent, then replaced by the first shown record's is_anonymity, and sent back
	 * as is_anonymity with each text reply.
	 */
	int anonymous = 0;
	File report_image;
	private Bitmap report_Bitmap;
	private String savePicPath;
	private int choosePicType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_consult_page);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Cleared for as long as this screen is in front; onPause sets it back to true.
		Utils.NOTICE_ENABLE = false;
		uUtils = UserInfoUtils.get(this);
		// initVariables must run before initViews, because initViews reads expertName and ends by
		// calling requestConsultsList, which needs httpInstance, uid and consultId.
		initVariables();
		initViews();
		//注册广播接受实时数据  
        mMessageReceiver = new MessageReceiver();  
        IntentFilter filter = new IntentFilter();  
        // The receiver is registered here and unregistered in onDestroy, so push refreshes only
        // reach this screen while it exists.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // 优先级最大值为1000，而最小值为-1000  
        filter.addAction("com.ixtenia.MESSAGE_RECEIVED_ACTION");  
        registerReceiver(mMessageReceiver, filter);  
	}

	/**
	 * Reads the thread keys from the launching intent; a missing id, expert_id or anonymous extra
	 * becomes 0.
	 */
	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = uUtils.getUid();
		consultTotalList = new ArrayList<ExpertsConsultBean>();
		dbUtils = DatabaseUtils.getInstance(ExpertsUserConsultActivity.this);
		consultId = getIntent().getIntExtra("id", 0);
		expertName = getIntent().getStringExtra("expert_name");
		expertId = getIntent().getIntExtra("expert_id", 0);
		anonymous = getIntent().getIntExtra("anonymous", 0);
		baby_status = getIntent().getStringExtra("baby_status");
		currentPage = -1;
	}

	private void initViews() {
		titleBack = (ImageView) this.findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) this.findViewById(R.id.title_desc);
		// On a display exactly 480 pixels wide only the expert's name is shown, likely to fit the
		// title bar; any other width gets the longer prefixed title.
		if (this.getWindowManager().getDefaultDisplay().getWidth() == 480) {
			titleDes.setText(expertName);
		} else {
			titleDes.setText("咨询专家" + expertName);
		}
		titleOpe = (TextView) this.findViewById(R.id.title_opera);
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		titleOpe.setLayoutParams(lp);
		titleOpe.setPadding(Utils.dip2px(this, 5), Utils.dip2px(this, 5),
				Utils.dip2px(this, 5), Utils.dip2px(this, 5));
		titleOpe.setVisibility(View.VISIBLE);
		titleOpe.setBackgroundResource(R.drawable.expert_operate_unchecked);
		titleOpe.setTextColor(Color.BLACK);
		titleOpe.setGravity(Gravity.CENTER);
		titleOpe.setText(getString(R.string.is_resolved_2));
		titleOpe.setOnClickListener(this);
		
		top_status = (TextView) this.findViewById(R.id.top_status);
		top_status.setText(baby_status);
		
		sendConsult = (RelativeLayout) this
				.findViewById(R.id.send_consult_layout);
		insertImg = (ImageView) this.findViewById(R.id.insert_img);
		insertImg.setOnClickListener(this);
		inputBox = (EditText) this.findViewById(R.id.content_inputer);
		sendBtn = (TextView) this.findViewById(R.id.send);
		sendBtn.setOnClickListener(this);
		consultList = (PullToRefreshListView) this
				.findViewById(R.id.consult_list);
		// Flips whatever setting the pull-to-refresh view currently has, instead of setting a
		// fixed value.
		consultList.setScrollingWhileRefreshingEnabled(!consultList
				.isScrollingWhileRefreshingEnabled());
		consultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		consultList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no older rows left, nothing is requested; otherwise the page counter moves
				// one step older, e.g. from -1 to -2, before the request.
				if (no_data) {
					Toast.makeText(ExpertsUserConsultActivity.this,
							getString(R.string.no_data),
							Toast.LENGTH_SHORT).show();
				} else {
					currentPage--;
					requestConsultsList();
				}
				// Ends the refresh spinner after 500 ms in both branches, so it also stops when no
				// request was sent.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						consultList.onRefreshComplete();
					}
				}, 500);
			}
		});
		consultContainedList = consultList.getRefreshableView();
		consultContainedList.setSelector(android.R.color.transparent);
		// The list starts with no adapter; displayFromLocal installs the first one once cached
		// rows exist.
		consultContainedList.setAdapter(null);
		currentPage = -1;
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				this, true);

		requestConsultsList();
	}

	/**
	 * With no network the cached rows are shown at once; otherwise the current page is posted and
	 * consultsListHandler takes the answer, which goes on to dealDataString and displayFromLocal.
	 */
	private void requestConsultsList() {
		// if no network then dismiss the dialog and show data from
		// local;otherwise request from Internet;
		if (!MedicalApplication.NETWORKCONTECTION) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			displayFromLocal();
		} else {
			requestConsultsParams = httpInstance.getRequestParams();
			requestConsultsParams.put("__session", uUtils.getSession());
			requestConsultsParams.put("page", currentPage);
			requestConsultsParams.put("size", PAGE_SIZE);
			requestConsultsParams.put("consult_id", consultId);
			httpInstance.post("/v1/consultation/replyList",
					requestConsultsParams, consultsListHandler);
		}
	}

	AsyncHttpResponseHandler consultsListHandler = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responceResults) {
			// The progress dialog and the pull spinner are closed on both success and failure, so
			// neither stays open after a failed request.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			Object data = HttpJsonParser.parse(statusCode, responceResults,
					ExpertsUserConsultActivity.this);
			consultList.onRefreshComplete();
			// Only a String result from HttpJsonParser is treated as the reply body; any other
			// result is dropped without redrawing.
			if (data != null && data instanceof String) {
				dealDataString((String) data);
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			consultList.onRefreshComplete();
		}
	};

	/**
	 * For code 0 the page's list is written to the cache only when the cache is empty or holds
	 * fewer rows than the server's count, e.g. 8 cached against count 12 writes, 12 against 12
	 * does not; the list is then redrawn from the cache. Other codes and parse errors leave the
	 * display unchanged.
	 */
	private void dealDataString(String data) {
		try {
			JSONTokener jsonTokener = new JSONTokener(data);
			JSONObject resObj = (JSONObject) jsonTokener.nextValue();
			int code = resObj.getInt("code");
			switch (code) {
			case 0:
				int count = resObj.getInt("count");
				List<ExpertsConsultBean> localData = dbUtils
						.queryConsultRecords(Integer.parseInt(uid),
								expertId, consultId
								);
				if (localData == null || localData.size() == 0) {
					cacheToDB(resObj);
				} else {
					int localDataSize = localData.size();
					if (localDataSize < count) {
						cacheToDB(resObj);
					}
				}
				displayFromLocal();
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashHandler.trackLog(ex);
			Log.e("ExpertsUserConsultActivity", ex.getMessage());
		}
	}

	/**
	 * Turns the cached rows, oldest first, into the list. With currentPage -1 it shows the newest
	 * rows; otherwise it prepends the next older slice above the rows already shown. Nothing
	 * happens when the cache is empty.
	 */
	private void displayFromLocal() {
		List<ExpertsConsultBean> localData = dbUtils.queryConsultRecords(
				Integer.parseInt(uid), expertId, consultId);
		List<ExpertsConsultBean> dataFromDB = null;
		if (localData != null && localData.size() != 0) {
			int localLastIndex = localData.size();
			if (currentPage == -1) {
				if (consultsAdapter == null) {
					// First load, e.g. 25 cached rows: subList(15, 25) shows the newest 10; with 7
					// rows all 7 are shown.
					if (localData.size() > PAGE_SIZE) {
						dataFromDB = localData.subList(localLastIndex
								- PAGE_SIZE, localLastIndex);
					} else {
						dataFromDB = localData;
					}
				} else {
					// Reload while rows are already shown keeps the same count, e.g. 20 shown out
					// of 26 cached gives subList(6, 26); with 10 or fewer shown the whole cache is
					// shown.
					List<ExpertsConsultBean> originData = consultsAdapter
							.getData();
					if (originData.size() > PAGE_SIZE) {
						dataFromDB = localData.subList(localLastIndex
								- originData.size(), localLastIndex);
					} else {
						dataFromDB = localData.subList(0, localLastIndex);
					}
				}
				anonymous = dataFromDB.get(0).getIs_anonymity();
				consultsAdapter = new ExpertsConsultAdapter(
						ExpertsUserConsultActivity.this, dataFromDB);
				consultContainedList.setAdapter(consultsAdapter);
				consultContainedList.setSelection(dataFromDB.size() - 1);
				// Derives the page from the shown count: 10 rows give -1 and 20 rows give -2, so
				// the next pull asks for the page just past them.
				currentPage = -(dataFromDB.size() / PAGE_SIZE);
			} else {
				// Older slice, e.g. 25 cached and 10 shown: endIndex 15, startIndex 5, subList(5,
				// 15) is prepended; with 15 shown only subList(0, 10) is left.
				int unReadNum = localData.size() - consultsAdapter.getCount();
				int endIndex = localLastIndex - consultsAdapter.getCount();
				int startIndex = endIndex - PAGE_SIZE;
				if (unReadNum > PAGE_SIZE) {
					dataFromDB = localData.subList(startIndex, endIndex);
				} else {
					dataFromDB = localData.subList(0, endIndex);
				}
				consultsAdapter.addListBefore(dataFromDB);
			}
			// A slice shorter than PAGE_SIZE means the oldest row has been reached, e.g. the last
			// 5 rows set no_data to true.
			if (dataFromDB.size() < PAGE_SIZE) {
				no_data = true;
			} else {
				no_data = false;
			}
		}
	}

	/**
	 * Parses the "list" array of the reply into beans and inserts each one through dbUtils; parse
	 * errors are logged and nothing is inserted.
	 */
	private void cacheToDB(JSONObject res) {
		Gson gson = new Gson();
		try {
			List<ExpertsConsultBean> dataFromServer = gson.fromJson(
					res.getString("list"),
					new TypeToken<List<ExpertsConsultBean>>() {
					}.getType());
			if (dataFromServer != null && dataFromServer.size() > 0) {
				for (int i = 0; i < dataFromServer.size(); i++) {
					dbUtils.insertExpertConsultRecords(dataFromServer.get(i));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CrashHandler.trackLog(ex);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backControl();
			break;
		case R.id.insert_img:
		    // The keyboard is hidden before the photo popup opens, so it does not cover the popup.
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
						
			// 拍照上传图片，添加到回复
			report_image = new File(Utils.image_path + "report_image.jpg");
			PopupWindows selectImgPop = new PopupWindows(this, sendConsult,
					-1);
			selectImgPop.setStorageFile(report_image);
			break;
		case R.id.title_opera:
			CustomMessageDialog cDailog = new CustomMessageDialog(this);
			cDailog.setTitleText("", getString(R.string.is_question_resolved));
			cDailog.setButtonTextWithColor(getString(R.string.un_resolved),
					Color.GRAY, getString(R.string.is_resolved), Color.RED);
			cDailog.setOnDailogListener(new CustomMessageDialog.OnDailogListener() {
				@Override
				public void OnDailogListen(int dialogCount, View view) {
					// The resolve request is posted only when the dialog's view with id cancel is
					// tapped; the other button just closes the dialog.
					if (view.getId() == R.id.cancel) {
						questionResolved();
					}
				}
			});
			cDailog.show();
			break;
		case R.id.send:
			// The text is read before the box is cleared, and an empty reply shows a toast and
			// sends nothing.
			String inputText = inputBox.getText().toString();
			isSending = true;
			if (isSending) {
				inputBox.setText("");
			}
			if (TextUtils.isEmpty(inputText)) {
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.posts_content_dafault),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				submitContent(inputText);
			}
			break;
		}
	}

	boolean isSending = false;

	/**
	 * Posts a text reply for this thread. The result listener is set on the shared HttpInteractive
	 * instance before the post so the answer reaches it. Any parsed answer resets to page -1 and
	 * reloads so the new reply appears; code 0 also marks dataRefresh.
	 */
	private void submitContent(String content) {
		RequestParams param = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		param.put("__session", session);
		param.put("experts_id", expertId + "");
		param.put("content", content);
		param.put("is_anonymity", anonymous + "");
		param.put("consult_id", consultId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int sCode, int msgCode, String data) {
				isSending = false;
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus()
						.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				try {
					JSONTokener jsonTokener = new JSONTokener(data);
					JSONObject obj = (JSONObject) jsonTokener.nextValue();
					int code = obj.getInt("code");
					if (code == 0) {
						inputBox.setText("");
						dataRefresh = true;
					}
					currentPage = -1;
					requestConsultsList();
				} catch (Exception ex) {
					ex.printStackTrace();
					CrashHandler.trackLog(ex);
				}
			}

			@Override
			public void onNetWorkError(int sCode, int msgCode, String data) {
				isSending = false;
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailure(int sCode, int msgCode) {
				isSending = false;
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onCodeError(int sCode, int msgCode) {
				// A code error still reloads from page -1 as well as showing the failure toast, so
				// the list matches what the server holds.
				isSending = false;
				inputBox.setText("");
				currentPage = -1;
				requestConsultsList();
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
		httpInstance.post("/v1/consultation/add", param);
	}

	/**
	 * Asks the server to close this consultation; only a reply with code 0 finishes the screen,
	 * and other outcomes show the send-failed toast.
	 */
	private void questionResolved() {
		RequestParams param = httpInstance.getRequestParams();
		String session = uUtils.getSession();
		param.put("__session", session);
		param.put("consult_id", consultId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int sCode, int msgCode, String data) {
				isSending = false;
				try {
					JSONTokener jsonTokener = new JSONTokener(data);
					JSONObject obj = (JSONObject) jsonTokener.nextValue();
					int code = obj.getInt("code");
					if (code == 0) {
						finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					CrashHandler.trackLog(ex);
				}
			}

			@Override
			public void onNetWorkError(int sCode, int msgCode, String data) {
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onFailure(int sCode, int msgCode) {
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onCodeError(int sCode, int msgCode) {
				Toast.makeText(ExpertsUserConsultActivity.this,
						getString(R.string.send_failed), Toast.LENGTH_SHORT)
						.show();
			}
		});
		httpInstance.post("/v1/consultation/resolve", param);
	}
	/**
	 * Request code 0 reads the camera file and 1 resolves the gallery Uri to a file path, through
	 * the MediaStore DATA column for content Uris. Each image is turned upright from its EXIF
	 * angle, saved under a timestamp name, added to PhotoActivity.bitmap and then uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		report_image = new File(Utils.image_path + "report_image.jpg");
		// 0: camera
		if (requestCode == 0) {
			if (report_image != null) {
				choosePicType = 1;
				String str = String.valueOf(System.currentTimeMillis());
				int digree = 0;
				digree = readPictureDegree(report_image.getAbsolutePath());
				Bitmap bm = BitmpUtil.getimage2(report_image.getAbsolutePath(),
						report_image);
				if (bm != null) {
					report_Bitmap = rotaingImageView(digree, bm);
					savePicPath = FileUtils.saveBitmap2(report_Bitmap, str);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			} else {
				report_Bitmap = null;
			}

		}
		// 1: picked from gallery
		if (requestCode == 1) {
			String str = String.valueOf(System.currentTimeMillis());
			choosePicType = 2;
			int digree = 0;
			Uri urii = data.getData();
			String urlPath = null;
			String scheme = urii.getScheme();
			if (scheme.equalsIgnoreCase("file")) {
				urlPath = urii.getPath();
			} else if (scheme.equalsIgnoreCase("content")) {
				Cursor cursor = getContentResolver().query(urii, null, null,
						null, null);
				cursor.moveToFirst();
				urlPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
			}
			digree = readPictureDegree(urlPath);

			Bitmap bm = BitmpUtil.getimage2(urlPath, report_image);
			if (bm != null) {
				report_Bitmap = rotaingImageView(digree, bm);
				if (report_Bitmap != null) {
					savePicPath = FileUtils.saveBitmap2(report_Bitmap, str);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			}
		}
		// Runs for every successful result; if no image was saved in this call, the savePicPath
		// from before decides whether anything is uploaded.
		submitImage();
	}
	
	/**
	 * Uploads the saved image as upfile1 together with signed form fields. The key is an MD5 of a
	 * fixed prefix joined to the same timestamp sent as __timestamp, so both must come from
	 * currentTime. An empty savePicPath only shows the image-failed toast.
	 */
	private void submitImage() {
		if (TextUtils.isEmpty(savePicPath)) {
			Toast.makeText(ExpertsUserConsultActivity.this,
					getString(R.string.send_img_failed), Toast.LENGTH_SHORT)
					.show();
		} else {
			HashMap<String, String> imageMap = new HashMap<String, String>();
			if (report_Bitmap != null) {
				imageMap.put("upfile1", savePicPath);
			}
			String url = HttpInteractive.serverUrl("http://api.consult-service.example/v1/consultation/add");
			long currentTime = System.currentTimeMillis();
			String md5timeStr = httpInstance.md5("YOUR_API_SECRET"
					+ currentTime);
			Map<String, String> param = new HashMap<String, String>();
			String session = uUtils.getSession();
			param.put("__device", "android");
			param.put("__timestamp", currentTime + "");
			param.put("__key", md5timeStr);
			param.put("__version", "2.0.2");
			param.put("__session", session);
			param.put("experts_id", expertId + "");
			param.put("consult_id", consultId + "");
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int sCode, int msgCode, String data) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// After upload the image directory is deleted and the path and bitmap are
					// cleared, so a later result does not send the same picture again.
					FileUtils.deleteDir(FileUtils.SDPATH);
					report_Bitmap = null;
					savePicPath = null;
					dataRefresh = true;
					currentPage = -1;
					requestConsultsList() ;
				}

				@Override
				public void onNetWorkError(int sCode, int msgCode, String data) {
					Toast.makeText(ExpertsUserConsultActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onFailure(int sCode, int msgCode) {
					Toast.makeText(ExpertsUserConsultActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onCodeError(int sCode, int msgCode) {
					Toast.makeText(ExpertsUserConsultActivity.this,
							getString(R.string.send_failed), Toast.LENGTH_SHORT)
							.show();
				}
			});
			httpInstance.goUpfiles(imageMap, param, url);
		}

	}

	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270 degrees; every other value, and a file that
	 * cannot be read, gives 0.
	 */
	public static int readPictureDegree(String path) {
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
	 * Draws the bitmap through a rotation matrix with filtering into a new bitmap; an angle of 0
	 * gives an unrotated copy of the same size.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	@Override
	protected void onPause() {
		Utils.NOTICE_ENABLE = true;
		super.onPause();
	}

    @Override
    protected void onDestroy() {
    	if(mMessageReceiver !=null){
    		unregisterReceiver(mMessageReceiver);
    	}
    	super.onDestroy();
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Parses the push "extras" JSON; any error, such as missing extras, is logged and
            // ignored.
            if ("com.ixtenia.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                try{
                	String extras = intent.getExtras().getString("extras");
                	Gson gson = new Gson();
                	PushExtras extrasBean = gson.fromJson(extras, PushExtras.class);
	                String type = extrasBean.getType();
	                String obj_id = extrasBean.getObject_id();
	                Log.e("ExpertsUserConsultActivity", "Received new Message type:" + type +"\n obj_id:" + obj_id);
	                // type "9": a new reply in a consultation
	                if(!TextUtils.isEmpty(type) &&
	                   !TextUtils.isEmpty(obj_id) &&
	                    TextUtils.equals(type, "9") && 
	                    obj_id.endsWith(consultId + "")){
	                	Log.e("ExpertsUserConsultActivity", "New message got, refresh the page.");
	                	currentPage = -1;
	                	requestConsultsList();
	                }
                }catch(Exception e){
                	e.printStackTrace();
                	CrashHandler.trackLog(e);
                }
            }
        }
    }
    
    @Override
	public void onBackPressed() {
		backControl();
		super.onBackPressed();
	}

	/**
	 * Used by the back arrow and the back key; result code 10 tells the caller that a reply was
	 * sent from this screen.
	 */
	private void backControl() {
		if (dataRefresh) {
			setResult(10);
		}
		finish();
	}
}
