/*
 * Wrapper whose list key holds one BlacklListInfo per blocked user, carrying the id, avatar and
 * nickname for its row.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 黑名单列表（Gson，/user/getblacklist 返回）
 */
public class BlackListBean {

	private List<BlacklListInfo> list;

	public List<BlacklListInfo> getList() {
		return list;
	}

	public static class BlacklListInfo {

		private int id;
		private String avatar;
		private String nick;

		public int getId() {
			return id;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNick() {
			return nick;
		}
	}
}
