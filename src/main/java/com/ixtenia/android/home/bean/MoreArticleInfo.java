/*
 * Holds one article from the more-articles list, with an int view count and the day it is shown.
 */
package com.ixtenia.android.home.bean;

/**
 * 更多文章，由 /v1/article/readday 返回
 */
public class MoreArticleInfo {

	private int id;
	private String title;
	private String desc;
	private String html_url;
	private String icon_path;
	private int view_num;
	private String show_day;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getHtml_url() {
		return html_url;
	}

	public String getIcon_path() {
		return icon_path;
	}

	public int getView_num() {
		return view_num;
	}

	/**
	 * The only setter, so a caller can change the shown view count locally without refetching the
	 * item.
	 */
	public void setView_num(int view_num) {
		this.view_num = view_num;
	}

	public String getShow_day() {
		return show_day;
	}
}
