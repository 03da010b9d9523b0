/*
 * Read-only row of the favourites list, filled from JSON by field name. type decides whether the
 * row is a classroom item or a square post, and create_time is kept as the raw string sent.
 */
package com.ixtenia.android.beans;

/**
 * 收藏（/v5/teacher/mycollects）：type 1、4 课堂，其他为广场帖子。
 */
public class Collection {
	private int id;
	private int type;
	private String cover;
	private String title;
	private String create_time;
	private String avatar;
	private String content;
	private String nickname;
	private String html5_url;

	public int getId() {
		return id;
	}
	public int getType() {
		return type;
	}
	public String getCover() {
		return cover;
	}
	public String getTitle() {
		return title;
	}
	public String getCreate_time() {
		return create_time;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getContent() {
		return content;
	}
	public String getNickname() {
		return nickname;
	}
	public String getHtml5_url() {
		return html5_url;
	}
}
