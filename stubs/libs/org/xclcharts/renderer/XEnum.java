/*
 * Replacement for the chart library XCL-Charts (org.xclcharts), which no registry serves: the
 * enums the app uses.
 */
package org.xclcharts.renderer;

public class XEnum {

	/** 折线上的点：DOT 为实心圆 */
	public enum DotStyle {
		/**
		 * Only DOT exists here. XCL-Charts' DotStyle also has HIDE, RING, TRIANGLE and RECT.
		 */
		DOT
	}
}
