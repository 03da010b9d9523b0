/*
 * Carries the detail of one classroom item: id, title and labels, counters for reads, comments,
 * notes, exercises and praise, is_collect and is_praise flags, a nested MaterialBean and a share
 * link. Every accessor stores or returns the field directly, with no validation and no copy. The
 * MaterialBean returned by getMaterial is the same object that was set, so changes made to it show
 * through this bean.
 */
package com.ixtenia.android.beans;

public class ClassRoomDetailBean {

	private int id;
	private int is_test;
	private String title;
	private String labels;
	private String image_path;
	/**
	 * The counters are plain ints starting at 0. Their setters accept negatives, and nothing keeps
	 * praise_num in step with is_praise.
	 */
	private int read_num;
	private int comment_num;
	private int is_collect;
	private int is_praise;
	private int note_num;
	private int exercise_num;
	private int praise_num;
	/**
	 * Stays null until setMaterial is called, so code reading getMaterial must handle null.
	 */
	private MaterialBean material;
	private String share_url;
	public int getIs_praise() {
		return is_praise;
	}
	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public String getShare_url() {
		return share_url;
	}
	public int getPraise_num() {
		return praise_num;
	}
	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getLabels() {
		return labels;
	}
	public void setLabels(String labels) {
		this.labels = labels;
	}
	public int getRead_num() {
		return read_num;
	}
	public void setRead_num(int read_num) {
		this.read_num = read_num;
	}
	public int getIs_collect() {
		return is_collect;
	}
	public void setIs_collect(int is_collect) {
		this.is_collect = is_collect;
	}
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public int getExercise_num() {
		return exercise_num;
	}
	public void setExercise_num(int exercise_num) {
		this.exercise_num = exercise_num;
	}
	public int getIs_test() {
		return is_test;
	}
	public void setIs_test(int is_test) {
		this.is_test = is_test;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public int getNote_num() {
		return note_num;
	}
	public void setNote_num(int note_num) {
		this.note_num = note_num;
	}
	public MaterialBean getMaterial() {
		return material;
	}
	public void setMaterial(MaterialBean material) {
		this.material = material;
	}
	
	
}
