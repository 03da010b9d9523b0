/*
 * Read-only clinic-date answer: code is an int returned alongside one DateTable per day in list
 * and the hospital's name, address, traffic and examination-time details.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 医院门诊日期（/v1/order/outpatient）。
 */
public class OrderDateInfo {
	private int code;
	private List<DateTable> list;
	private Hospital hospital;

	public int getCode() {
		return code;
	}
	public List<DateTable> getList() {
		return list;
	}
	public Hospital getHospital() {
		return hospital;
	}

	public static class Hospital {
		private String hospital_name;
		private String address;
		private String traffic;
		private String examine_time;

		public String getHospital_name() {
			return hospital_name;
		}
		public String getAddress() {
			return address;
		}
		public String getTraffic() {
			return traffic;
		}
		public String getExamine_time() {
			return examine_time;
		}
	}
}
