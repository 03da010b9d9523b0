/*
 * Holds one post: author uid, avatar and nickname, title and content, a time string, browse, favor
 * and comment counts, a favored flag kept as an int, and the post's pictures as ImagesInfo
 * entries. All fields have only getters, so they are set reflectively by name, and images stays
 * null when nothing fills it.
 */
package com.ixtenia.android.speak.bean;

import java.util.List;

/**
 * 帖子详情
 */
public class CommunityDetailInfo {

	private int community_id;
	private String uid;
	private String avatar;
	private String nickname;
	private String beautiful;
	private int is_favored;
	private String create_time;
	private int browse_num;
	private int favor_num;
	private int comment_num;
	private String title;
	private String content;
	private List<ImagesInfo> images;

	public int getCommunity_id() {
		return community_id;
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

	public String getBeautiful() {
		return beautiful;
	}

	public int getIs_favored() {
		return is_favored;
	}

	public String getCreate_time() {
		return create_time;
	}

	public int getBrowse_num() {
		return browse_num;
	}

	public int getFavor_num() {
		return favor_num;
	}

	public int getComment_num() {
		return comment_num;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public List<ImagesInfo> getImages() {
		return images;
	}
}
