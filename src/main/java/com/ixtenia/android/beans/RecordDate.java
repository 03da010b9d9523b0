/*
 * Holds three String values, is_examination, current_time and is_tips, with direct accessors. The
 * flag-like fields are Strings, so callers compare text, not ints.
 */
package com.ixtenia.android.beans;

public class RecordDate {
	private String is_examination;
	private String current_time;
	private String is_tips;

	public String getIs_examination() {
		return is_examination;
	}

	public void setIs_examination(String is_examination) {
		this.is_examination = is_examination;
	}

	public String getCurrent_time() {
		return current_time;
	}

	public void setCurrent_time(String current_time) {
		this.current_time = current_time;
	}

	public String getIs_tips() {
		return is_tips;
	}

	public void setIs_tips(String is_tips) {
		this.is_tips = is_tips;
	}
	

}
