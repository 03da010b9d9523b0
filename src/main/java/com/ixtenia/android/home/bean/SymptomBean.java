/*
 * Holds one symptom group, a named list of symptom tags.
 */
package com.ixtenia.android.home.bean;

import java.util.List;

/**
 * 症状分组，由 /v4/record/self 返回
 */
public class SymptomBean {

	private int id;
	private String name;
	private List<SymptomContentBean> child;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Setters on name and child let code build or change a group locally, not only read one.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public List<SymptomContentBean> getChild() {
		return child;
	}

	public void setChild(List<SymptomContentBean> child) {
		this.child = child;
	}
}
