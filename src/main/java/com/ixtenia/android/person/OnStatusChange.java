/*
 * Callback interface that passes an integer status change to a listener.
 */
package com.ixtenia.android.person;

public interface OnStatusChange {
	public void OnStatusChangeListen(int status);
}
