/*
 * Holds one question in an expert's list with its id, thread text, top and hot flags and visitor
 * and reply counts.
 */
package com.ixtenia.android.expert.bean;

/**
 * 专家名下的一条提问；empty 为 true 时是列表里占位的空行
 */
public class AdvisoryInfo {

	private int qid;
	private String thread;
	private int is_top;
	private int is_hot;
	private int visitor;
	private int comments;
	private boolean empty;

	public int getQid() {
		return qid;
	}
	public String getThread() {
		return thread;
	}
	public int getIs_top() {
		return is_top;
	}
	public int getIs_hot() {
		return is_hot;
	}
	public int getVisitor() {
		return visitor;
	}
	public int getComments() {
		return comments;
	}
	public boolean isEmpty() {
		return empty;
	}
	/**
	 * The only setter, so a placeholder row is made by creating a blank instance and marking it
	 * empty.
	 */
	public void setEmpty(boolean empty) {
		this.empty = empty;
	}
}
