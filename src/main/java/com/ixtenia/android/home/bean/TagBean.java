package com.ixtenia.android.home.bean;

/**
 * 知识标签，由 /v1/article/gettagparent 和 gettagchild 返回
 */
public class TagBean {

	private int id;
	private String tag_name;

	public int getId() {
		return id;
	}

	public String getTag_name() {
		return tag_name;
	}
}
