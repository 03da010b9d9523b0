/*
 * Customer-service message that is parsed from the server and also stored locally through xUtils,
 * so every field has a setter. Unlike ExpertsConsultBean, its key is a string, kept in the
 * indicator_id column and never generated by the database.
 */
package com.ixtenia.android.beans;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 孝爱客服咨询的一条记录（服务器返回，也存入本地数据库，id 存为 indicator_id 列）
 */
public class XiaoaiConsultBean {

	/**
	 * The key column name differs from the field name, so queries on the key must use
	 * indicator_id, not id.
	 */
	@Id(column = "indicator_id")
	@NoAutoIncrement
	private String id;
	private int type;
	private String avatar;
	private String content;
	private long time;
	private String bigimg;
	/**
	 * The width and height pairs describe the large and small image versions and read as 0 when
	 * the JSON leaves them out.
	 */
	private int bigwidth;
	private int bigheight;
	private String smallimg;
	private int smallwidth;
	private int smallheight;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public int getBigwidth() {
		return bigwidth;
	}

	public void setBigwidth(int bigwidth) {
		this.bigwidth = bigwidth;
	}

	public int getBigheight() {
		return bigheight;
	}

	public void setBigheight(int bigheight) {
		this.bigheight = bigheight;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}

	public int getSmallwidth() {
		return smallwidth;
	}

	public void setSmallwidth(int smallwidth) {
		this.smallwidth = smallwidth;
	}

	public int getSmallheight() {
		return smallheight;
	}

	public void setSmallheight(int smallheight) {
		this.smallheight = smallheight;
	}

}
