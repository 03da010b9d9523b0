/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: one line
 * of a LineChart (its values, key, colour, paints and dots).
 */
package org.xclcharts.chart;

import android.graphics.Paint;

import org.xclcharts.renderer.XEnum;

import java.util.LinkedList;

public class LineData {

	private String lineKey = "";
	private LinkedList<Double> dataSet = new LinkedList<Double>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private XEnum.DotStyle dotStyle = XEnum.DotStyle.DOT;
	private int dotRadius = 5;

	public LineData() {
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(3);
	}

	public void setLineKey(String key) {
		lineKey = key;
	}

	public String getLineKey() {
		return lineKey;
	}

	/** 线与点的颜色 */
	public void setLineColor(int color) {
		linePaint.setColor(color);
		dotPaint.setColor(color);
	}

	public void setDotStyle(XEnum.DotStyle style) {
		dotStyle = style;
	}

	public XEnum.DotStyle getDotStyle() {
		return dotStyle;
	}

	public void setDotRadius(int radius) {
		dotRadius = radius;
	}

	public int getDotRadius() {
		return dotRadius;
	}

	public Paint getLinePaint() {
		return linePaint;
	}

	public Paint getDotPaint() {
		return dotPaint;
	}

	public void setDataSet(LinkedList<Double> dataSet) {
		this.dataSet = dataSet;
	}

	public LinkedList<Double> getDataSet() {
		return dataSet;
	}
}
