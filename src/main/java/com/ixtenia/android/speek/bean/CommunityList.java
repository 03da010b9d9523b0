/*
 * Holds one page of replies as speak's PostReplyInfo; getList() is null when nothing fills the
 * field.
 */
package com.ixtenia.android.speek.bean;

import com.ixtenia.android.speak.bean.PostReplyInfo;

import java.util.List;

/**
 * 评论列表的一页
 */
public class CommunityList {

	private List<PostReplyInfo> list;

	public List<PostReplyInfo> getList() {
		return list;
	}
}
