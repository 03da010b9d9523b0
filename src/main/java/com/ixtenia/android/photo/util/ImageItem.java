/*
 * Represents one image by its path and lazily decodes a downsampled thumbnail the first time
 * getBitmap is called, caching it for later calls.
 */
package com.ixtenia.android.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 相册中的一张图片：路径，缩略图（首次取时从文件解码），是否选中
 */
public class ImageItem {
	/** 缩略图的最大边长(像素) */
	private static final int THUMB_SIZE = 400;

	private String imagePath;
	private Bitmap bitmap;
	private boolean isSelected;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public Bitmap getBitmap() {
		if (bitmap == null && imagePath != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, so no pixel memory is allocated.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			int sample = 1;
			// Doubles the sample while halving again would still leave either side at least 400: a
			// 4000x3000 photo gives sample 8 and decodes to 500x375.
			while (options.outWidth / (sample * 2) >= THUMB_SIZE || options.outHeight / (sample * 2) >= THUMB_SIZE)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			// If the file cannot be decoded this gives null, leaving bitmap null, so the next call
			// tries again.
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
