/*
 * Plays an animated image from a raw resource by drawing, on each draw, the frame that matches the
 * elapsed time. setImgId decodes the resource, and onDraw loops the animation from the first draw
 * onward.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyGifView extends ImageView {

	private Movie movie;
	private long movieStart;
	private int id;

	public void setImgId(int id) {
		this.id = id;
		setupViews();
	}

	public MyGifView(Context context) {
		super(context);
	}

	public MyGifView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public MyGifView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	private void setupViews() {
		movie = Movie.decodeStream(getResources().openRawResource(id));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		// The first draw marks time zero for the loop.
		if (movieStart == 0) {
			movieStart = curTime;
		}
		if (movie != null) {
			int duraction = movie.duration();
			// 单帧图片的时长为0，只绘制第一帧
			int relTime = duraction == 0 ? 0 : (int) ((curTime - movieStart) % duraction);
			movie.setTime(relTime);
			movie.draw(canvas, 0, 0);
			// Requesting another draw each time keeps the animation advancing for as long as the
			// view is drawn.
			invalidate();
		}
		super.onDraw(canvas);
	}
}
