/*
 * Draws the left-hand value axis for a line chart: whole-number data-axis labels and light
 * horizontal grid lines, with the category axis hidden. Callers set labels, line data and the
 * range, then call startRender, which only configures the chart. Unlike LineChartView, startRender
 * does not invalidate and the constructors do not clear the will-not-draw flag, so the drawing
 * happens on whatever draw pass comes next. render sizes and pads the chart the same way as
 * LineChartView and draws it.
 */
package com.ixtenia.android.home.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixtenia.android.utils.Utils;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.xclcharts.chart.LineChart;
import org.xclcharts.chart.LineData;
import org.xclcharts.common.IFormatterTextCallBack;
import org.xclcharts.view.GraphicalView;

public class LineChartViewleft extends GraphicalView {

	// 定义图表对象
	protected LineChart chart = new LineChart();

	// 类别轴数据
	protected LinkedList<String> labels = new LinkedList<String>();

	// 数据
	protected LinkedList<LineData> chartData = new LinkedList<LineData>();

	int max;
	int min;
	int step;

	public LineChartViewleft(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LineChartViewleft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartViewleft(Context context) {
		super(context);
	}

	public void setLabels(LinkedList<String> labels) {
		this.labels = labels;
	}

	public void setLineData(LinkedList<LineData> chartData) {
		this.chartData = chartData;
	}

	/**
	 * 开始渲染
	 */
	public void startRender() {
		// Only configures the chart; nothing here asks for a redraw.
		chartRender();
	}

	public void setRangle(int min, int max, int step) {
		this.min = min;
		this.max = max;
		this.step = step;
	}

	/**
	 * 
	 * 图表渲染
	 */
	public void chartRender() {
		try {

			// 必须软件
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			chart.setCategories(labels);

			// 数据源 Y轴的属性
			chart.setDataSource(chartData);
			// The axis bounds and step come from setRangle, and all three are 0 if it was never
			// called.
			chart.getDataAxis().setAxisMax(max);
			chart.getDataAxis().setAxisMin(min);
			chart.getDataAxis().hideAxisLine();
			chart.getDataAxis().hideTickMarks();
			chart.getDataAxis().setAxisSteps(step);
			chart.getDataAxis().getTickLabelPaint()
					.setColor(Color.parseColor("#666666"));
			chart.getDataAxis()
					.setTickLabelMargin((int) (12 * Utils.xscale));
			chart.getDataAxis().getTickLabelPaint()
					.setTextSize(20 * Utils.xscale);

			chart.getCategoryAxis().setTickLabelMargin(
					(int) (31 * Utils.xscale));
			// 自定义轴的value
			chart.getDataAxis().setLabelFormatter(new IFormatterTextCallBack() {
				public String textFormatter(String value) {
					Double tmp = Double.parseDouble(value);
					DecimalFormat df = new DecimalFormat("#0");
					String label = df.format(tmp).toString();
					return (label);
				}
			});
			chart.getCategoryAxis().hide();
			// Horizontal grid lines in light gray with stroke width 0, which Android draws as a
			// one-pixel hairline.
			chart.getPlotGrid().getHorizontalLinePaint()
					.setColor(Color.parseColor("#e3e3e3"));
			chart.getPlotGrid().getHorizontalLinePaint()
					.setStyle(Paint.Style.STROKE);
			chart.getPlotGrid().getHorizontalLinePaint()
					.setStrokeWidth(0);
			chart.getPlotGrid().showHorizontalLines();
			chart.disableHighPrecision();
			chart.disablePanMode();
			chart.getPlotLegend().hide();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// This size-based range is replaced in render by the range taken from the layout params.
		chart.setChartRange(w, h);
	}

	/**
	 * 开始渲染图表
	 * 
	 * @param canvas
	 */
	@Override
	public void render(Canvas canvas) {
		try {
			// The range is set from the layout params less 10 px on each draw, with the same
			// scaled padding as LineChartView.
			chart.setChartRange(0f, 0f, this.getLayoutParams().width - 10,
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
