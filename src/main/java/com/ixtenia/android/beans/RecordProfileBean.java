/*
 * Read-only profile for another user's page; is_attention is an int flag that defaults to 0 when
 * the key is missing.
 */
package com.ixtenia.android.beans;

/**
 * 他人主页的资料（/record/getmemberrecord 的 profile）。
 */
public class RecordProfileBean {
	private String avatar;
	private String nickname;
	private String beautiful;
	private String sign;
	private int is_attention;

	public String getAvatar() {
		return avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public String getBeautiful() {
		return beautiful;
	}
	public String getSign() {
		return sign;
	}
	public int getIs_attention() {
		return is_attention;
	}
}
