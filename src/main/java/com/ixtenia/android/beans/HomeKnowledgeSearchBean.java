/*
 * Read-only article entry shared by both search results. All fields are strings as sent, so
 * view_num must be parsed before any arithmetic and may be null when absent.
 */
package com.ixtenia.android.beans;

/**
 * 知识文章，由 /v1/article/searchlist 和 /v1/article/searchkey 返回
 */
public class HomeKnowledgeSearchBean {

	private String id;
	private String title;
	private String desc;
	private String html_url;
	private String icon_path;
	private String view_num;

	public String getId() {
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

	public String getView_num() {
		return view_num;
	}
}
