/*
 * Read-only image in a growth record, with the full image path, a separate thumbnail path and its
 * praise count.
 */
package com.ixtenia.android.beans;

/**
 * 成长记录中的一张图片。
 */
public class GrowthImageBean {
	private int img_id;
	private String img_path;
	private String thumb_path;
	private int praise_num;

	public int getImg_id() {
		return img_id;
	}
	public String getImg_path() {
		return img_path;
	}
	public String getThumb_path() {
		return thumb_path;
	}
	public int getPraise_num() {
		return praise_num;
	}
}
