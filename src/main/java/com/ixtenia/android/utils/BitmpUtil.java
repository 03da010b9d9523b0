/*
 * Loads image files as Bitmaps scaled down by powers of two, can write them back as JPEG, and
 * prepares them for display by EXIF rotation or a rounded frame. decode does the sizing for
 * getimage2, getimage3 and getPreimage. IO failures are logged through CrashHandler and give null
 * or 0.
 */
package com.ixtenia.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩、旋转、加框
 */
public class BitmpUtil {

	/**
	 * 按边长不超过 maxSide 缩小读取图片
	 */
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This first pass reads only the size. If the file cannot be decoded, both sides are -1,
		// so the loop ends at once and the second decode returns null.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample until the longer side fits. For a 3000x2000 photo with maxSide 800,
		// the sides give 3000, then 1500, then 750, so sample is 4 and the bitmap is about
		// 750x500.
		while (Math.max(opts.outWidth, opts.outHeight) / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 压缩图片：缩小读取，并以 jpeg 写入 file（file 为空时只读取）
	 */
	public static Bitmap getimage2(String path, File file) {
		Bitmap bitmap = decode(path, 800);
		if (bitmap != null && file != null) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Written at JPEG quality 80; the bitmap returned is the decoded one, even when
				// the write fails.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.close();
			} catch (IOException e) {
				CrashHandler.trackLog(e);
			}
		}
		return bitmap;
	}

	/**
	 * 上传前压缩图片到 file
	 */
	public static void getimage3(String path, File file) {
		getimage2(path, file);
	}

	/**
	 * 裁剪前的预览图
	 */
	public static Bitmap getPreimage(String path) {
		return decode(path, 1280);
	}

	public static Bitmap getLoacalBitmap(String path) {
		try {
			FileInputStream in = new FileInputStream(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (IOException e) {
			CrashHandler.trackLog(e);
			return null;
		}
	}

	/**
	 * 把图片画进 x*y 的圆角框
	 */
	public static Bitmap createFramedPhoto(int x, int y, Bitmap image, int outerRadiusRat) {
		Bitmap output = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF outer = new RectF(0, 0, x, y);
		canvas.drawRoundRect(outer, outerRadiusRat, outerRadiusRat, paint);
		// SRC_IN keeps the photo only where the rounded rectangle was drawn. The image is
		// stretched to x by y whatever its aspect ratio, and with a null image only the rounded
		// shape remains.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (image != null) {
			canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(0, 0, x, y), paint);
		}
		return output;
	}

	/**
	 * 读取照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Mirrored or other orientations fall through to 0, as unreadable files do.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			CrashHandler.trackLog(e);
		}
		return 0;
	}

	/**
	 * 把图片旋转 angle 度
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// Returns the same instance for angle 0; any other angle yields a new filtered bitmap.
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
