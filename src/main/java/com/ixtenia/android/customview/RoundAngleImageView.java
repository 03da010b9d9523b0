/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view, with corner
 * radii roundWidth and roundHeight taken from attributes.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixtenia.android.R;

/**
 * 圆角图片：四角按roundWidth、roundHeight裁成圆角
 */
public class RoundAngleImageView extends ImageView {
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	private int roundWidth = 5;
	private int roundHeight = 5;

	public RoundAngleImageView(Context context) {
		this(context, null);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundAngleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
		// The defaults of 5 are in dp and are converted to pixels here; an attribute value
		// replaces them already in pixels.
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, (int) (roundWidth * density));
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, (int) (roundHeight * density));
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		// The path is reset and rebuilt on every draw, so size changes take effect without
		// allocating a new path.
		clipPath.reset();
		clipPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring returns the canvas to the state it had before the clip, for whatever draws
		// after this view.
		canvas.restore();
	}
}
