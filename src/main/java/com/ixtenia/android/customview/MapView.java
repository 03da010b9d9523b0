/*
 * Plots a list of floats as a connected polyline, scaling the values between their minimum and
 * maximum to fit the view height. initView must run after layout, so that the width, height and
 * horizontal step are known. setArray supplies the data, and startInvalidate requests a redraw.
 * Until both initView and setArray have run, draw paints only the background.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class MapView extends View {

	float dx = 0, w, h;
	int x_all = 7;
	Double y_all = 220.0;
	int line_color = Color.RED;
	int bg_color = Color.WHITE;
	int pen_width = 1;
	List<Float> startNumbers;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineColor(String color_argb) {
		line_color = Color.parseColor(color_argb);
	}

	public void setBackground(String color_argb) {
		bg_color = Color.parseColor(color_argb);
	}

	public void setPenWidth(int w) {
		pen_width = w;
	}

	public void initView() {
		w = getWidth();
		h = getHeight();
		// Splits the width minus a 20-pixel margin into seven steps; for example, a width of 720
		// gives dx 100, and point i is drawn at dx * (i + 1).
		dx = (w - 20) / x_all;
	}

	public void setArray(List<Float> alist) {
		startNumbers = alist;
	}

	public void startInvalidate() {
		invalidate();
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(bg_color);

		if (w <= 0 || h <= 0 || startNumbers == null
				|| startNumbers.size() == 0)
			return;

		Paint paint;
		Double maxBtc = 0.0;
		Double minBtc = Double.MAX_VALUE;
		Double dy = 0.0;
		for (int i = 0; i < startNumbers.size(); i++) {
			maxBtc = Math.max(startNumbers.get(i), maxBtc);
			minBtc = Math.min(startNumbers.get(i), minBtc);
		}

		// Scaling applies only when every value is non-negative and the values are not all equal.
		// Otherwise dy stays 0, and every point lands at the same height, h - 13.
		if (maxBtc >= 0 && minBtc >= 0 && maxBtc > minBtc) {
			y_all = maxBtc - minBtc;
			dy = (h - 20) / y_all;
		}

		paint = new Paint(4);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(pen_width);
		paint.setColor(line_color);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setAntiAlias(true);

		for (int i = 0; i < startNumbers.size() - 1; i++) {
			float fromX = dx * (i + 1);
			// Maps a value v to h - 13 - (v - min) * dy, so the minimum sits at h - 13 and the
			// maximum at 7. For example, with h = 220, values of 10 and 30 land at 207 and 7.
			float fromY = (float) (h - 20 - (startNumbers.get(i) * dy) + minBtc
					* dy + 7);

			float toX = dx * (i + 2);
			float toY = (float) (h - 20 - (startNumbers.get(i + 1) * dy)
					+ minBtc * dy + 7);

			canvas.drawLine(fromX, fromY, toX, toY, paint);
		}
		maxBtc = 0.0;
		minBtc = Double.MAX_VALUE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;
		if (widthMode == MeasureSpec.EXACTLY) {// Must be this size
			width = widthSize;
		} else if (widthMode == MeasureSpec.AT_MOST) {// Can't be bigger than...
			width = widthSize;
		} else {// Be whatever you want
			width = widthSize;
		}

		if (heightMode == MeasureSpec.EXACTLY) {// Must be this size
			height = heightSize;
		} else if (heightMode == MeasureSpec.AT_MOST) {// Can't be bigger than...
			height = heightSize;
		} else {// Be whatever you want
			height = heightSize;
		}
		setMeasuredDimension(width, height);
	}
}
