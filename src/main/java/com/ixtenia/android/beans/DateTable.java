/*
 * Read-only bookable day; date is a string and must be parsed before use.
 */
package com.ixtenia.android.beans;

/**
 * 预约日期的一天：date 为秒，am/pm 为 0 时不可约。
 */
public class DateTable {
	private String date;
	private int am;
	private int pm;

	public String getDate() {
		return date;
	}
	public int getAm() {
		return am;
	}
	public int getPm() {
		return pm;
	}
}
