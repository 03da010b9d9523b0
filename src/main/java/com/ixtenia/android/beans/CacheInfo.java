/*
 * Row type for the offline cache table, with setters for every column so the database layer can
 * write rows and read them back. url, user_id and tag together describe the request, and
 * content_string holds the stored response text. session and user_mobile record whom the row was
 * saved for.
 */
package com.ixtenia.android.beans;

/**
 * 离线缓存：一个请求（url、用户、tag）最近一次成功返回的内容（xUtils 数据库表）
 */
public class CacheInfo {

	private int id;
	private String url;
	private String user_id;
	private String tag;
	private String content_string;
	private String session;
	private String user_mobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getContent_string() {
		return content_string;
	}

	public void setContent_string(String content_string) {
		this.content_string = content_string;
	}

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public String getUser_mobile() {
		return user_mobile;
	}

	public void setUser_mobile(String user_mobile) {
		this.user_mobile = user_mobile;
	}

}
