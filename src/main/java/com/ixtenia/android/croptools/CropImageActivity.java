/*
 * Crops an image chosen elsewhere. It reads the source URI and a scale flag from the starting
 * Intent, resolves the URI to a file path, loads a preview bitmap, rotates it when the EXIF data
 * says 90 degrees, and shows it in a ClipImageLayout. Saving clips the visible area, writes it as
 * a JPEG next to the source and returns its file URI under "crop_image_uri"; cancelling returns
 * RESULT_CANCELED.
 */
package com.ixtenia.android.croptools;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.utils.BitmpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Used only to run the save after the current click has been handled.
	 */
	private final Handler mHandler = new Handler();

	private Uri targetUri;
	private TextView tv_cancle, tv_save;
	/**
	 * 放大缩小图片时，用于显示的ImageView
	 */
	private ClipImageLayout cil_image;
	private ContentResolver mContentResolver;
	private Bitmap mBitmap;
	/**
	 * Set by initData before getBitmap, which reads it to decide whether to rotate.
	 */
	private boolean isBitmapRotate;

	private int scaleFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_crop_image);
		initVariable();
		// initView must run before initData, because getBitmap draws into cil_image.
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		mContentResolver = getContentResolver();
		Intent intent = getIntent();
		// The key must match ChangeHomeBgActivity.IMAGE_URI.
		targetUri = intent.getParcelableExtra("iamge_uri");

		scaleFlag = intent.getIntExtra("scaleFlag", 1);
	}

	private void initView() {
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_save = (TextView) findViewById(R.id.tv_save);
		cil_image = (ClipImageLayout) findViewById(R.id.cil_image);
	}

	private void initListener() {
		tv_cancle.setOnClickListener(this);
		tv_save.setOnClickListener(this);
	}

	private void initData() {
		isBitmapRotate = false;
		if (mBitmap == null) {
			String path = getFilePath(targetUri);
			isBitmapRotate = isRotateImage(path);
			this.getBitmap(path);
		}

	}

	/**
	 * File URIs give their path directly, and other schemes are looked up through the content
	 * resolver. A FileNotFoundException yields null, which onSaveClicked turns into
	 * RESULT_CANCELED.
	 */
	private String getFilePath(Uri mUri) {
		String s = null;
		try {
			if (mUri.getScheme().equals("file")) {
				s = mUri.getPath(); // 真实路径
			} else {
				s = getFilePathByUri(mUri);
			}
		} catch (FileNotFoundException e) {
		}
		return s;
	}

	private String getFilePathByUri(Uri mUri) throws FileNotFoundException {

		Cursor cursor = mContentResolver.query(mUri, null, null, null, null);

		cursor.moveToFirst();

		// getColumnIndex returns -1 when the provider has no DATA column, and the method then
		// returns null.
		int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		String imgPath = dataIndex >= 0 ? cursor.getString(dataIndex) : null; // 图片文件路径

		cursor.close();
		return imgPath;
	}

	/**
	 * @param mUri
	 * @return 判断文件是否需要旋转
	 */
	private boolean isRotateImage(String mUri) {
		// Only ORIENTATION_ROTATE_90 triggers rotation. Any other orientation, a missing tag or an
		// IOException leaves the bitmap as decoded.
		boolean ret = false;
		try {
			ExifInterface exifInterface = new ExifInterface(mUri);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:// 旋转90度
				ret = true;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private void getBitmap(String uri) {

		mBitmap = BitmpUtil.getPreimage(uri);
		if (isBitmapRotate) {
			String filePath = getFilePath(targetUri);

			// The angle comes from Bimp.readPictureDegree on the freshly resolved path.
			int degree = Bimp.readPictureDegree(filePath);
			mBitmap = Bimp.rotaingImageView(degree, mBitmap);
		}
		cil_image.setImage(mBitmap);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			setResult(RESULT_CANCELED);
			this.finish();
			break;
		case R.id.tv_save:
			onSaveClicked();
			break;
		default:
			break;
		}
	}

	private void onSaveClicked() {
		// The file name's extension dot gets "_crop_image" inserted, e.g. /x/IMG_1.jpg becomes
		// /x/IMG_1_crop_image.jpg.
		String srcPath = getFilePath(targetUri);
		if (srcPath == null) {
			setResult(RESULT_CANCELED);
			this.finish();
			return;
		}
		String path = srcPath.replaceAll("\\.(?=[^./]*$)", "_crop_image.").trim();
		// When the last path segment has no dot, as in /x/IMG_1, the regex matches nothing and the
		// suffix is appended instead, giving /x/IMG_1_crop_image.
		if (path.equals(srcPath.trim())) {
			path = path + "_crop_image";
		}
		final String cropPath = path;

		final Bitmap croppedImage = cil_image.clip();

		Uri cropUri = Uri.fromFile(new File(cropPath));
		final Intent intentAction = new Intent("inline-data");
		intentAction.putExtra("crop_image_uri", cropUri);
		// The write runs later on the main thread; the result is set and the screen finished
		// after it. The returned URI names the file that write creates.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The result is set before writing so that an IOException in saveDrawableToCache
				// can replace it with RESULT_CANCELED before finish.
				setResult(RESULT_OK, intentAction);
				saveDrawableToCache(croppedImage, cropPath);
				CropImageActivity.this.finish();
			}
		});
	}

	/**
	 * Creates or overwrites the file as a quality-100 JPEG. An IOException is logged and sets
	 * RESULT_CANCELED.
	 */
	private void saveDrawableToCache(Bitmap bitmap, String filePath) {
		try {
			File file = new File(filePath);
			file.createNewFile();
			OutputStream stream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stream.flush();
			stream.close();
			
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
	}
}
