/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: the
 * value (y) axis, from axisMin to axisMax with a tick every axisSteps.
 */
package org.xclcharts.renderer.axis;

import org.xclcharts.common.IFormatterTextCallBack;

public class DataAxis extends Axis {

	private double axisMax = 100, axisMin = 0, axisSteps = 10;
	private IFormatterTextCallBack labelFormatter;

	public void setAxisMax(double max) {
		axisMax = max;
	}

	public void setAxisMin(double min) {
		axisMin = min;
	}

	public void setAxisSteps(double steps) {
		axisSteps = steps;
	}

	public double getAxisMax() {
		return axisMax;
	}

	public double getAxisMin() {
		return axisMin;
	}

	public double getAxisSteps() {
		return axisSteps;
	}

	public void setLabelFormatter(IFormatterTextCallBack formatter) {
		labelFormatter = formatter;
	}

	/** 刻度值的文字 */
	public String format(double value) {
		String s = Double.toString(value);
		return labelFormatter == null ? s : labelFormatter.textFormatter(s);
	}
}
