package com.ixtenia.android.speek.bean;

import java.util.List;

/**
 * 帖子的评论; empty 为本地的"暂无评论"占位
 */
public class PostReplyInfo {

	private int comment_id;
	private String uid;
	private String avatar;
	private String nickname;
	private String content;
	private String create_time;
	private List<ImagesInfo> images;
	private boolean empty;

	public int getComment_id() {
		return comment_id;
	}

	public String getUid() {
		return uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public String getContent() {
		return content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public List<ImagesInfo> getImages() {
		return images;
	}

	public boolean isEmpty() {
		return empty;
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
