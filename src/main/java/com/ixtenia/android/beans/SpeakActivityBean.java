/*
 * Holds one category entry with its id, name, image url and post and comment counts, each behind a
 * plain getter and setter.
 */
package com.ixtenia.android.beans;

public class SpeakActivityBean {

	/**
	 * classify_id is a String, so ids are compared as text, not numbers.
	 */
	private String classify_id; // 分类ID
	private String classify_name; // 活动（讲堂）名称
	private String image_url; // 活动（讲堂）图标
	/**
	 * The counts are ints starting at 0, and their setters accept any value.
	 */
	private int post_num; // 该活动（讲堂）下的发帖数
	private int comment_num; // 该活动（讲堂）下的回复数

	public String getClassify_id() {
		return classify_id;
	}

	public void setClassify_id(String classify_id) {
		this.classify_id = classify_id;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public String getClassify_name() {
		return classify_name;
	}

	public void setClassify_name(String classify_name) {
		this.classify_name = classify_name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

}
