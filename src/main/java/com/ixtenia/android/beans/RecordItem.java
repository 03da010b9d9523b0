/*
 * Mutable record entry with setters for every field so database code can fill it; child holds its
 * RecordSubItem sub-items.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 记录条目（症状等）：数据库 records_symptom 的一行，子项以 JSON 保存
 */
public class RecordItem {

	private int id;
	private String value;
	private int type;
	private String unit;
	private String name;
	/**
	 * Stored as JSON text in its row, so it must be serialized on save and parsed back on load; it
	 * may be null.
	 */
	private List<RecordSubItem> child;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<RecordSubItem> getChild() {
		return child;
	}

	public void setChild(List<RecordSubItem> child) {
		this.child = child;
	}

}
