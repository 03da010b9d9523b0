/*
 * Asks the record page to refresh, with a flag the receiver interprets.
 */
package com.ixtenia.android.interfaces;

/**
 * 记录改变后通知记录页刷新
 */
public interface RecordRefreshListener {
	void recordRefresh(boolean isRemind);
}
