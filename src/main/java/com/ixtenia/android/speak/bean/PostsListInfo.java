/*
 * Holds one post in a topic and stays read-only, except that comment_num, favor_num and post_num
 * have setters so the shown counts can be changed in place.
 */
package com.ixtenia.android.speak.bean;

/**
 * 话题下的帖子
 */
public class PostsListInfo {

	/**
	 * community_id, comment_num, is_top and is_essence are strings here, while favor_num and
	 * post_num are ints; the speek package's PostsListInfo keeps the same names as ints.
	 */
	private String community_id;
	private String title;
	private String nickname;
	private String comment_num;
	private int favor_num;
	private int post_num;
	private String update_time;
	private String is_top;
	private String is_essence;

	public String getCommunity_id() {
		return community_id;
	}

	public String getTitle() {
		return title;
	}

	public String getNickname() {
		return nickname;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public int getFavor_num() {
		return favor_num;
	}

	public void setFavor_num(int favor_num) {
		this.favor_num = favor_num;
	}

	public int getPost_num() {
		return post_num;
	}

	public void setPost_num(int post_num) {
		this.post_num = post_num;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getIs_top() {
		return is_top;
	}

	public String getIs_essence() {
		return is_essence;
	}
}
