/*
 * Mirrors one whole response: a code, the post and its first page of replies. The replies use
 * speak's PostReplyInfo, so getList() fits PostsReportAdapter.setData directly; the pictures use
 * speak's ImagesInfo.
 */
package com.ixtenia.android.speek.bean;

import com.ixtenia.android.speak.bean.ImagesInfo;
import com.ixtenia.android.speak.bean.PostReplyInfo;

import java.util.List;

/**
 * 帖子详情连同第一页评论(/community/communitycommentlist 的整个回复)
 */
public class CommunityInfo {

	private int code;
	private CommunityDetailInfo community_info;
	private List<PostReplyInfo> list;

	public int getCode() {
		return code;
	}

	public CommunityDetailInfo getCommunity_info() {
		return community_info;
	}

	public List<PostReplyInfo> getList() {
		return list;
	}

	/** 帖子本身 */
	public static class CommunityDetailInfo {
		private String uid;
		private String avatar;
		private String nickname;
		private String create_time;
		private String title;
		private String content;
		private List<ImagesInfo> images;

		public String getUid() {
			return uid;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickname() {
			return nickname;
		}

		public String getCreate_time() {
			return create_time;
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
}
