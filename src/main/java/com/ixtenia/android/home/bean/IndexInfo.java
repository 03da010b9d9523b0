/*
 * Holds one response: a numeric code and three count-plus-list pairs, for reading, task and tips
 * articles. The accessors only store and return values. Nothing keeps a count equal to the size of
 * its list, and a list stays null until its setter runs.
 */
package com.ixtenia.android.home.bean;

import java.util.List;

public class IndexInfo {
	/**
	 * Response status code; this class gives no meaning to any value.
	 */
	private int code;
	private int read_count;
	private List<ArticleReadList> read_list;
	private int task_count;
	private List<ArticleTaskList> task_list;
	private int tips_count;
	private List<ArticleTipsList> tips_list;


	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public List<ArticleReadList> getRead_list() {
		return read_list;
	}
	public void setRead_list(List<ArticleReadList> read_list) {
		this.read_list = read_list;
	}
	public int getRead_count() {
		return read_count;
	}
	public void setRead_count(int read_count) {
		this.read_count = read_count;
	}
	public List<ArticleTaskList> getTask_list() {
		return task_list;
	}
	public void setTask_list(List<ArticleTaskList> task_list) {
		this.task_list = task_list;
	}
	public int getTask_count() {
		return task_count;
	}
	public void setTask_count(int task_count) {
		this.task_count = task_count;
	}
	public List<ArticleTipsList> getTips_list() {
		return tips_list;
	}
	public void setTips_list(List<ArticleTipsList> tips_list) {
		this.tips_list = tips_list;
	}
	public int getTips_count() {
		return tips_count;
	}
	public void setTips_count(int tips_count) {
		this.tips_count = tips_count;
	}

}
