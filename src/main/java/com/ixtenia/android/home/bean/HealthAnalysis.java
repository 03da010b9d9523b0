/*
 * Holds one row of health analysis as display-ready strings plus an int status code.
 */
package com.ixtenia.android.home.bean;

/**
 * 健康分析的一条(/v4/health/healthAnalyze 的 data.list)：孕周或月龄、增长值、记录值、提示、状态(1 不足 2 正常 3 超标)、说明
 */
public class HealthAnalysis {

	private String date;
	private String add;
	private String record;
	private String tip;
	/**
	 * Only 1, 2 and 3 are given meanings in the class comment; other values pass through
	 * unchecked.
	 */
	private int status;
	private String description;

	public String getDate() {
		return date;
	}

	public String getAdd() {
		return add;
	}

	public String getRecord() {
		return record;
	}

	public String getTip() {
		return tip;
	}

	public int getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}
}
