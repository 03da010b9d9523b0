/*
 * Read-only holder for one public expert consultation, filled from JSON by field name; there are
 * no setters, so values come only from parsing.
 */
package com.ixtenia.android.beans;

/**
 * 专家的一条公开咨询，由 /v1/consultation/angelconlist 返回；time 以秒计
 */
public class AngelConsultBean {

	private int id;
	private int uid;
	private int is_resolve;//1：已解决，0：未解决
	private String baby_status;
	private String avater;
	private String content;
	private String reply;
	/**
	 * Seconds, not milliseconds, so it must be multiplied by 1000 before building a Date.
	 */
	private long time;

	public int getId() {
		return id;
	}
	public int getUid() {
		return uid;
	}
	public int getIs_resolve() {
		return is_resolve;
	}
	public String getBaby_status() {
		return baby_status;
	}
	public String getAvater() {
		return avater;
	}
	public String getContent() {
		return content;
	}
	public String getReply() {
		return reply;
	}
	public long getTime() {
		return time;
	}
}
