/*
 * Holds one page of health records: a code, total and current page numbers, and a list of
 * HealthItem rows. Each HealthItem keeps a type, a date, mama_weight, mama_lbp, mama_hbp, baby_hc,
 * baby_height and baby_weight. Each of those values has an int trend and a float offset. The item
 * also holds three float lists, sta, hsta and lsta. All accessors read or write fields directly
 * with no checks.
 */
package com.ixtenia.android.beans;

import java.util.List;

public class HealthListBean {

	/**
	 * These fields are package-private, so code in the same package can bypass the accessors. list
	 * stays null until setList is called.
	 */
	int code;
	int totalPage;
	int currentPage;
	List<HealthItem> list;
	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	/**
	 * Returns the stored list itself, not a copy, so callers that add or remove items change this
	 * bean's list.
	 */
	public List<HealthItem> getList() {
		return list;
	}

	public void setList(List<HealthItem> list) {
		this.list = list;
	}

	/**
	 * This is a non-static inner class. Creating one needs an enclosing instance, for example
	 * bean.new HealthItem(), and each item keeps a reference to that outer bean.
	 */
	public class HealthItem{
		
		
		 int type;
		 public List<Float> getSta() {
			return sta;
		}

		public void setSta(List<Float> sta) {
			this.sta = sta;
		}

		public List<Float> getHsta() {
			return hsta;
		}

		public void setHsta(List<Float> hsta) {
			this.hsta = hsta;
		}

		public List<Float> getLsta() {
			return lsta;
		}

		public void setLsta(List<Float> lsta) {
			this.lsta = lsta;
		}

		/**
		 * sta, hsta and lsta are independent lists, and nothing here requires them to share a
		 * length. Code reading them by the same index must check each size first.
		 */
		List<Float> sta;
		 List<Float> hsta;
		 List<Float> lsta;
		public float getMama_weight_offset() {
			return mama_weight_offset;
		}

		public void setMama_weight_offset(float mama_weight_offset) {
			this.mama_weight_offset = mama_weight_offset;
		}

		public float getMama_lbp_offset() {
			return mama_lbp_offset;
		}

		public void setMama_lbp_offset(float mama_lbp_offset) {
			this.mama_lbp_offset = mama_lbp_offset;
		}

		public float getMama_hbp_offset() {
			return mama_hbp_offset;
		}

		public void setMama_hbp_offset(float mama_hbp_offset) {
			this.mama_hbp_offset = mama_hbp_offset;
		}

		public float getBaby_hc_offset() {
			return baby_hc_offset;
		}

		public void setBaby_hc_offset(float baby_hc_offset) {
			this.baby_hc_offset = baby_hc_offset;
		}

		public float getBaby_height_offset() {
			return baby_height_offset;
		}

		public void setBaby_height_offset(float baby_height_offset) {
			this.baby_height_offset = baby_height_offset;
		}

		public float getBaby_weight_offset() {
			return baby_weight_offset;
		}

		public void setBaby_weight_offset(float baby_weight_offset) {
			this.baby_weight_offset = baby_weight_offset;
		}

		/**
		 * Each *_offset float matches a value field below by name, but no method computes one from
		 * the other; both are stored exactly as set.
		 */
		float mama_weight_offset;
		float mama_lbp_offset;
		 float mama_hbp_offset;
		 float baby_hc_offset;
		 float baby_height_offset;
		 float baby_weight_offset;
		 /**
		  * date is an int while date_format and date_str are Strings. The three are set
		  * separately, and nothing keeps them consistent.
		  */
		 int date;
		 String date_format;
		 String date_str;
		 float mama_weight;
		 /**
		  * The trend fields are plain ints with no range enforced in this class.
		  */
		 int mama_weight_trend;
		 float mama_lbp;
		 float mama_hbp;
		 int mama_lbp_trend;
		 int mama_hbp_trend;
		 float baby_hc;
		 int baby_hc_trend;

		float baby_height;
		 int baby_height_trend;
		 float baby_weight;
		 int baby_weight_trend;
		
		 
		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getDate() {
			return date;
		}

		public void setDate(int date) {
			this.date = date;
		}

		public String getDate_format() {
			return date_format;
		}

		public void setDate_format(String date_format) {
			this.date_format = date_format;
		}

		public String getDate_str() {
			return date_str;
		}

		public void setDate_str(String date_str) {
			this.date_str = date_str;
		}

		public float getMama_weight() {
			return mama_weight;
		}

		public void setMama_weight(float mama_weight) {
			this.mama_weight = mama_weight;
		}

		public int getMama_weight_trend() {
			return mama_weight_trend;
		}

		public void setMama_weight_trend(int mama_weight_trend) {
			this.mama_weight_trend = mama_weight_trend;
		}

		public float getMama_lbp() {
			return mama_lbp;
		}

		public void setMama_lbp(float mama_lbp) {
			this.mama_lbp = mama_lbp;
		}

		public float getMama_hbp() {
			return mama_hbp;
		}

		public void setMama_hbp(float mama_hbp) {
			this.mama_hbp = mama_hbp;
		}

		public int getMama_lbp_trend() {
			return mama_lbp_trend;
		}

		public void setMama_lbp_trend(int mama_lbp_trend) {
			this.mama_lbp_trend = mama_lbp_trend;
		}

		public int getMama_hbp_trend() {
			return mama_hbp_trend;
		}

		public void setMama_hbp_trend(int mama_hbp_trend) {
			this.mama_hbp_trend = mama_hbp_trend;
		}

		public float getBaby_hc() {
			return baby_hc;
		}

		public void setBaby_hc(float baby_hc) {
			this.baby_hc = baby_hc;
		}

		public int getBaby_hc_trend() {
			return baby_hc_trend;
		}

		public void setBaby_hc_trend(int baby_hc_trend) {
			this.baby_hc_trend = baby_hc_trend;
		}

		public float getBaby_height() {
			return baby_height;
		}

		public void setBaby_height(float baby_height) {
			this.baby_height = baby_height;
		}

		public int getBaby_height_trend() {
			return baby_height_trend;
		}

		public void setBaby_height_trend(int baby_height_trend) {
			this.baby_height_trend = baby_height_trend;
		}

		public float getBaby_weight() {
			return baby_weight;
		}

		public void setBaby_weight(float baby_weight) {
			this.baby_weight = baby_weight;
		}

		public int getBaby_weight_trend() {
			return baby_weight_trend;
		}

		public void setBaby_weight_trend(int baby_weight_trend) {
			this.baby_weight_trend = baby_weight_trend;
		}

			 
	}
}
