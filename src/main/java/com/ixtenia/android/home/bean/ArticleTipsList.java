/*
 * Holds one symptom tip: symptom name, text and the linked article's title, id and page URL.
 */
package com.ixtenia.android.home.bean;

/**
 * 症状提示
 */
public class ArticleTipsList {

	private String symptom;
	private String content;
	private String article_title;
	/**
	 * Numeric, while the page itself is addressed by html_url.
	 */
	private int article_id;
	private String html_url;

	public String getSymptom() {
		return symptom;
	}

	public String getContent() {
		return content;
	}

	public String getArticle_title() {
		return article_title;
	}

	public int getArticle_id() {
		return article_id;
	}

	public String getHtml_url() {
		return html_url;
	}
}
