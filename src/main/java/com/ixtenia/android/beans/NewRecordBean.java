/*
 * Holds a code, the is_record flag and a list of ImageUrl entries, each wrapping one url String,
 * all behind direct accessors.
 */
package com.ixtenia.android.beans;

import java.util.List;

public class NewRecordBean {

	int code;
	List<ImageUrl> list;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<ImageUrl> getList() {
		return list;
	}
	public void setList(List<ImageUrl> list) {
		this.list = list;
	}
	
	int is_record;// 是否填写健康记录0：没填写，１：填写过

	public int getIs_record() {
		return is_record;
	}
	public void setIs_record(int is_record) {
		this.is_record = is_record;
	}
	/**
	 * This is a non-static inner class, tied to an enclosing NewRecordBean instance.
	 */
	public class ImageUrl{
		
		String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
