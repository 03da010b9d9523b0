/*
 * Holds one reply under a question: its id, the replier's avatar and nick, creation time, text and
 * attached images.
 */
package com.ixtenia.android.expert.bean;

import java.util.List;

/**
 * 提问下的一条回复；empty 为 true 时是列表里占位的空行
 */
public class CommentInfo {

	private String commont_id;
	private String avatar;
	private String nick;
	/**
	 * Kept as the string received, with no parsing into a time value.
	 */
	private String created;
	private String content;
	/**
	 * Uses the same image type as AdvisoryDetailInfo, so both lists can be shown by the same code.
	 */
	private List<AdvisoryDetailInfo.ImageInfo> images;
	private boolean empty;

	public String getCommont_id() {
		return commont_id;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getNick() {
		return nick;
	}
	public String getCreated() {
		return created;
	}
	public String getContent() {
		return content;
	}
	public List<AdvisoryDetailInfo.ImageInfo> getImages() {
		return images;
	}
	public boolean isEmpty() {
		return empty;
	}
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
