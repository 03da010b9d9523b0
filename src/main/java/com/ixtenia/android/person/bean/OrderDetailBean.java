/*
 * Holds one order's details: id, price, time, examination and result statuses, hospital name and
 * report download path.
 */
package com.ixtenia.android.person.bean;

/**
 * 订单详情（/v3/order/orderdetail 的 detail），order_time 为秒。
 */
public class OrderDetailBean {
	private String order_id;
	/**
	 * A string, so the price is shown as received without numeric conversion.
	 */
	private String order_price;
	/**
	 * A long; multiply by 1000 before passing it to java.util.Date, which takes milliseconds.
	 */
	private long order_time;
	private int examine_status;
	private int result_status;
	private String hospital_name;
	private String down_path;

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
	public int getResult_status() {
		return result_status;
	}
	public String getHospital_name() {
		return hospital_name;
	}
	public String getDown_path() {
		return down_path;
	}
}
