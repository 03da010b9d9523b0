/*
 * Extends Gallery into a cover flow by reshaping every child as it is laid out and drawn.
 * getEffectFactor turns a child's horizontal offset from the centre into a signed factor, and both
 * getChildStaticTransformation (alpha, rotation, scale) and drawChild (colour saturation) use it,
 * so all effects grow together as a child moves away. The tuning fields are read from XML
 * attributes in the constructor and can be changed later through the setters. Item clicks are
 * forwarded to a FancyItemClickListener as a plain position.
 */
package com.ixtenia.android.home.fancycoverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.ixtenia.android.R;

/**
 * 封面流：离中心越远的项越小（缩放以 scaleDownGravity 处为基点）、越淡、越灰，并绕竖轴旋转，
 * 效果在 actionDistance 像素处达到 unselectedXxx / maxRotation 的值（Integer.MAX_VALUE：半个控件宽）。
 * 点击某一项时回调 FancyItemClickListener。
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	/**
	 * Each unselected value is what a child gets at full distance (factor 1); a centred child
	 * (factor 0) is drawn at full alpha, full colour and size 1.
	 */
	private float unselectedAlpha = 0.3f;
	private float unselectedSaturation = 0.0f;
	private float unselectedScale = 0.75f;
	private float scaleDownGravity = 0.5f;
	private int maxRotation = 75;
	/**
	 * Integer.MAX_VALUE means no fixed distance, and half the current width is used instead.
	 */
	private int actionDistance = Integer.MAX_VALUE;
	private boolean reflectionEnabled = false;

	/**
	 * A single Camera is reused for every child, so each use saves and restores it.
	 */
	private final Camera camera = new Camera();
	/**
	 * Reused for every saturation layer; only its colour filter changes between children.
	 */
	private final Paint saturationPaint = new Paint();
	private FancyItemClickListener fancyItemListener;

	public FancyCoverFlow(Context context) {
		this(context, null);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.galleryStyle);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Gallery calls getChildStaticTransformation only when static transformations are enabled,
		// so without this no effect would show.
		setStaticTransformationsEnabled(true);
		// Each attribute falls back to the field's current default when it is missing from XML.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
		unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, unselectedAlpha);
		unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, unselectedSaturation);
		unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, unselectedScale);
		maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, maxRotation);
		scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, scaleDownGravity);
		actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, actionDistance);
		// TypedArray must be recycled after use.
		a.recycle();
	}

	/**
	 * Also passes the value to Gallery, which has its own unselected alpha, so both stay equal.
	 */
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		this.unselectedAlpha = unselectedAlpha;
	}

	public void setUnselectedSaturation(float unselectedSaturation) {
		this.unselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		this.unselectedScale = unselectedScale;
	}

	public void setScaleDownGravity(float scaleDownGravity) {
		this.scaleDownGravity = scaleDownGravity;
	}

	public void setMaxRotation(int maxRotation) {
		this.maxRotation = maxRotation;
	}

	public void setActionDistance(int actionDistance) {
		this.actionDistance = actionDistance;
	}

	public void setReflectionEnabled(boolean reflectionEnabled) {
		this.reflectionEnabled = reflectionEnabled;
	}

	/**
	 * Installs a new item click listener on every call, replacing any earlier one; a null listener
	 * makes clicks do nothing.
	 */
	public void setFancyItemListener(FancyItemClickListener listener) {
		fancyItemListener = listener;
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (fancyItemListener != null) {
					fancyItemListener.onClick(position);
				}
			}
		});
	}

	/**
	 * 子项中心离控件中心的距离与 actionDistance 之比，取值 -1 ~ 1
	 */
	private float getEffectFactor(View child) {
		// Example: width 720 gives centre 360, and with the default actionDistance the divisor is
		// also 360.
		float center = getWidth() / 2.0f;
		float distance = actionDistance == Integer.MAX_VALUE ? center : actionDistance;
		// A zero or negative distance would divide by zero or flip the sign, so it turns all
		// effects off instead.
		if (distance <= 0) {
			return 0;
		}
		// Example: a child at left 600 with width 120 has centre 660, so (660 - 360) / 360 =
		// 0.833; a child further out is clamped to 1 on the next line.
		float offset = (child.getLeft() + child.getWidth() / 2.0f - center) / distance;
		return Math.max(-1f, Math.min(1f, offset));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float factor = getEffectFactor(child);
		float effect = Math.abs(factor);
		// Gallery reuses the Transformation, so it is cleared first, and TYPE_BOTH makes both the
		// alpha and the matrix apply.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// Alpha falls linearly from 1 to unselectedAlpha: at factor 0.833 with the default 0.3 it
		// is 1 - 0.833 * 0.7 = 0.417.
		t.setAlpha(1 - effect * (1 - unselectedAlpha));

		// Scale falls the same way: 1 - 0.833 * 0.25 = 0.792 with the default 0.75.
		float scale = 1 - effect * (1 - unselectedScale);
		float pivotX = child.getWidth() / 2.0f;
		// The pivot's height fraction is scaleDownGravity, so 0.5 shrinks about the centre and 1.0
		// keeps the bottom edge fixed.
		float pivotY = child.getHeight() * scaleDownGravity;
		Matrix matrix = t.getMatrix();
		camera.save();
		// The sign follows the side: a child right of centre at factor 0.833 turns by -62.5
		// degrees with the default 75.
		camera.rotateY(-factor * maxRotation);
		camera.getMatrix(matrix);
		camera.restore();
		// The pre and post translations move the pivot to the origin and back, so both the camera
		// rotation and the scale act about the pivot and not the child's top-left corner.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postScale(scale, scale);
		matrix.postTranslate(pivotX, pivotY);
		return true;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float effect = Math.abs(getEffectFactor(child));
		// A saturation of 1 or more, or a centred child, needs no filter, so the layer is skipped.
		if (unselectedSaturation >= 1 || effect == 0) {
			return super.drawChild(canvas, child, drawingTime);
		}
		ColorMatrix colorMatrix = new ColorMatrix();
		// Saturation falls from 1 to unselectedSaturation; with the default 0 a child at factor 1
		// is drawn in grey.
		colorMatrix.setSaturation(1 - effect * (1 - unselectedSaturation));
		saturationPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
		// The child is drawn into an off-screen layer which is then composited through the paint's
		// colour filter; restoreToCount ends that layer.
		int count = canvas.saveLayer(null, saturationPaint);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return result;
	}

	/**
	 * Lets adapters build layout params through this class with the same width and height
	 * arguments as Gallery's.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}
}
