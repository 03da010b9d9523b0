/*
 * Wrapper whose list key holds one ReportInfo per report, giving the order's name and its string
 * id.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 检测报告列表（/v1/order/report）。
 */
public class ReportBeans {
	private List<ReportInfo> list;

	public List<ReportInfo> getList() {
		return list;
	}

	public static class ReportInfo {
		private String order_name;
		private String order_id;

		public String getOrder_name() {
			return order_name;
		}
		public String getOrder_id() {
			return order_id;
		}
	}
}
