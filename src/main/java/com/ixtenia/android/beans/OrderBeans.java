/*
 * Wrapper whose list key holds one OrderInfo per order. Id, image and price stay strings as sent,
 * so order_price must be parsed before any arithmetic.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 我的检测订单（/v3/order/myorder），order_time 为秒。
 */
public class OrderBeans {
	private List<OrderInfo> list;

	public List<OrderInfo> getList() {
		return list;
	}

	public static class OrderInfo {
		private String order_img;
		private String order_id;
		private String order_price;
		private long order_time;
		/**
		 * Reads as 0 when the key is missing.
		 */
		private int examine_status;

		public String getOrder_img() {
			return order_img;
		}
		public String getOrder_id() {
			return order_id;
		}
		public String getOrder_price() {
			return order_price;
		}
		public long getOrder_time() {
			return order_time;
		}
		public int getExamine_status() {
			return examine_status;
		}
	}
}
