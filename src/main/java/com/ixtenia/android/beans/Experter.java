/*
 * Holds one profile entry: identity, display text, employer link, counters and flags, as private
 * fields behind direct getters and setters. No setter checks its argument. The 0/1 flags described
 * beside is_experts, is_follow and is_good can therefore hold any int, and String fields stay null
 * until set.
 */
package com.ixtenia.android.beans;

public class Experter {

	private int id;
	private String title;
	private String nick;
	private String avatar;
	private String attestation_info;
	private int attention;
	private int is_experts;//1:专家，0:普通用户
	private int dig;
	/**
	 * classtime is kept as a String, so no date parsing or format check happens here.
	 */
	private String classtime;
	private int reply_num;
	private String employer;
	private int employer_id;
	private int is_angel;
	/**
	 * setIs_follow changes only this flag; no counter such as attention is adjusted along with it.
	 */
	private int is_follow;//是否关注此专家 1：关注 ，0：未关注
	/**
	 * setIs_good likewise changes only this flag; no other field is updated with it.
	 */
	private int is_good;//是否点过赞 1：已点赞 ，0：未点赞
	
	public int getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
	public int getEmployer_id() {
		return employer_id;
	}
	public void setEmployer_id(int employer_id) {
		this.employer_id = employer_id;
	}
	public String getEmployer() {
		return employer;
	}
	public void setEmployer(String employer) {
		this.employer = employer;
	}
	public int getIs_angel() {
		return is_angel;
	}
	public void setIs_angel(int is_angel) {
		this.is_angel = is_angel;
	}
	public int getReply_num() {
		return reply_num;
	}
	public void setReply_num(int reply_num) {
		this.reply_num = reply_num;
	}
	public String getClasstime() {
		return classtime;
	}
	public void setClasstime(String classtime) {
		this.classtime = classtime;
	}
	public int getIs_experts() {
		return is_experts;
	}
	public void setIs_experts(int is_experts) {
		this.is_experts = is_experts;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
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
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public int getDig() {
		return dig;
	}
	public void setDig(int dig) {
		this.dig = dig;
	}
	public String getAttestation_info() {
		return attestation_info;
	}
	public void setAttestation_info(String attestation_info) {
		this.attestation_info = attestation_info;
	}
	public int getAttention() {
		return attention;
	}
	public void setAttention(int attention) {
		this.attention = attention;
	}
	public int getIs_good() {
		return is_good;
	}
	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}
	
	
	
}
