/*
 * Holds one classroom entry as plain mutable state. Eight private fields each have a matching
 * getter and setter that store or return the value with no checks. String fields stay null until
 * set, and int fields start at 0.
 */
package com.ixtenia.android.beans;

public class ClassRoom {

	private int id;
	private String image_path;
	private String title;
	private int pregnancy;
	/**
	 * Nothing here enforces those three states; setIs_finish stores any int it is given.
	 */
	private int is_finish;//0:未开始，1：已开始,2:已关闭
	private int image_id;
	private int is_test;
	private int is_browser;
	
	
	public int getIs_browser() {
		return is_browser;
	}
	public void setIs_browser(int is_browser) {
		this.is_browser = is_browser;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getPregnancy() {
		return pregnancy;
	}
	public void setPregnancy(int pregnancy) {
		this.pregnancy = pregnancy;
	}
	public int getIs_finish() {
		return is_finish;
	}
	public void setIs_finish(int is_finish) {
		this.is_finish = is_finish;
	}
	public int getImage_id() {
		return image_id;
	}
	public void setImage_id(int image_id) {
		this.image_id = image_id;
	}
    public int getIs_test() {
		return is_test;
	}
	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}
	
	
	
	
}
