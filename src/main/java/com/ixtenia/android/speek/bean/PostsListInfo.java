/*
 * Holds one post in a topic with every number an int, including community_id, is_top and
 * is_essence, and without the setters or time field of speak's PostsListInfo.
 */
package com.ixtenia.android.speek.bean;

/**
 * 话题下的帖子
 */
public class PostsListInfo {

	private int community_id;
	private String classify_name;
	private String title;
	private String nickname;
	private int comment_num;
	private int is_top;
	private int is_essence;

	public int getCommunity_id() {
		return community_id;
	}

	public String getClassify_name() {
		return classify_name;
	}

	public String getTitle() {
		return title;
	}

	public String getNickname() {
		return nickname;
	}

	public int getComment_num() {
		return comment_num;
	}

	public int getIs_top() {
		return is_top;
	}

	public int getIs_essence() {
		return is_essence;
	}
}
