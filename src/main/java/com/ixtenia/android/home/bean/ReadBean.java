/*
 * Holds one daily reading item; it is Serializable so a whole list can be put into an Intent
 * extra.
 */
package com.ixtenia.android.home.bean;

import java.io.Serializable;

/**
 * 每日阅读，由 /v4/article/readday 和 /v4/banner/indexbanner 返回；整个列表随 Intent 传给详情页
 */
public class ReadBean implements Serializable {

	private int id;
	private String title;
	private String desc;
	private String html_url;
	private String icon_path;
	/**
	 * An int here, while MoreArticleInfo keeps show_day as a string.
	 */
	private int show_day;
	private String period;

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

	public int getShow_day() {
		return show_day;
	}

	public String getPeriod() {
		return period;
	}
}
