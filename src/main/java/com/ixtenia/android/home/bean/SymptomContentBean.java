/*
 * Holds one symptom tag with its id, name and a selection flag.
 */
package com.ixtenia.android.home.bean;

/**
 * 单个症状标签
 */
public class SymptomContentBean {

	private int id;
	private String name;
	private boolean flag = true;//true：未选中

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getFlag() {
		return flag;
	}

	/**
	 * Pass false to mark the tag as chosen; the flag starts true for every new instance.
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
