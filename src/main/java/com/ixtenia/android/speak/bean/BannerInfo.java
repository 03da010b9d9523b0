/*
 * Holds one banner's image URL, link URL and integer width and height. With no setters, the fields
 * can be filled only reflectively, by field name.
 */
package com.ixtenia.android.speak.bean;

/**
 * 说说、专家页顶部的广告(banner)
 */
public class BannerInfo {

	private String img_url;
	private String web_url;
	private int width;
	private int height;

	public String getImg_url() {
		return img_url;
	}

	public String getWeb_url() {
		return web_url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
