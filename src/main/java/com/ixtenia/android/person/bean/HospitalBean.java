/*
 * Holds one hospital row, or a province header row, with its type, id, province, name and address.
 */
package com.ixtenia.android.person.bean;

/**
 * 检测医院；type 为 -1 时是省份标题行。
 */
public class HospitalBean {
	private int type;
	/**
	 * Sent as h_id when OrderHospitalActivity saves the chosen hospital.
	 */
	private int id;
	private String province_name;
	private String hospital_name;
	private String address_name;

	public int getType() {
		return type;
	}
	/**
	 * The type and province setters let code build header rows locally, not only parse them.
	 */
	public void setType(int type) {
		this.type = type;
	}
	public int getId() {
		return id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public String getAddress_name() {
		return address_name;
	}
}
