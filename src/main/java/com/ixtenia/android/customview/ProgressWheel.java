/*
 * Indeterminate spinner drawn as a full rim circle with a 100-degree bar arc whose position
 * advances with elapsed time. Attributes are read once in the constructor, and onSizeChanged
 * centres the circle in the view. While isSpinning is true, onDraw keeps redrawing through
 * invalidate; spin() and stopSpinning() switch that loop on and off.
 */
package com.ixtenia.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.ixtenia.android.R;

/**
 * 转圈的加载进度：spin()开始转动，stopSpinning()停止（只剩底圈）
 */
public class ProgressWheel extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF circleBounds = new RectF();
	private int circleRadius;
	private boolean fillRadius;
	private float spinSpeed; // 每秒转过的角度
	private boolean isSpinning;
	private float angle;
	private long lastTime;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		barPaint.setColor(a.getColor(R.styleable.ProgressWheel_matProg_barColor, 0xAA000000));
		barPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_matProg_barWidth, 4 * density));
		rimPaint.setColor(a.getColor(R.styleable.ProgressWheel_matProg_rimColor, 0x00FFFFFF));
		rimPaint.setStrokeWidth(a.getDimension(R.styleable.ProgressWheel_matProg_rimWidth, 4 * density));
		circleRadius = (int) a.getDimension(R.styleable.ProgressWheel_matProg_circleRadius, 28 * density);
		fillRadius = a.getBoolean(R.styleable.ProgressWheel_matProg_fillRadius, false);
		// The attribute is in turns per second, so the default of 0.75 turns gives 270 degrees per
		// second.
		spinSpeed = a.getFloat(R.styleable.ProgressWheel_matProg_spinSpeed, 0.75f) * 360f;
		isSpinning = a.getBoolean(R.styleable.ProgressWheel_matProg_progressIndeterminate, false);
		a.recycle();
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float bar = barPaint.getStrokeWidth();
		// The radius leaves room for the bar stroke. For example, a 200×150 view with a 12 px bar
		// and an 84 px circleRadius gives min(84, 75 − 12) = 63. With fillRadius set, the
		// attribute radius is ignored.
		float r = fillRadius ? Math.min(w, h) / 2f - bar : Math.min(circleRadius, Math.min(w, h) / 2f - bar);
		circleBounds.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(circleBounds, 360, 360, false, rimPaint);
		if (!isSpinning)
			return;
		long now = SystemClock.uptimeMillis();
		// The advance is speed times elapsed time, so the rate does not depend on frame rate: at
		// 270°/s, a 16 ms frame moves the bar 4.32°.
		angle = (angle + spinSpeed * (now - lastTime) / 1000f) % 360;
		lastTime = now;
		// The −90 offset makes angle 0 start the bar at the top of the circle.
		canvas.drawArc(circleBounds, angle - 90, 100, false, barPaint);
		invalidate();
	}

	public void spin() {
		// Resetting the clock keeps the first frame from jumping by the whole time spent stopped.
		lastTime = SystemClock.uptimeMillis();
		isSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		isSpinning = false;
		angle = 0;
		invalidate();
	}
}
