/*
 * Holds one expert's profile as private fields, each with a getter and a setter, and implements
 * Serializable so a whole instance can be written to and read back from an object stream.
 */
package com.ixtenia.android.expert.bean;

import java.io.Serializable;

public class ExpertInfo implements Serializable {
	/**
	 * Fixed stream version; changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private int uid;
	private String nick;
	/**
	 * The is_ fields are stored as int rather than boolean, and the class never checks their
	 * range, so any int value passes through unchanged.
	 */
	private int is_pro;
	private int is_angel;
	private String title;
	private String employer;
	private String attestation_info;
	private String avatar;
	private int visitor;
	private int dig;
	private int is_follow;
	private int is_good;
	
	
	
	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getIs_pro() {
		return is_pro;
	}

	public void setIs_pro(int is_pro) {
		this.is_pro = is_pro;
	}

	public int getIs_angel() {
		return is_angel;
	}

	public void setIs_angel(int is_angel) {
		this.is_angel = is_angel;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public String getAttestation_info() {
		return attestation_info;
	}

	public void setAttestation_info(String attestation_info) {
		this.attestation_info = attestation_info;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getVisitor() {
		return visitor;
	}

	public void setVisitor(int visitor) {
		this.visitor = visitor;
	}

	public int getDig() {
		return dig;
	}

	public void setDig(int dig) {
		this.dig = dig;
	}

	/**
	 * Static accessor for the serialization constant; it returns 1.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public int getIs_good() {
		return is_good;
	}

	@Override
	public String toString() {
		// Builds a debug string of every field in declaration order; a null String field prints as
		// the text null rather than throwing.
		return "ExpertInfo [uid=" + uid + ", nick=" + nick + ", is_pro="
				+ is_pro + ", is_angel=" + is_angel + ", title=" + title
				+ ", employer=" + employer + ", attestation_info="
				+ attestation_info + ", avatar=" + avatar + ", visitor="
				+ visitor + ", dig=" + dig + ", is_follow=" + is_follow
				+ ", is_good=" + is_good + "]";
	}
	
}
