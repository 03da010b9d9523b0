/*
 * Read-only daily task; is_finish defaults to 0 when missing, so the task then reads as
 * unfinished.
 */
package com.ixtenia.android.beans;

/**
 * 今日任务，由 /v4/article/task 返回
 */
public class Task {

	private int id;
	private String title;
	private int is_finish;//0：未完成

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getIs_finish() {
		return is_finish;
	}
}
