/*
 * Presents a small menu for replacing a background picture: take a photo, pick one from the
 * gallery, cancel, and, when started with enterType 2, reset it on the server. The photo choices
 * first check the stored session and send the user to LoginActivity when it is empty. A camera
 * shot is written to a timestamped file under /baicare/photo/ on external storage, and both that
 * file and a gallery pick are handed to the crop screen by startPhotoCrop. onActivityResult chains
 * these steps by request code and passes the crop screen's result Intent back unchanged to whoever
 * started this activity.
 */
package com.ixtenia.android.croptools;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChangeHomeBgActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private TextView tv_recovery_line;
	/**
	 * Directory relative to the external storage root. TakePhoto and the camera branch of
	 * onActivityResult both build the file path from it, so the two must stay in step.
	 */
	private String TempImgFileName = "/baicare/photo/";
	/**
	 * Set by TakePhoto before the camera starts and read back when its result arrives, because the
	 * path is rebuilt from this name rather than taken from the result Intent.
	 */
	private String imgName;
	private String picPath;
	private Button iv_take_photo, iv_pic_from_gallery, btn_cancel,item_popupwindows_recovery;
	// 拍照
	private static final int PHOTO_WITH_CAMERA = 1;
	// 从相册中选取
	private static final int PHOTO_WITH_DATA = 2;
	// 裁剪照片
	private static final int CUT_PHOTO_REQUEST_CODE = 3;
	public static final String ACTION_CROP_IMAGE = "android.intent.action.CROP";
	/**
	 * These extra keys are read by CropImageActivity under the exact same strings, and
	 * CROP_IMAGE_URI is the key under which it returns the cropped file; changing either side
	 * breaks the hand-off.
	 */
	public static final String IMAGE_URI = "iamge_uri";
	public static final String SCALEFLAG = "scaleFlag";
	public static final String CROP_IMAGE_URI = "crop_image_uri";
	public static final String ASPECTX = "aspectX";
	public static final String ASPECTY = "aspectY";
	HttpInteractive httpInteractive;
	private LinearLayout ll_recovery;
	
	/**
	 * Result code telling the caller that the server reset succeeded.
	 */
	public static final int REFRESH_CALENDAR = 0x1111;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_popupwindows);
		httpInteractive = HttpInteractive.getInstance(this);
		init();
	}

	private void init() {
		context = this;
		iv_take_photo = (Button) this.findViewById(R.id.item_popupwindows_camera);
		iv_take_photo.setOnClickListener(this);
		iv_pic_from_gallery = (Button) this.findViewById(R.id.item_popupwindows_Photo);
		iv_pic_from_gallery.setOnClickListener(this);
		btn_cancel = (Button) this.findViewById(R.id.item_popupwindows_cancel);
		btn_cancel.setOnClickListener(this);
		
		// The reset row is made visible and wired only for enterType 2; for any other value its
		// fields stay null and it gets no click listener.
		if(getIntent().getIntExtra("enterType", 1)==2){
			ll_recovery = (LinearLayout)this.findViewById(R.id.ll_recovery);
			item_popupwindows_recovery = (Button)this.findViewById(R.id.item_popupwindows_recovery);
			tv_recovery_line = (TextView)this.findViewById(R.id.tv_recovery_line);
			ll_recovery.setVisibility(View.VISIBLE);
			tv_recovery_line.setVisibility(View.VISIBLE);
			item_popupwindows_recovery.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The session is read on every click, and an empty or null value counts as not logged in.
		String session = UserInfoUtils.get(this).getSession();
		switch (v.getId()) {
		case R.id.item_popupwindows_recovery:
			resetCalendarBg();
			break;
		case R.id.item_popupwindows_camera:
			
			if (TextUtils.isEmpty(session)) {
				Intent intent = new Intent(context,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				// Login is started under PHOTO_WITH_CAMERA, so an OK result from it reaches the
				// camera branch of onActivityResult; the gallery button uses the same code.
				startActivityForResult(intent, PHOTO_WITH_CAMERA);
			}else {
				TakePhoto();
			}
			break;
		case R.id.item_popupwindows_Photo:
			
			if (TextUtils.isEmpty(session)) {
				Intent intent = new Intent(context,LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, PHOTO_WITH_CAMERA);
			}else {
				GetPhotoFromGallery();
			}
			break;
		case R.id.item_popupwindows_cancel:
			finish();
			break;
		}
	}
	
	/**
	 * Posts the stored session to /v4/user/bannerreset. For a non-null body, a JSON "code" of 0
	 * finishes with REFRESH_CALENDAR and any other code finishes with result 0. The network, code
	 * and failure callbacks do nothing, so the screen stays open.
	 */
	public void resetCalendarBg(){
		RequestParams params = httpInteractive.getRequestParams();
		String session = UserInfoUtils.get(this).getSession();
		params.put("__session", session);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					if(returncode == 0){
						setResult(REFRESH_CALENDAR);
						finish();
					}else{
						setResult(0);
						finish();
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
		httpInteractive.post("/v4/user/bannerreset",params);
	}


	/**
	 * 拍照
	 */
	private void TakePhoto() {
		// The name, "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg", is chosen before the
		// storage check so that onActivityResult can rebuild the same path.
		imgName = getPhotoFileName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 保存路径
				File dir = new File(Environment.getExternalStorageDirectory()
						+ TempImgFileName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 指定存储路径，这样就可以保存原图了
				File f = new File(dir, imgName);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full-size picture to this file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, PHOTO_WITH_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(context, context.getString(R.string.no_path),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, context.getString(R.string.no_sdcard),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 请求Gallery程序

	private void GetPhotoFromGallery() {
		try {
			Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
			pickIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pickIntent, PHOTO_WITH_DATA);
		} catch (Exception e) {
			try {
				Intent getAlbum = new Intent();
				getAlbum.setType("image/*");
				getAlbum.setAction("android.intent.action.GET_CONTENT");
				startActivityForResult(getAlbum, PHOTO_WITH_DATA);
			} catch (Exception e1) {

			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code, and the screen stays
		// open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_WITH_DATA:
				readLocalImage(data);
				break;
			case PHOTO_WITH_CAMERA:
				picPath = Environment.getExternalStorageDirectory()
				+ TempImgFileName + imgName;

				Uri targetUris = Uri.parse("file://" + picPath);
				startPhotoCrop(targetUris,CUT_PHOTO_REQUEST_CODE);
				break;
			case CUT_PHOTO_REQUEST_CODE:
				// Hands the crop screen's Intent, which carries the cropped file URI under
				// "crop_image_uri", straight back to the caller.
				setResult(RESULT_OK,data);
				finish();
				break;
			}
		}
	}

	/**
	 * Returns the picture rescaled to 1024 px wide and compressed as a quality-100 JPEG, encoded
	 * as Base64 text; Base64.DEFAULT breaks that text into lines.
	 */
	public String Bitmap2bytes(Bitmap bitmap) {
		Bitmap bitmap1 = TransImage(bitmap, 1024);
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		String string = new String(Base64.encode(bytes, Base64.DEFAULT));
		return string;
	}

	/**
	 * A single factor, width / bitmapWidth, scales both axes so the aspect ratio holds. For
	 * example, a 2048×1536 bitmap with width 1024 gets 0.5 and becomes 1024×768; smaller bitmaps
	 * are scaled up.
	 */
	private Bitmap TransImage(Bitmap bitmap, int width) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();

		// 缩放图片的尺寸
		float scaleWidth = (float) width / bitmapWidth;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleWidth);
		// 产生缩放后的Bitmap对象
		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, false);
		return resizeBitmap;
	}
	
	private void readLocalImage(Intent data){
		if(data!=null){
			Uri targetUri = data.getData();
			if (targetUri != null) {
				startPhotoCrop(targetUri,CUT_PHOTO_REQUEST_CODE);
			}
		}
	}
	
	private void startPhotoCrop(Uri uri,int reqCode){
		Intent intent = new Intent("android.intent.action.CROPIMAGE");
		intent.putExtra(IMAGE_URI, uri);
		// Read by the crop screen under "scaleFlag", where 1 is the default when the extra is
		// missing.
		intent.putExtra(SCALEFLAG, 2);
		startActivityForResult(intent, reqCode);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The pause and resume calls to the analytics agent must stay paired.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
