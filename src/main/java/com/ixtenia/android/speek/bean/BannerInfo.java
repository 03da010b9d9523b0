/*
 * Holds a banner's image URL and the web URL it links to, both read-only once filled.
 */
package com.ixtenia.android.speek.bean;

/**
 * 顶部广告(banner)
 */
public class BannerInfo {

	private String img_url;
	private String web_url;

	public String getImg_url() {
		return img_url;
	}

	public String getWeb_url() {
		return web_url;
	}
}
