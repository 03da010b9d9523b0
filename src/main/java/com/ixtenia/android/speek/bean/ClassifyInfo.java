/*
 * Holds a topic's numeric id, name and comment count; the count is an int that stays 0 when not
 * filled.
 */
package com.ixtenia.android.speek.bean;

/**
 * 话题
 */
public class ClassifyInfo {

	private int classify_id;
	private String classify_name;
	private int comment_num;

	public int getClassify_id() {
		return classify_id;
	}

	public String getClassify_name() {
		return classify_name;
	}

	public int getComment_num() {
		return comment_num;
	}
}
