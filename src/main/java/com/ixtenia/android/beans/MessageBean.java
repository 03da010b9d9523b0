/*
 * Wrapper whose list key holds system messages; each MessageInfo may carry an Extend object with a
 * target record, link and type.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 系统消息列表，由 /notice/noticelist 返回
 */
public class MessageBean {

	private List<MessageInfo> list;

	public List<MessageInfo> getList() {
		return list;
	}

	public static class MessageInfo {
		private String content;
		/**
		 * A string of seconds, so it needs parsing before date formatting.
		 */
		private String time;//秒
		private int type;
		private int is_read;//0：未读
		private int object_id;
		private String uid;
		private Extend extend;

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}

		public int getType() {
			return type;
		}

		public int getIs_read() {
			return is_read;
		}

		/**
		 * The only setter; it lets a list mark a message read in memory without reloading.
		 */
		public void setIs_read(int is_read) {
			this.is_read = is_read;
		}

		public int getObject_id() {
			return object_id;
		}

		public String getUid() {
			return uid;
		}

		public Extend getExtend() {
			return extend;
		}

		/**
		 * Nested extra data; null when the message JSON has none.
		 */
		public static class Extend {
			private int record_id;
			private String url;
			private int type;//1：课程
			private int object_id;

			public int getRecord_id() {
				return record_id;
			}

			public String getUrl() {
				return url;
			}

			public int getType() {
				return type;
			}

			public int getObject_id() {
				return object_id;
			}
		}
	}
}
