/*
 * Replacement for the GIF view library (com.ant.liao), which no registry serves: shows the given
 * image resource in the given size, animated when it is a GIF, or only its first frame (the cover)
 * for the COVER type or after showCover(). Only the members the app calls.
 */
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

public class GifView extends View {

	public enum GifImageType {
		/** 只显示第一帧 */
		COVER
	}

	private Movie movie;
	private Drawable image;
	private int showWidth = -1, showHeight = -1;
	private boolean coverOnly;
	private long movieStart;

	public GifView(Context context) {
		super(context);
	}

	public void setGifImage(int resId) {
		movie = null;
		image = null;
		try {
			InputStream in = getResources().openRawResource(resId);
			try {
				movie = Movie.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			movie = null;
		}
		if (movie == null || movie.width() <= 0)
			image = getResources().getDrawable(resId);
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	public void setShowDimension(int width, int height) {
		showWidth = width;
		showHeight = height;
		requestLayout();
	}

	public void setGifImageType(GifImageType type) {
		coverOnly = type == GifImageType.COVER;
		invalidate();
	}

	/** 停在第一帧 */
	public void showCover() {
		coverOnly = true;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = showWidth, h = showHeight;
		if (w < 0 || h < 0) {
			w = movie != null ? movie.width() : image != null ? image.getIntrinsicWidth() : 0;
			h = movie != null ? movie.height() : image != null ? image.getIntrinsicHeight() : 0;
		}
		setMeasuredDimension(resolveSize(Math.max(w, 0), widthMeasureSpec), resolveSize(Math.max(h, 0), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		if (movie != null && movie.width() > 0) {
			long now = SystemClock.uptimeMillis();
			if (movieStart == 0)
				movieStart = now;
			int duration = movie.duration();
			movie.setTime(coverOnly || duration <= 0 ? 0 : (int) ((now - movieStart) % duration));
			canvas.save();
			canvas.scale((float) w / movie.width(), (float) h / movie.height());
			movie.draw(canvas, 0, 0);
			canvas.restore();
			if (!coverOnly && duration > 0)
				invalidate();
		} else if (image != null) {
			image.setBounds(0, 0, w, h);
			image.draw(canvas);
		}
	}
}
