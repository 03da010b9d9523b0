/*
 * Full-screen popup that shows itself at the bottom of parent as soon as it is built, offering
 * camera, gallery or cancel. Camera and gallery start an activity for result on the given Activity
 * with TAKE_PICTURE or LOAD_IMAGE, so that activity's onActivityResult can tell them apart. Every
 * tap, including one on the backdrop, then dismisses the popup.
 */
package com.ixtenia.android.customview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtenia.android.R;

import java.io.File;

/**
 * 拍照/相册选择的底部弹窗（布局item_popupwindows），创建即显示在parent底部。
 * 拍照以请求码0启动相机（有存储文件时写入该文件），相册以请求码1启动图库。
 */
public class PopupWindows extends PopupWindow implements View.OnClickListener {
	public static final int TAKE_PICTURE = 0;
	public static final int LOAD_IMAGE = 1;

	private final Activity activity;
	/**
	 * Optional. It must be set right after construction, before the camera button is tapped,
	 * because the popup is already showing by then.
	 */
	private File storageFile;

	public PopupWindows(Activity activity, View parent, int flag) {
		super(LayoutInflater.from(activity).inflate(R.layout.item_popupwindows, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.activity = activity;
		View view = getContentView();
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		view.findViewById(R.id.parent).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(this);
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(this);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	/** 相机照片的保存文件 */
	public void setStorageFile(File storageFile) {
		this.storageFile = storageFile;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.item_popupwindows_camera) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (storageFile != null) {
				// The camera app writes into this file, so its folder is created first. Without
				// EXTRA_OUTPUT the camera returns only a small thumbnail in the result data.
				storageFile.getParentFile().mkdirs();
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(storageFile));
			}
			activity.startActivityForResult(intent, TAKE_PICTURE);
		} else if (id == R.id.item_popupwindows_Photo) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, LOAD_IMAGE);
		}
		// Reached for every view registered above, so R.id.parent and cancel just close the popup.
		dismiss();
	}
}
