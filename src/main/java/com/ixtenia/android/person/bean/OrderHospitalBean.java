/*
 * Groups hospitals under a province name; Gson fills it from the "list" array in
 * OrderHospitalActivity.
 */
package com.ixtenia.android.person.bean;

import java.util.List;

/**
 * 一个省份的检测医院。
 */
public class OrderHospitalBean {
	private String province;
	private List<HospitalBean> hospitals;

	public String getProvince() {
		return province;
	}
	public List<HospitalBean> getHospitals() {
		return hospitals;
	}
}
