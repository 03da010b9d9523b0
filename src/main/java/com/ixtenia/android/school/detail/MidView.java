/*
 * Draws a fixed-layout bar: a line image, a background bar, a flower badge with the number text on
 * it, an arrow while enabled, and a label in the configured color. Every position is in design
 * units, scaled on screen by Utils.xscale and Utils.yscale. A touch that starts and ends inside
 * touch_rect calls the OnClickMidView listener, and only while the view is enabled.
 */
package com.ixtenia.android.school.detail;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

public class MidView extends View
{


	public interface OnClickMidView extends OnClickListener
	{

	}

	Resources rs;
	float bar_width = 0;
	float bar_height = 0;
	boolean  isEnable = true ;
	
	RectF touch_rect;
	Bitmap classroom_line, flower, mid_bg, mid_row;

	public MidView(Context context)
	{
		this(context, null);
		// The label is set after delegating, because the two-argument constructor leaves it empty.
		text = getContext().getString(R.string.test_in);
	}

	public MidView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		rs = context.getResources();
		classroom_line = BitmapFactory.decodeResource(rs, R.drawable.classroom_line);
		flower = BitmapFactory.decodeResource(rs, R.drawable.flower);
		mid_bg = BitmapFactory.decodeResource(rs, R.drawable.mid_bg);
		mid_row = BitmapFactory.decodeResource(rs, R.drawable.mid_row);
		bar_width = mid_bg.getWidth();
		bar_height = mid_bg.getHeight();
		// The screen-pixel hit area starts at design point (16, 51) and has mid_bg's size, scaled
		// on each axis.
		touch_rect = new RectF(Utils.xscale * 16, Utils.yscale * 51, bar_width * Utils.xscale + Utils.xscale * 16, bar_height * Utils.yscale + Utils.yscale * 51);

	}
	/**
	 * Enabled shows the test_in label and the arrow and accepts touches; disabled shows test_ok,
	 * hides the arrow and ignores touches.
	 */
	public void setIsEnable(boolean t)
	{
		isEnable=t;
		if(isEnable)
		{
			text = getContext().getString(R.string.test_in);
		}
		else
		{
			text = getContext().getString(R.string.test_ok);
		}
		
	}
	String text = "";
	String number = "11000";
	String color = "#f28292";

	public void setText(String tx)
	{
		text = tx;
		
	}

	private OnClickMidView listen;

	public void setOnClickMidView(OnClickMidView ls)
	{
		listen = ls;
	}

	boolean isTouch = false;

	/**
	 * ACTION_DOWN inside the area arms isTouch, and a later ACTION_UP inside calls the listener
	 * once. Touches outside return false, and the listener must be set before an up arrives.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(!isEnable)
		{
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		if (touch_rect.contains(x, y))
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				x = event.getX();
				y = event.getY();
				if (touch_rect.contains(x, y))
				{
					isTouch = true;
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (isTouch)
				{
					listen.onClick(this);
					isTouch = false;
				}
			}
			return true;
		}
		else
		{
			return false;
		}

		

	}

	public void setNumber(String nb)
	{
		number = nb;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	Matrix matrix = new Matrix();

	@Override
	protected void onDraw(Canvas canvas)
	{
		// 绘制背景
		canvas.save();

		// Scaling is applied first, so every offset below is in design units.
		matrix.setScale(Utils.xscale, Utils.yscale);
		canvas.concat(matrix);

		Matrix mat = new Matrix();
		mat.setTranslate(54, 0);

		canvas.drawBitmap(classroom_line, mat, null);

		mat = new Matrix();
		mat.setTranslate(24, 51);

		canvas.drawBitmap(mid_bg, mat, null);

		mat = new Matrix();
		mat.setTranslate(1, 29);

		canvas.drawBitmap(flower, mat, null);

		if (isEnable)
		{
			mat = new Matrix();
			// Centers the arrow on the bar: a 60-high bar and a 20-high arrow give y = 51 + 20 =
			// 71.
			mat.setTranslate(538, 51 + (mid_bg.getHeight() - mid_row.getHeight()) / 2f);

			canvas.drawBitmap(mid_row, mat, null);
		}

		Paint pat = new Paint();
		pat.setColor(Color.parseColor(color));
		pat.setTextSize(30);
		pat.setAntiAlias(true);
		Rect rect = new Rect();
		pat.getTextBounds(text, 0, text.length(), rect);
		// Integer halving centers the label in the bar: a 60-high bar and 21-high text give 19, so
		// the baseline is at 19 + 67 = 86.
		float dh = (mid_bg.getHeight() - rect.height()) / 2;

		canvas.drawText(text, 120, dh+51+16, pat);

		pat.setTextSize(26);
		pat.setColor(Color.WHITE);
		pat.getTextBounds(number, 0, number.length(), rect);
		float dw = (flower.getWidth() - rect.width()) / 2f;
		dh = (flower.getHeight() - rect.height()) / 2;

		canvas.drawText(number, dw - 12 + 8, 25 + dh, pat);

		canvas.restore();
	}
}
