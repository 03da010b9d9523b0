/*
 * One hospital choice; id is read-only, while the name setter lets callers change the shown label.
 */
package com.ixtenia.android.beans;

/**
 * 一家医院，由 /v1/angelexperts/gethospital 返回
 */
public class GetHospitalBean {

	private String id;
	private String hospital_name;

	public String getId() {
		return id;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public void setHospital_name(String hospital_name) {
		this.hospital_name = hospital_name;
	}
}
