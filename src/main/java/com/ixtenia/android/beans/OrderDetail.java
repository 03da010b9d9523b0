/*
 * Container only; GiftInfo holds a gift picture address.
 */
package com.ixtenia.android.beans;

/**
 * 订单详情中的礼品。
 */
public class OrderDetail {


	public static class GiftInfo {
		private String img_url;

		public String getImg_url() {
			return img_url;
		}
	}
}
