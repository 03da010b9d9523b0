/*
 * Draws evenly spaced horizontal divider lines over a red fill, each labelled with one string from
 * a list plus a unit suffix. The spacing dy comes from the stored size, the padding and the label
 * count. dy is recomputed only in initPaint and setLabel, so setSize and setMapPadding must be
 * called before setLabel to take effect. draw renders the lines and labels only once a label list
 * has been set.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class MapLineView extends View {

	private ArrayList<String> labels;
	/**
	 * These default dimensions decide the spacing until setSize is called.
	 */
	private float s_width = 720;
	private float s_height = 1280;
	private int y_tick_number = 5;
	private String unitString;
	int p_left, p_right, p_top;
	int p_bottom = 0;
	private float dy;
	private Paint splitLinePaint = new Paint();
	private Paint labelPaint = new Paint();

	public MapLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MapLineView(Context con) {
		super(con);
		initPaint();
	}

	public void setSize(float w, float h) {
		s_width = w;
		s_height = h;
	}

	public void setMapPadding(int left, int right, int top, int bottom) {
		p_left = left;
		p_right = right;
		p_top = top;
		p_bottom = bottom;
	}

	public void setLabel(ArrayList<String> ls, String unit_string) {
		// The previously held list is emptied when a different list replaces it, so the caller's
		// old list object loses its contents.
		if (labels != null && labels != ls) {
			labels.clear();
		}
		this.labels = ls;

		this.unitString = unit_string;
		if (this.labels != null) {
			int num = this.labels.size();
			// With one label or none, the divisor below would be zero, so the earlier tick count
			// and spacing are kept.
			if (num > 1) {
				y_tick_number = num;

				// Example: a height of 1280 with top and bottom padding of 40 each and 5 labels
				// gives (1280 - 80) / 4 = 300 between lines.
				dy = (s_height - p_top - p_bottom) / (y_tick_number -1);
			}
		}
	}

	private void initPaint() {
		// 设置分割线样式
		setSplitStyle(1, 0xff888888);
		// 设置Label标签样式
		setLabelPaint(14, 0xff000000);

		// Uses the defaults (height 1280, no padding, 5 ticks), which gives a spacing of 320.
		dy = (s_height - p_top - p_bottom) / (y_tick_number - 1);
	}

	/******
	 * 设置分隔线画笔
	 */
	public void setSplitStyle(int linewidth, int color) {
		splitLinePaint.setColor(color);
		splitLinePaint.setStyle(Paint.Style.STROKE);
		splitLinePaint.setStrokeWidth(linewidth);
	}

	public Paint getSplitStyle() {
		return splitLinePaint;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	/**
	 * 设置Label标签画笔样式
	 */
	public void setLabelPaint(float textsize, int color) {
		labelPaint.setColor(color);
		labelPaint.setStyle(Paint.Style.STROKE);
		labelPaint.setTextSize(textsize);
	}

	private void drawYAxisSplit(Canvas canvas) {
		if (canvas != null) {
			canvas.save();
			final float startX = p_left;
			final float stopX = s_width - p_right;
			float startY = 0;
			float stopY = 0;
			for (int i = 0; i < y_tick_number; i++) {
				// Line i sits at p_bottom + i * dy from the top edge, so 5 ticks with dy 300 and
				// p_bottom 40 fall at 40, 340, 640, 940 and 1240.
				startY = i * dy + p_bottom;
				stopY = i * dy + p_bottom;
				canvas.drawLine(startX, startY, stopX, stopY, splitLinePaint);
			}
			canvas.restore();
		}
	}

	private void drawYAxisLables(Canvas canvas) {
		if (canvas != null && labels != null) {

			canvas.save();
			float x = p_left;
			float y = 0;
			// Stops at whichever is smaller, the tick count or the list size, so a short list
			// leaves the extra lines unlabelled.
			for (int i = 0; i < y_tick_number && i < labels.size(); i++) {
				y = i * dy + p_bottom;
				canvas.drawText(labels.get(i) + unitString, x, y, labelPaint);
			}
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true consumes every touch on this view.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.RED);
		if (labels != null) {
			drawYAxisSplit(canvas);
			drawYAxisLables(canvas);
		}
		super.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// All three measure modes take the size from the spec unchanged, so the view takes exactly
		// the size its parent passes in.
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
