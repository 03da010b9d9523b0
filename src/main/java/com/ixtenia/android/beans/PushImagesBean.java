/*
 * Read-only set of one record's pictures with the owner's nickname. date is a string and needs
 * parsing, and each Imageitem pairs an image path with its id and praise count.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 一条记录的全部图片（/record/getimgpath），date 为秒。
 */
public class PushImagesBean {
	private List<Imageitem> data;
	private String nickname;
	private String date;

	public List<Imageitem> getData() {
		return data;
	}
	public String getNickname() {
		return nickname;
	}
	public String getDate() {
		return date;
	}

	public static class Imageitem {
		private String img_path;
		private int praise_num;
		private int img_id;

		public String getImg_path() {
			return img_path;
		}
		public int getPraise_num() {
			return praise_num;
		}
		public int getImg_id() {
			return img_id;
		}
	}
}
