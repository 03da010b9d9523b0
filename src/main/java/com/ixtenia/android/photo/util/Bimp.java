/*
 * Holds the static selection shared by the album, preview and posting screens. It also offers two
 * helpers: one reads a photo's EXIF orientation as an angle, and the other rotates a bitmap by
 * such an angle.
 */
package com.ixtenia.android.photo.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 选图过程中共用的数据：已选的图片，发布页已显示到第几张；以及按拍照方向旋转图片
 */
public class Bimp {
	/** 已选的图片（相册、预览、发布页共用） */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
	/** 发布页已刷新显示的张数 */
	public static int max = 0;

	/** 照片文件EXIF中记录的旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			// Mirrored and unknown orientations fall through to 0, as does a file whose EXIF
			// cannot be read.
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** 旋转图片 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns the same bitmap when there is nothing to rotate; otherwise it returns a new
		// bitmap, whose width and height are swapped for 90 or 270.
		if (bitmap == null || angle == 0)
			return bitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
