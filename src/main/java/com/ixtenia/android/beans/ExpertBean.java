/*
 * One expert row filled from JSON by field name; every field is read-only except praise_num.
 */
package com.ixtenia.android.beans;

/**
 * 专家列表的一行（医生或天使），由 /v4/angelexperts/list 返回
 */
public class ExpertBean {

	private int id;
	private int is_angel;//1：天使，其他：医生
	private int reply_num;
	private String avatar;
	private String name;
	private String employer;
	private String station;
	private int praise_num;

	public int getId() {
		return id;
	}
	public int getIs_angel() {
		return is_angel;
	}
	public int getReply_num() {
		return reply_num;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getName() {
		return name;
	}
	public String getEmployer() {
		return employer;
	}
	public String getStation() {
		return station;
	}
	public int getPraise_num() {
		return praise_num;
	}
	/**
	 * The only setter; it lets a list change the shown praise count in place without reloading the
	 * row.
	 */
	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}
}
