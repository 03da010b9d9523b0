/*
 * Holds the extra fields of a notification as five Strings with plain getters and setters. Ids are
 * kept as Strings, not numbers, so callers parse them when they need ints.
 */
package com.ixtenia.android.beans;

public class PushExtras {

	/**
	 * Like every field here, uid is null until set.
	 */
	private String uid;
	private String expert_id;//评论专家，填写专家id
	private String type;//通知类型
	private String expert_name;//评论专家，填写专家name
	private String object_id;//帖子id
	
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getExpert_id() {
		return expert_id;
	}

	public void setExpert_id(String expert_id) {
		this.expert_id = expert_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExpert_name() {
		return expert_name;
	}

	public void setExpert_name(String expert_name) {
		this.expert_name = expert_name;
	}

	public String getObject_id() {
		return object_id;
	}

	public void setObject_id(String object_id) {
		this.object_id = object_id;
	}
	
	
	
}
