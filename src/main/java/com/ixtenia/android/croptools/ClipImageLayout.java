/*
 * View for choosing a square crop of a bitmap. The image sits in a matrix-scaled ImageView, and
 * dragging moves it while pinching scales it, both by changing one shared Matrix; the crop frame
 * stays fixed. onSizeChanged sizes the frame, and setImage and onSizeChanged both call fitImage,
 * so the image covers the frame whichever comes first. clip maps the frame back through the
 * inverse matrix into bitmap pixels.
 */
package com.ixtenia.android.croptools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * 裁剪区域：图片可拖动、双指缩放，中间的正方形框内的部分就是clip()的结果
 */
public class ClipImageLayout extends RelativeLayout {
	/** 裁剪框左右留白(dp) */
	private static final int HORIZONTAL_PADDING = 20;

	private final ImageView imageView;
	/**
	 * The single transform from bitmap to view: fitImage resets it and gestures add to it, and
	 * clip relies on it matching what the ImageView shows.
	 */
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadowPaint = new Paint();
	private final RectF frame = new RectF();
	private Bitmap bitmap;
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		shadowPaint.setColor(0xAA000000);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				imageView.setImageMatrix(matrix);
				return true;
			}
		});
	}

	public void setImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		imageView.setImageBitmap(bitmap);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float padding = HORIZONTAL_PADDING * getResources().getDisplayMetrics().density;
		float side = w - 2 * padding;
		// Example: w 1080, h 1920 and density 3 give padding 60 and side 960, so the frame is (60,
		// 480, 1020, 1440).
		frame.set(padding, (h - side) / 2, padding + side, (h + side) / 2);
		fitImage();
	}

	/** 让图片刚好盖住裁剪框并居中 */
	private void fitImage() {
		if (bitmap == null || frame.isEmpty())
			return;
		// max picks the larger ratio so both sides cover the frame; a 2000x1000 bitmap and a 960
		// frame give max(0.48, 0.96) = 0.96, which scales the bitmap to 1920x960.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		// Continuing that example, with the frame centre at (540, 960) the offsets are 540 - 960 =
		// -420 and 960 - 480 = 480.
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
		imageView.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives every event first so it can track pinches; single-finger drags are skipped
		// while a pinch is in progress.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				imageView.setImageMatrix(matrix);
			}
			// Updated on every move, even while pinching, so the next drag step starts from the
			// latest position.
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Returning true keeps the rest of the gesture coming after ACTION_DOWN.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The overlay is drawn after the children so it lies on top of the image.
		super.dispatchDraw(canvas);
		// 框外变暗
		canvas.drawRect(0, 0, getWidth(), frame.top, shadowPaint);
		canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadowPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadowPaint);
		canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadowPaint);
		canvas.drawRect(frame, framePaint);
	}

	/** 取出框内的图片（按原图像素） */
	public Bitmap clip() {
		// Before the first layout the frame is empty, so the whole bitmap is returned.
		if (frame.isEmpty())
			return bitmap;
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF src = new RectF(frame);
		// With the fitted example, the frame maps to (500, 0, 1500, 1000), a 1000x1000 square from
		// the middle of the 2000x1000 bitmap.
		inverse.mapRect(src);
		// Gestures put no limit on the matrix, so the mapped frame can fall outside the bitmap;
		// clamping keeps the rectangle inside it and at least 1x1 pixel.
		int left = Math.min(bitmap.getWidth() - 1, Math.max(0, (int) src.left));
		int top = Math.min(bitmap.getHeight() - 1, Math.max(0, (int) src.top));
		int width = Math.max(1, Math.min(bitmap.getWidth(), (int) src.right) - left);
		int height = Math.max(1, Math.min(bitmap.getHeight(), (int) src.bottom) - top);
		return Bitmap.createBitmap(bitmap, left, top, width, height);
	}
}
