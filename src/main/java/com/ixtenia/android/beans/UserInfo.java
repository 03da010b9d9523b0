/*
 * Wrapper whose detail object carries the user's profile and session. detail is null when the
 * response lacks it, so callers must check it before reading.
 */
package com.ixtenia.android.beans;

/**
 * 登录、注册、资料接口返回的用户信息（Gson），资料在 detail 中；日期为秒
 */
public class UserInfo {

	private Detail detail;

	public Detail getDetail() {
		return detail;
	}

	public static class Detail {

		/**
		 * Ids, status, gender and the date fields are all strings as sent, so each must be parsed
		 * before it is compared or formatted.
		 */
		private String uid;
		private String f_id;
		private String session;
		private String nickname;
		private String avatar;
		private String baby_name;
		private String integral;
		private String hospital;
		private String mother_status;
		private String baby_gender;
		private String birthday;
		private String due_date;
		private String mather_birthday;
		private String beautiful;
		/**
		 * classroom_id and is_mother are ints and the measurements are floats, so missing keys
		 * read as 0 rather than null.
		 */
		private int classroom_id;
		/**
		 * WelcomeActivity reads an is_mother value through UserInfoUtils and treats anything other
		 * than 1, with a session present, as the father case.
		 */
		private int is_mother;
		private float weight;
		private float height;
		private float baby_weight;
		private float baby_height;
		private float baby_head;

		public String getUid() {
			return uid;
		}

		public String getF_id() {
			return f_id;
		}

		public String getSession() {
			return session;
		}

		public String getNickname() {
			return nickname;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getBaby_name() {
			return baby_name;
		}

		public String getIntegral() {
			return integral;
		}

		public String getHospital() {
			return hospital;
		}

		public String getMother_status() {
			return mother_status;
		}

		public String getBaby_gender() {
			return baby_gender;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getDue_date() {
			return due_date;
		}

		public String getMather_birthday() {
			return mather_birthday;
		}

		public String getBeautiful() {
			return beautiful;
		}

		public int getClassroom_id() {
			return classroom_id;
		}

		public int getIs_mother() {
			return is_mother;
		}

		public float getWeight() {
			return weight;
		}

		public float getHeight() {
			return height;
		}

		public float getBaby_weight() {
			return baby_weight;
		}

		public float getBaby_height() {
			return baby_height;
		}

		public float getBaby_head() {
			return baby_head;
		}

	}
}
