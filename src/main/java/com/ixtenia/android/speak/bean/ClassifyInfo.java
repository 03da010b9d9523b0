/*
 * Holds one topic as a list entry: a numeric id and post count, plus name, type, community title
 * and two image URL strings. Without setters the fields are filled only reflectively, so renaming
 * a field changes which key fills it.
 */
package com.ixtenia.android.speak.bean;

/**
 * 说说话题
 */
public class ClassifyInfo {

	private int classify_id;
	private String classify_name;
	private int post_num;
	private String community_title;
	private String classify_type;
	private String image_url;
	private String background_url;

	public int getClassify_id() {
		return classify_id;
	}

	public String getClassify_name() {
		return classify_name;
	}

	public int getPost_num() {
		return post_num;
	}

	public String getCommunity_title() {
		return community_title;
	}

	public String getClassify_type() {
		return classify_type;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getBackground_url() {
		return background_url;
	}
}
