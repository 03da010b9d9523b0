/*
 * Wrapper whose list key holds one Detail per consultation, with its id, title and the view and
 * comment counts.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 我的咨询列表（/experts/myexpert）。
 */
public class ConsultBean {
	private List<Detail> list;

	public List<Detail> getList() {
		return list;
	}

	public static class Detail {
		private int id;
		private String title;
		private int click_cnt;
		private int comment_cnt;

		public int getId() {
			return id;
		}
		public String getTitle() {
			return title;
		}
		public int getClick_cnt() {
			return click_cnt;
		}
		public int getComment_cnt() {
			return comment_cnt;
		}
	}
}
