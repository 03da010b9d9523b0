/*
 * Holds one hot post with its numeric id, title and content.
 */
package com.ixtenia.android.home.bean;

/**
 * 阅读页底部的热门帖子
 */
public class HotReadBean {

	private int id;
	private String title;
	private String content;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
