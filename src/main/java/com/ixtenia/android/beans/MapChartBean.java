/*
 * Read-only health curve made of untyped point lists plus a total increment; Gson fills the
 * numbers inside them as Double, so callers must cast.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 健康曲线(/v4/health/curve)：每个点为 [值1, 值2, (值3), 日期(秒)]，以及累计增加值
 */
public class MapChartBean {

	private List<List<Object>> list;
	private float increment;

	public List<List<Object>> getList() {
		return list;
	}

	public float getIncrement() {
		return increment;
	}
}
