/*
 * Read-only task detail with an optional related article. Callers must check article_id for null,
 * empty and "0" before using the article fields.
 */
package com.ixtenia.android.beans;

/**
 * 任务详情，由 /v4/article/taskdetail 返回
 */
public class TaskDetail {

	private String title;
	private String description;
	private String article_title;
	private String html_url;
	private String article_id;//"0"或空：无相关文章
	private int is_finish;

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

	public String getArticle_id() {
		return article_id;
	}

	public int getIs_finish() {
		return is_finish;
	}
}
