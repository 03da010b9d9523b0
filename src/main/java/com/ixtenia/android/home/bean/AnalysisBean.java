/*
 * Holds one symptom analysis result: the symptom, the advice text and the linked article's title,
 * page URL and id.
 */
package com.ixtenia.android.home.bean;

/**
 * 症状分析结果，由 /v4/record/analysis 返回
 */
public class AnalysisBean {

	private String symptom;
	private String content;
	private String article_title;
	private String html_url;
	/**
	 * Numeric, unlike the string ids in GetArticlelistBean.
	 */
	private int article_id;

	public String getSymptom() {
		return symptom;
	}

	public String getContent() {
		return content;
	}

	public String getArticle_title() {
		return article_title;
	}

	public String getHtml_url() {
		return html_url;
	}

	public int getArticle_id() {
		return article_id;
	}
}
