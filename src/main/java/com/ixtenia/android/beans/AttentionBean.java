/*
 * Wrapper whose list key holds one AttentionInfo per followed expert or mother.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 关注列表（/user/attention）：专家或妈妈。
 */
public class AttentionBean {
	private List<AttentionInfo> list;

	public List<AttentionInfo> getList() {
		return list;
	}

	public static class AttentionInfo {
		private int id;
		/**
		 * Tells which kind of account the row is; it reads as 0 when the key is missing.
		 */
		private int type;
		private String nick;
		private String title;
		private String head_img;

		public int getId() {
			return id;
		}
		public int getType() {
			return type;
		}
		public String getNick() {
			return nick;
		}
		public String getTitle() {
			return title;
		}
		public String getHead_img() {
			return head_img;
		}
	}
}
