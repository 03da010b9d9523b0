/*
 * One classroom entry holding two optional parts. Callers choose which part to show by whether
 * active carries a title, so either object may be null or empty.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 天使课堂的一项：active 有标题时是活动，否则是 classroom 课件；由 /v1/angelexperts/classlist 返回
 */
public class ClassRoomBean {

	private ActiveBean active;
	private ClassBean classroom;

	public ActiveBean getActive() {
		return active;
	}
	public ClassBean getClassroom() {
		return classroom;
	}

	public static class ActiveBean {
		private String title;
		private String content;
		/**
		 * Kept as the string sent, so it is displayed rather than counted.
		 */
		private String join_num;

		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getJoin_num() {
			return join_num;
		}
	}

	public static class ClassBean {
		private String img_title;
		/**
		 * Image addresses of the courseware, in the order received.
		 */
		private List<String> img;

		public String getImg_title() {
			return img_title;
		}
		public List<String> getImg() {
			return img;
		}
	}
}
