/*
 * Collects nickname, mobile, passwd, auth_code, f_code, mother and baby measurements and several
 * dates in one Serializable object with plain accessors, so the whole set travels as a unit.
 */
package com.ixtenia.android.beans;

import java.io.Serializable;

public class RegisterInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	String nickname;
	String due_date;//预产期
	float height;
	float weight;
	String mather_birthday;
	/**
	 * Starts at -1, so a status that was never set reads as -1, distinct from the 1 and 2 noted
	 * beside it.
	 */
	int mother_status = -1;//母亲状态  1:孕期    2:宝宝
	/**
	 * type also starts at -1 for the same unset case, while every other numeric field here starts
	 * at 0.
	 */
	int type = -1;
	String auth_code;
	String passwd;
	String mobile;
	String baby_gender;
	
	float baby_head;
	float baby_height;
	float baby_weight;
	
	String f_code;//邀请码
	
	public int getIs_complite() {
		return is_complite;
	}
	public void setIs_complite(int is_complite) {
		this.is_complite = is_complite;
	}
	/**
	 * is_complite is a plain int starting at 0; no method here derives it from the other fields.
	 */
	int is_complite;
	
	
	public float getBaby_weight() {
		return baby_weight;
	}
	public void setBaby_weight(float baby_weight) {
		this.baby_weight = baby_weight;
	}
	public float getBaby_height() {
		return baby_height;
	}
	public void setBaby_height(float baby_height) {
		this.baby_height = baby_height;
	}
	public float getBaby_head() {
		return baby_head;
	}
	public void setBaby_head(float baby_head) {
		this.baby_head = baby_head;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getAuth_code() {
		return auth_code;
	}
	public void setAuth_code(String auth_code) {
		this.auth_code = auth_code;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getMother_status() {
		return mother_status;
	}
	public void setMother_status(int mather_status) {
		this.mother_status = mather_status;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDue_date() {
		return due_date;
	}
	public void setDue_date(String due_date) {
		this.due_date = due_date;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public float getWeight() {
		return weight;
	}
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public String getMather_birthday() {
		return mather_birthday;
	}
	public void setMather_birthday(String mather_birthday) {
		this.mather_birthday = mather_birthday;
	}
	
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * birthday is separate from mather_birthday; each has its own accessors, and neither is
	 * derived from the other.
	 */
	String birthday;
	
	

	public String getBaby_gender() {
		return baby_gender;
	}
	public void setBaby_gender(String baby_gender) {
		this.baby_gender = baby_gender;
	}
	public String getF_code() {
		return f_code;
	}
	public void setF_code(String f_code) {
		this.f_code = f_code;
	}
	/**
	 * Static accessor for the fixed serialVersionUID of 1. Changing that constant makes previously
	 * serialized instances fail to deserialize.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	
	
	
	
}
