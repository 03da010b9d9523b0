/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: what an
 * axis shows (line, tick marks, tick labels) and with which paints.
 */
package org.xclcharts.renderer.axis;

import android.graphics.Color;
import android.graphics.Paint;

public class Axis {

	protected final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint tickLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected boolean visible = true, axisLineVisible = true, tickMarksVisible = true;
	protected int tickLabelMargin = 10;

	Axis() {
		axisPaint.setColor(Color.BLACK);
		axisPaint.setStrokeWidth(1);
		tickLabelPaint.setColor(Color.BLACK);
		tickLabelPaint.setTextSize(18);
	}

	/** 整条轴(线、刻度、标签)都不画 */
	public void hide() {
		visible = false;
	}

	public void hideAxisLine() {
		axisLineVisible = false;
	}

	public void hideTickMarks() {
		tickMarksVisible = false;
	}

	public Paint getAxisPaint() {
		return axisPaint;
	}

	public Paint getTickLabelPaint() {
		return tickLabelPaint;
	}

	public void setTickLabelMargin(int margin) {
		tickLabelMargin = margin;
	}

	public boolean isShow() {
		return visible;
	}

	public boolean isShowAxisLine() {
		return visible && axisLineVisible;
	}

	public boolean isShowTickMarks() {
		return visible && tickMarksVisible;
	}

	public int getTickLabelMargin() {
		return tickLabelMargin;
	}
}
