/*
 * Lets the user write a question for one expert, optionally attach one photo taken with the camera
 * or picked from the gallery, and post both to the server. Tapping the image slot opens a picker
 * popup bound to a storage file, and onActivityResult turns the result into a rotated bitmap plus
 * a saved copy. report_Bitmap and savePicPath are the shared state: a non-null bitmap means a
 * photo is attached. submitContent uploads that photo as upfile1, and success clears the state and
 * closes the screen. A long press on the image offers to delete the photo, which clears the same
 * state.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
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
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.AngelConsultBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.PopupWindows;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.utils.BitmpUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AngelConsultActivity extends BaseActivity implements
		OnClickListener, OnLongClickListener {

	RelativeLayout input_msg_layout;
	ImageView titleBack;
	TextView titleDes, titleNext;
	EditText inputBox;
	ImageView insertImage;
	CheckBox anonymousCheck;
	TextView submitBtn;

	ProgressDialog progressDialog;
	/**
	 * Path of the rotated copy saved with a millisecond-based name; submitContent uploads it as
	 * upfile1 while report_Bitmap is non-null, and both are cleared together.
	 */
	private String savePicPath;
	/**
	 * Set to 1 after a camera result and 2 after a gallery result.
	 */
	private int choosePicType;

	int expertId;
	AngelOthersConsultsAdapter consultsAdapter;
	ArrayList<AngelConsultBean> consultTotalList;
	int currentPage = 1;
	HttpInteractive httpInstance;
	String uid;
	DatabaseUtils dbUtils;
	final int PAGE_SIZE = 10;
	boolean no_data = false;
	/**
	 * Target file handed to the picker popup; a camera result is read back from it, and it is also
	 * passed to getimage2 for gallery picks.
	 */
	File report_image;
	/**
	 * Non-null exactly while a photo is attached; it decides whether submit sends a file and
	 * whether a long press shows the delete dialog.
	 */
	private Bitmap report_Bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.angel_consult);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		initVariables();
		initViews();

	}

	private void initVariables() {
		httpInstance = HttpInteractive.getInstance(this);
		uid = UserInfoUtils.get(this).getUid();
		consultTotalList = new ArrayList<AngelConsultBean>();
		dbUtils = DatabaseUtils.getInstance(this);
		Intent intent = getIntent();
		// Defaults to 0 when the caller passed no id; sent to the server as experts_id.
		expertId = intent.getIntExtra("id", 0);

	}

	private void initViews() {

		input_msg_layout = (RelativeLayout) findViewById(R.id.input_msg_layout);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleDes = (TextView) findViewById(R.id.title_desc);
		titleDes.setText(R.string.expert_advisory_title);

		inputBox = (EditText) findViewById(R.id.input_box);
		insertImage = (ImageView) findViewById(R.id.insert_img);
		anonymousCheck = (CheckBox) findViewById(R.id.anonymous_box);
		submitBtn = (TextView) findViewById(R.id.submit);

		insertImage.setOnClickListener(this);
		insertImage.setOnLongClickListener(this);
		submitBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.insert_img:
			// Hides the keyboard before the popup is anchored on input_msg_layout.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// A new File at the same fixed name is created on every tap and given to the popup, so
			// a camera shot lands where the requestCode 0 branch reads it.
			report_image = new File(Utils.image_path + "report_image.jpg");
			PopupWindows selectImgPop = new PopupWindows(this,
					input_msg_layout, -1);
			selectImgPop.setStorageFile(report_image);
			break;
		case R.id.submit:
			submitContent();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; request code 0 is the camera path and 1 the gallery path.
		if (resultCode == RESULT_OK) {
			// 拍照
			if (requestCode == 0) {

				// If the image slot was never tapped there is no target file, so any previous
				// bitmap is dropped instead.
				if (report_image != null) {
					choosePicType = 1;
					String imageName = String
							.valueOf(System.currentTimeMillis());

					// The rotation comes from the original file's EXIF data and is applied to the
					// decoded bitmap, e.g. ORIENTATION_ROTATE_90 gives 90 and the preview turns a
					// quarter clockwise.
					int readPictureDegree = readPictureDegree(report_image
							.getAbsolutePath());
					Bitmap bm = BitmpUtil.getimage2(
							report_image.getAbsolutePath(), report_image);
					if (bm != null) {
						report_Bitmap = rotaingImageView(readPictureDegree, bm);
						savePicPath = FileUtils.saveBitmap2(report_Bitmap,
								imageName);
						insertImage.setImageBitmap(report_Bitmap);
						// The same bitmap is also appended to the static PhotoActivity.bitmap
						// list.
						PhotoActivity.bitmap.add(report_Bitmap);
					}
				} else {
					report_Bitmap = null;
				}
			}
			// 图库
			if (requestCode == 1) {
				String imageName = String.valueOf(System.currentTimeMillis());
				choosePicType = 2;
				Uri uri = data.getData();
				String urlPath = null;
				// A file: URI carries the path directly. A content: URI is resolved by reading
				// the DATA column of the first row. Any other scheme leaves urlPath null.
				String scheme = uri.getScheme();
				if (scheme.equalsIgnoreCase("file")) {
					urlPath = uri.getPath();
				} else if (scheme.equalsIgnoreCase("content")) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					try {
						cursor.moveToFirst();
						urlPath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
					} finally {
						cursor.close();
					}
				}
				// If the path cannot be read, readPictureDegree catches the IOException and
				// returns 0, so the image is used unrotated.
				int readPictureDegree = readPictureDegree(urlPath);
				Bitmap bm = BitmpUtil.getimage2(urlPath, report_image);

				if (bm != null) {
					report_Bitmap = rotaingImageView(readPictureDegree, bm);
					savePicPath = FileUtils.saveBitmap2(report_Bitmap,
							imageName);
					insertImage.setImageBitmap(report_Bitmap);
					PhotoActivity.bitmap.add(report_Bitmap);
				}
			}
		}
	}

	// 点击提交按钮时，检查并发布咨询帖子
	private void submitContent() {
		// Trimming makes whitespace-only input count as empty, which only shows the consult_null
		// toast and sends nothing.
		String content = inputBox.getText().toString().trim();
		if (content.equals("")) {
			Toast.makeText(AngelConsultActivity.this,
					getString(R.string.consult_null), Toast.LENGTH_SHORT)
					.show();
		} else {
			HashMap<String, String> fileMaps = new HashMap<String, String>();
			// With no attached photo fileMaps stays empty and only the text fields are posted.
			if (report_Bitmap != null) {
				fileMaps.put("upfile1", savePicPath);
			}
			String url = HttpInteractive.serverUrl("https://api.consult-service.example/v1/consultation/add");
			long timestamp = System.currentTimeMillis();
			// The key is the MD5 of a fixed string joined with the same timestamp sent as
			// __timestamp, so both must come from this one value.
			String key = httpInstance.md5("APP_SECRET_PLACEHOLDER" + timestamp);
			Map<String, String> params = new HashMap<String, String>();

			String session = UserInfoUtils.get(AngelConsultActivity.this)
					.getSession();
			params.put("__device", "android");
			params.put("__timestamp", timestamp + "");
			params.put("__key", key);
			params.put("__version", "2.0.2");
			params.put("__session", session);
			params.put("experts_id", expertId + "");
			params.put("content", content);
			// Sent as "1" when the anonymous box is checked and "0" otherwise.
			int anonymousStatu = anonymousCheck.isChecked() ? 1 : 0;
			params.put("is_anonymity", anonymousStatu + "");

			// The listener is set on the shared HttpInteractive instance right before goUpfiles,
			// so these callbacks handle this upload's outcome.
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int code, int action, String responce) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(AngelConsultActivity.this,
							getString(R.string.consult_success),
							Toast.LENGTH_SHORT).show();
					inputBox.setText("");
					insertImage.setImageResource(R.drawable.camera_dafault);
					// Success deletes the FileUtils.SDPATH directory, clears the photo state and
					// finishes; each failure callback only shows send_failed, leaving the text and
					// photo for another try.
					FileUtils.deleteDir(FileUtils.SDPATH);
					report_Bitmap = null;
					savePicPath = null;
					finish();
				}

				@Override
				public void onNetWorkError(int code, int action, String responce) {
					Toast.makeText(AngelConsultActivity.this,
							getString(R.string.send_failed),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int code, int action) {
					Toast.makeText(AngelConsultActivity.this,
							getString(R.string.send_failed),
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onCodeError(int code, int action) {
					Toast.makeText(AngelConsultActivity.this,
							getString(R.string.send_failed),
							Toast.LENGTH_SHORT).show();
				}
			});
			httpInstance.goUpfiles(fileMaps, params, url);
		}
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the matching rotation
	 * values, and 0 for normal, flipped or missing tags. A read failure is logged and also yields
	 * 0.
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
	 * Returns a new bitmap drawn through a rotation matrix with filtering on; for 90 or 270 the
	 * sides swap, e.g. 400x300 becomes 300x400.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true only when the delete dialog was shown; with no photo the long press is
		// reported as unhandled.
		boolean isExecuted = false;
		switch (v.getId()) {
		case R.id.insert_img:
			if (report_Bitmap != null) {
				CustomDeleteDialog customDeleteDialog = new CustomDeleteDialog(
						AngelConsultActivity.this);
				customDeleteDialog.setTitleText(getResources().getString(
						R.string.speek_notice), "是否删除图片？");
				customDeleteDialog
						.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int which, View mView) {
								// Choice 0 confirms: the slot goes back to the camera icon, the
								// SDPATH directory is deleted, and the bitmap and path are cleared
								// so submit sends no file.
								switch (which) {
								case 0:

									insertImage
											.setImageBitmap(BitmapFactory
													.decodeResource(
															getResources(),
															R.drawable.camera_dafault));
									FileUtils
											.deleteDir(FileUtils.SDPATH);
									report_Bitmap = null;
									savePicPath = null;

									break;
								default:
									break;
								}
							}
						});
				customDeleteDialog.show();
				isExecuted = true;
			}
			break;
		default:
			break;
		}
		return isExecuted;
	}

}
