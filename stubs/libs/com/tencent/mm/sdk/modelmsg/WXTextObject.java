/*
 * Stand-in for the chat app's SDK (not available from any registry): plain text in a shared
 * message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
	public String text;

	public WXTextObject(String text) {
		this.text = text;
	}
}
