/*
 * Holds a message-list response: a result code, the two parents' avatars and the message list,
 * each message carrying sender and receiver ids, send time and a gif id.
 */
package com.ixtenia.android.person.bean;

import java.util.List;

/**
 * 爸妈互动的表情消息（/message/getmsglist）。
 */
public class ChatMsgEntity {
	/**
	 * Copied straight from the response; nothing here checks it.
	 */
	private int code;
	private Avatar dad;
	private Avatar mam;
	private List<GifInfos> list;

	public int getCode() {
		return code;
	}
	public Avatar getDad() {
		return dad;
	}
	public Avatar getMam() {
		return mam;
	}
	public List<GifInfos> getList() {
		return list;
	}

	public static class Avatar {
		private String avatar;

		public String getAvatar() {
			return avatar;
		}
	}

	/**
	 * Ids and send time are kept as strings, so comparing or sorting them compares text.
	 */
	public static class GifInfos {
		private String fromid;
		private String toid;
		private String send_time;
		private Gif gif;

		public String getFromid() {
			return fromid;
		}
		public String getToid() {
			return toid;
		}
		public String getSend_time() {
			return send_time;
		}
		public Gif getGif() {
			return gif;
		}
	}

	public static class Gif {
		private String id;

		public String getId() {
			return id;
		}
	}
}
