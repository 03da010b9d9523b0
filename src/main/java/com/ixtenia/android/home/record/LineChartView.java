/*
 * Draws an XCL-Charts line chart with only the category (x) axis labels shown and the data axis
 * hidden. The caller sets labels, line data and the value range with setRangle, then calls
 * startRender. chartRender copies all of that into the chart and sets axis styling, and invalidate
 * makes the view redraw. render then sizes the chart from the layout params, applies scaled
 * padding and draws it on the canvas.
 */
package com.ixtenia.android.home.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.ixtenia.android.utils.Utils;

import java.util.LinkedList;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.view.GraphicalView;

public class LineChartView extends GraphicalView {
	int max;
	int min;
	int step;

	public LineChartView(Context context) {
		super(context);
		// Clears the will-not-draw flag so the view's draw pass is not skipped; each constructor
		// does this.
		setWillNotDraw(false);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	// 定义图表对象
	protected LineChart chart = new LineChart();

	// 类别轴数据
	protected LinkedList<String> labels = new LinkedList<String>();

	// 数据
	protected LinkedList<LineData> chartData = new LinkedList<LineData>();

	/**
	 * 开始渲染
	 */
	public void startRender() {
		// The chart is configured first and then invalidated, so the next draw uses the new
		// labels, data and range.
		chartRender();
		invalidate();
	}

	public void setLabels(LinkedList<String> labels) {
		this.labels = labels;
	}

	public void setLineData(LinkedList<LineData> chartData) {
		this.chartData = chartData;
	}

	/**
	 * These values reach the axis only in chartRender, so a change needs another startRender to
	 * show.
	 */
	public void setRangle(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	/**
	 * 
	 * 图表渲染
	 */
	public void chartRender() {
		try {

			// 必须软件
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// X轴类别
			chart.setCategories(labels);

			// 数据源
			chart.setDataSource(chartData);
			// If setRangle was never called, max, min and step are all 0.
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisMin(min);
			chart.getDataAxis().setAxisSteps(step);

			// X轴
			chart.getDataAxis().hide();
			chart.getCategoryAxis().getTickLabelPaint()
					.setColor(Color.parseColor("#666666"));
			chart.getCategoryAxis().getTickLabelPaint()
					.setTextSize(24 * Utils.xscale);
			chart.getCategoryAxis().hideAxisLine();
			chart.getCategoryAxis().hideTickMarks();
			chart.getCategoryAxis().setTickLabelMargin(
					(int) (28 * Utils.xscale));
			chart.getCategoryAxis().getAxisPaint()
					.setStrokeWidth(2 * Utils.density);
			chart.showDyLine();

			chart.setAxesClosed(false);
			chart.disableHighPrecision();
			chart.disablePanMode();

			chart.getPlotLegend().hide();
		} catch (Exception e) {
		}

	}

	/**
	 * 开始渲染图表
	 * 
	 * @param canvas
	 */
	@Override
	public void render(Canvas canvas) {
		try {
			// The range is taken from the layout params' width and height minus 10 px, replacing
			// the range set in onSizeChanged. The padding is the same scaled set LineChartViewleft
			// uses.
			this.chart.setChartRange(0f, 0f, this.getLayoutParams().width - 10,
					this.getLayoutParams().height - 10);
			chart.setPadding(55 * Utils.xscale, 15 * Utils.xscale,
					26 * Utils.xscale, 34 * Utils.xscale);
			chart.render(canvas);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
