/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: the
 * horizontal grid lines of the plot area, one per value-axis tick, drawn once shown.
 */
package org.xclcharts.renderer.plot;

import android.graphics.Color;
import android.graphics.Paint;

public class PlotGrid {

	private final Paint horizontalLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean horizontalLinesVisible;

	public PlotGrid() {
		horizontalLinePaint.setColor(Color.LTGRAY);
		horizontalLinePaint.setStrokeWidth(1);
	}

	public Paint getHorizontalLinePaint() {
		return horizontalLinePaint;
	}

	public void showHorizontalLines() {
		horizontalLinesVisible = true;
	}

	public boolean isShowHorizontalLines() {
		return horizontalLinesVisible;
	}
}
