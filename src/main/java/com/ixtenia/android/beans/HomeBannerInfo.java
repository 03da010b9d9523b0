/*
 * Read-only banner: the picture at img_url, its caption, and the html_url link.
 */
package com.ixtenia.android.beans;

/**
 * 首页横幅。
 */
public class HomeBannerInfo {
	private String img_url;
	private String description;
	private String html_url;

	public String getImg_url() {
		return img_url;
	}
	public String getDescription() {
		return description;
	}
	public String getHtml_url() {
		return html_url;
	}
}
