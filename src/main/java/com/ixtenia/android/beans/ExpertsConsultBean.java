/*
 * Consultation message that is parsed from the server and also stored in the local database
 * through xUtils annotations, which is why every field has a setter. The server id doubles as the
 * table key, stored in the consult_id column and never generated locally.
 */
package com.ixtenia.android.beans;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * 专家咨询的一条记录（服务器返回，也存入本地数据库，id 存为 consult_id 列）
 */
public class ExpertsConsultBean {

	/**
	 * NoAutoIncrement keeps the server's id as the key; without it the database would assign its
	 * own value and the row would no longer match the server record.
	 */
	@Id(column = "consult_id")
	@NoAutoIncrement
	private int id;
	/**
	 * uid, experts_id and consultation_id are strings although id is an int, so comparisons with
	 * them must use equals.
	 */
	private String uid;
	private String experts_id;
	private String consultation_id;
	private String avatar;
	private String content;
	private String bigimg;
	private String smallimg;
	private long create_time;
	private int is_anonymity;
	private int is_expert;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getExperts_id() {
		return experts_id;
	}

	public void setExperts_id(String experts_id) {
		this.experts_id = experts_id;
	}

	public String getConsultation_id() {
		return consultation_id;
	}

	public void setConsultation_id(String consultation_id) {
		this.consultation_id = consultation_id;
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

	public String getBigimg() {
		return bigimg;
	}

	public void setBigimg(String bigimg) {
		this.bigimg = bigimg;
	}

	public String getSmallimg() {
		return smallimg;
	}

	public void setSmallimg(String smallimg) {
		this.smallimg = smallimg;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getIs_anonymity() {
		return is_anonymity;
	}

	public void setIs_anonymity(int is_anonymity) {
		this.is_anonymity = is_anonymity;
	}

	public int getIs_expert() {
		return is_expert;
	}

	public void setIs_expert(int is_expert) {
		this.is_expert = is_expert;
	}

}
