/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: the
 * category (x) axis.
 */
package org.xclcharts.renderer.axis;

public class CategoryAxis extends Axis {
}
