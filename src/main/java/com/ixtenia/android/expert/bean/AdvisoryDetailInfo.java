/*
 * Holds one question's full detail: title, author uid, text, attached images, a deleted flag and
 * click and reply counts, exposed through getters only.
 */
package com.ixtenia.android.expert.bean;

import java.util.List;

/**
 * 提问详情，由 /experts/consultdetail 的 detail 返回
 */
public class AdvisoryDetailInfo {

	private String title;
	private String uid;
	private String content;
	private List<ImageInfo> images;
	/**
	 * Kept as an int flag, not a boolean.
	 */
	private int is_deleted;
	private int clicks;
	private int comments;

	public String getTitle() {
		return title;
	}
	public String getUid() {
		return uid;
	}
	public String getContent() {
		return content;
	}
	public List<ImageInfo> getImages() {
		return images;
	}
	public int getIs_deleted() {
		return is_deleted;
	}
	public int getClicks() {
		return clicks;
	}
	public int getComments() {
		return comments;
	}

	/**
	 * Wraps one image address; CommentInfo reuses this same type for reply images.
	 */
	public static class ImageInfo {
		private String origanl_url;

		public String getOriganl_url() {
			return origanl_url;
		}
	}
}
