/*
 * Holds a booking form as a mutable object: every field has a plain getter and setter, so a screen
 * can fill it field by field and then hand it on to be sent as a whole. No setter checks its
 * input, so null strings, a zero age or week and an empty reason list are all accepted as they
 * are.
 */
package com.ixtenia.android.expert.bean;

import java.util.List;

/**
 * 无创检测预约单，由 ExpertReserveInfoActivity 填写后提交到 /order/save
 */
public class OrderInfo {

	/**
	 * The hospital, address and traffic fields describe the site; exa_hospital is a separate field
	 * and is never copied from hospital here.
	 */
	private String title;
	private String hospital;
	private String address;
	private String traffic;
	private String name;
	/**
	 * Age and week are ints, so any decimal input must be rounded or rejected by the caller before
	 * it is set.
	 */
	private int age;
	private int ges;//孕周
	private String mobile;
	private String exa_hospital;
	/**
	 * Stored as a string, so its format is whatever the form supplies.
	 */
	private String date;
	/**
	 * Set by reference; later changes to the caller's list show up here too.
	 */
	private List<String> reason;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getHospital() {
		return hospital;
	}
	public void setHospital(String hospital) {
		this.hospital = hospital;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getTraffic() {
		return traffic;
	}
	public void setTraffic(String traffic) {
		this.traffic = traffic;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public int getGes() {
		return ges;
	}
	public void setGes(int ges) {
		this.ges = ges;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getExa_hospital() {
		return exa_hospital;
	}
	public void setExa_hospital(String exa_hospital) {
		this.exa_hospital = exa_hospital;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<String> getReason() {
		return reason;
	}
	public void setReason(List<String> reason) {
		this.reason = reason;
	}
}
