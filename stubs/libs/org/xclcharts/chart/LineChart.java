/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: a line
 * chart. render(Canvas) draws, inside the chart range less the padding, the horizontal grid, the
 * axes with their tick marks and labels, each LineData as a polyline with its dots, and the legend,
 * as the settings ask. The categories sit in equal slots along the x axis, one point per category.
 * Only the members the app calls.
 */
package org.xclcharts.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.xclcharts.renderer.XEnum;
import org.xclcharts.renderer.axis.CategoryAxis;
import org.xclcharts.renderer.axis.DataAxis;
import org.xclcharts.renderer.plot.PlotGrid;
import org.xclcharts.renderer.plot.PlotLegend;

import java.util.LinkedList;
import java.util.List;

public class LineChart {

	private LinkedList<String> categories = new LinkedList<String>();
	private LinkedList<LineData> dataSource = new LinkedList<LineData>();
	private final DataAxis dataAxis = new DataAxis();
	private final CategoryAxis categoryAxis = new CategoryAxis();
	private final PlotGrid plotGrid = new PlotGrid();
	private final PlotLegend plotLegend = new PlotLegend();
	private float left, top, right, bottom;
	private float padLeft, padTop, padRight, padBottom;
	private boolean axesClosed = true;
	private boolean dyLine, highPrecision = true, panMode = true;

	public void setCategories(LinkedList<String> categories) {
		this.categories = categories;
	}

	public void setDataSource(LinkedList<LineData> dataSource) {
		this.dataSource = dataSource;
	}

	public DataAxis getDataAxis() {
		return dataAxis;
	}

	public CategoryAxis getCategoryAxis() {
		return categoryAxis;
	}

	public PlotGrid getPlotGrid() {
		return plotGrid;
	}

	public PlotLegend getPlotLegend() {
		return plotLegend;
	}

	/** 触摸时的十字线(本替代品不处理触摸，只记下设置) */
	public void showDyLine() {
		dyLine = true;
	}

	/** 是否画出上边与右边的轴线 */
	public void setAxesClosed(boolean closed) {
		axesClosed = closed;
	}

	public void disableHighPrecision() {
		highPrecision = false;
	}

	/**
	 * Only records the flag, which render never reads. In XCL-Charts, disablePanMode stops the
	 * user from dragging the chart.
	 */
	public void disablePanMode() {
		panMode = false;
	}

	public void setChartRange(float width, float height) {
		setChartRange(0, 0, width, height);
	}

	public void setChartRange(float startX, float startY, float width, float height) {
		left = startX;
		top = startY;
		right = startX + width;
		bottom = startY + height;
	}

	public void setPadding(float left, float top, float right, float bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
	}

	public boolean render(Canvas canvas) {
		float pl = left + padLeft, pt = top + padTop, pr = right - padRight, pb = bottom - padBottom;
		if (canvas == null || pr <= pl || pb <= pt)
			return false;
		double min = dataAxis.getAxisMin(), max = dataAxis.getAxisMax(), steps = dataAxis.getAxisSteps();
		if (max <= min)
			max = min + 1;
		float ph = pb - pt;

		// 横向网格线与 y 轴刻度
		if (steps > 0) {
			Paint labelPaint = dataAxis.getTickLabelPaint();
			labelPaint.setTextAlign(Paint.Align.RIGHT);
			for (double v = min; v <= max + steps / 1000; v += steps) {
				float y = (float) (pb - (v - min) / (max - min) * ph);
				if (plotGrid.isShowHorizontalLines())
					canvas.drawLine(pl, y, pr, y, plotGrid.getHorizontalLinePaint());
				if (dataAxis.isShowTickMarks())
					canvas.drawLine(pl - 6, y, pl, y, dataAxis.getAxisPaint());
				if (dataAxis.isShow())
					canvas.drawText(dataAxis.format(v), pl - dataAxis.getTickLabelMargin(),
							y + labelPaint.getTextSize() / 3, labelPaint);
			}
		}
		if (dataAxis.isShowAxisLine()) {
			canvas.drawLine(pl, pt, pl, pb, dataAxis.getAxisPaint());
			if (axesClosed)
				canvas.drawLine(pr, pt, pr, pb, dataAxis.getAxisPaint());
		}

		// x 轴与类别标签
		int n = categories == null ? 0 : categories.size();
		float slot = n > 0 ? (pr - pl) / n : 0;
		Paint catPaint = categoryAxis.getTickLabelPaint();
		catPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			float x = pl + slot * (i + 0.5f);
			if (categoryAxis.isShowTickMarks())
				canvas.drawLine(x, pb, x, pb + 6, categoryAxis.getAxisPaint());
			if (categoryAxis.isShow())
				canvas.drawText(categories.get(i), x, pb + categoryAxis.getTickLabelMargin(), catPaint);
		}
		if (categoryAxis.isShowAxisLine()) {
			canvas.drawLine(pl, pb, pr, pb, categoryAxis.getAxisPaint());
			if (axesClosed)
				canvas.drawLine(pl, pt, pr, pt, categoryAxis.getAxisPaint());
		}

		// 折线与点
		if (dataSource != null && n > 0) {
			for (LineData line : dataSource) {
				List<Double> values = line.getDataSet();
				if (values == null)
					continue;
				Path path = new Path();
				boolean started = false;
				int count = Math.min(values.size(), n);
				for (int i = 0; i < count; i++) {
					Double v = values.get(i);
					if (v == null) {
						started = false;
						continue;
					}
					float x = pl + slot * (i + 0.5f);
					float y = (float) (pb - (v - min) / (max - min) * ph);
					if (started)
						path.lineTo(x, y);
					else
						path.moveTo(x, y);
					started = true;
				}
				canvas.drawPath(path, line.getLinePaint());
				if (line.getDotStyle() == XEnum.DotStyle.DOT) {
					for (int i = 0; i < count; i++) {
						Double v = values.get(i);
						if (v != null)
							canvas.drawCircle(pl + slot * (i + 0.5f), (float) (pb - (v - min) / (max - min) * ph),
									line.getDotRadius(), line.getDotPaint());
					}
				}
			}
		}

		// 图例：各线的 key，按线的颜色排在顶部
		if (plotLegend.isShow() && dataSource != null) {
			float x = pl;
			for (LineData line : dataSource) {
				Paint p = new Paint(catPaint);
				p.setTextAlign(Paint.Align.LEFT);
				p.setColor(line.getLinePaint().getColor());
				canvas.drawText(line.getLineKey(), x, top + p.getTextSize(), p);
				x += p.measureText(line.getLineKey()) + 20;
			}
		}
		return true;
	}
}
