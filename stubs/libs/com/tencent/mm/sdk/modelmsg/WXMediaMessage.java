/*
 * Stand-in for the chat app's SDK (not available from any registry): a message shared to the
 * chat app (title, description and one media object).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/**
	 * Empty here. The SDK's IMediaObject declares serialize, unserialize, type and checkArgs.
	 */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
