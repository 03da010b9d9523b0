/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: the
 * legend (each line's key in its colour, along the top), unless hidden.
 */
package org.xclcharts.renderer.plot;

public class PlotLegend {

	private boolean visible = true;

	public void hide() {
		visible = false;
	}

	public boolean isShow() {
		return visible;
	}
}
