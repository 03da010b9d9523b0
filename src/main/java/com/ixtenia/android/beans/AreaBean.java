/*
 * Three-level region tree: each province holds its cities and each city holds its districts. All
 * levels are filled from JSON by field name, so the field names must match the server keys.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 省、市、区三级地区，由 /v1/angelexperts/getcity 返回
 */
public class AreaBean {

	private String province_id;
	private String province_name;
	/**
	 * Null when the key is absent; the nested district lists follow the same rule.
	 */
	private List<City> city;

	public String getProvince_id() {
		return province_id;
	}
	public String getProvince_name() {
		return province_name;
	}
	public List<City> getCity() {
		return city;
	}

	public static class City {
		private String city_id;
		private String city_name;
		private List<District> district;

		public String getCity_id() {
			return city_id;
		}
		public String getCity_name() {
			return city_name;
		}
		public List<District> getDistrict() {
			return district;
		}
	}

	/**
	 * Leaf level of the tree; ids stay strings exactly as sent.
	 */
	public static class District {
		private String district_id;
		private String district_name;

		public String getDistrict_id() {
			return district_id;
		}
		public String getDistrict_name() {
			return district_name;
		}
	}
}
