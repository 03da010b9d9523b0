package com.ixtenia.android.speek.bean;

/**
 * 话题详情
 */
public class ClassifyDetailInfo {

	private String classify_name;
	private String description;
	private int comment_num;
	private int post_num;
	private String icon;

	public String getClassify_name() {
		return classify_name;
	}

	public String getDescription() {
		return description;
	}

	public int getComment_num() {
		return comment_num;
	}

	public int getPost_num() {
		return post_num;
	}

	public String getIcon() {
		return icon;
	}
}
