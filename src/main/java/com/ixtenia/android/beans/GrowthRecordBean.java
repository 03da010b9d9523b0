/*
 * Read-only growth record filled from JSON by field name. image holds its pictures as
 * GrowthImageBean items and is null when the key is absent.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 一条成长记录（/record/getmemberrecord），date 为秒。
 */
public class GrowthRecordBean {
	private int id;
	private int uid;
	private String nickname;
	private long date;
	private String description;
	private List<GrowthImageBean> image;

	public int getId() {
		return id;
	}
	public int getUid() {
		return uid;
	}
	public String getNickname() {
		return nickname;
	}
	public long getDate() {
		return date;
	}
	public String getDescription() {
		return description;
	}
	public List<GrowthImageBean> getImage() {
		return image;
	}
}
