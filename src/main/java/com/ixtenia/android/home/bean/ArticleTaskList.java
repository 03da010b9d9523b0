/*
 * Holds one daily task with its title, description and the linked article's title and page URL.
 */
package com.ixtenia.android.home.bean;

/**
 * 今日任务
 */
public class ArticleTaskList {

	private String title;
	private String description;
	private String article_title;
	private String html_url;

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getArticle_title() {
		return article_title;
	}

	public String getHtml_url() {
		return html_url;
	}
}
