/*
 * Holds one reading item with icon path, title, short description and page URL.
 */
package com.ixtenia.android.home.bean;

/**
 * 今日阅读
 */
public class ArticleReadList {

	private String icon_path;
	private String title;
	private String desc;
	private String html_url;

	public String getIcon_path() {
		return icon_path;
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
}
