/*
 * Wrapper whose list key holds one ReplyInfo per consultation message, tying an expert id to a
 * consultation cid.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 咨询消息列表，由 /v1/consultation/getmylist 返回
 */
public class NoticeBean {

	private List<ReplyInfo> list;

	public List<ReplyInfo> getList() {
		return list;
	}

	public static class ReplyInfo {
		private int id;//专家id
		private int cid;//咨询id
		private String name;
		private String content;
		/**
		 * Tested against zero rather than one, so any positive value, such as 2, counts as unread.
		 */
		private int isRead;//大于0：未读
		private int type;//1：专家，3：天使
		private int action_type;
		private long create_time;
		private int is_resolve;
		private String baby_status;

		public int getId() {
			return id;
		}
		public int getCid() {
			return cid;
		}
		public String getName() {
			return name;
		}
		public String getContent() {
			return content;
		}
		public int getIsRead() {
			return isRead;
		}
		/**
		 * Lets a screen clear the unread mark in memory, for example by setting it to 0.
		 */
		public void setIsRead(int isRead) {
			this.isRead = isRead;
		}
		public int getType() {
			return type;
		}
		public int getAction_type() {
			return action_type;
		}
		public long getCreate_time() {
			return create_time;
		}
		public int getIs_resolve() {
			return is_resolve;
		}
		public String getBaby_status() {
			return baby_status;
		}
	}
}
