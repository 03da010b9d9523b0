/*
 * Read-only recommended expert. Every field, including the flag and the id, is a string, so
 * is_experts must be compared with equals against "1", not with ==.
 */
package com.ixtenia.android.beans;

/**
 * 首页推荐的专家，is_experts 为 "1" 时显示。
 */
public class HomeExpertsBean {
	private String is_experts;
	private String head_url;
	private String name;
	private String employer;
	private String title;
	private String id;

	public String getIs_experts() {
		return is_experts;
	}
	public String getHead_url() {
		return head_url;
	}
	public String getName() {
		return name;
	}
	public String getEmployer() {
		return employer;
	}
	public String getTitle() {
		return title;
	}
	public String getId() {
		return id;
	}
}
