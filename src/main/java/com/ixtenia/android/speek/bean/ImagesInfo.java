package com.ixtenia.android.speek.bean;

/**
 * 帖子、评论的图片
 */
public class ImagesInfo {

	private String origin_url;

	public String getOrigin_url() {
		return origin_url;
	}
}
