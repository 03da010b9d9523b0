/*
 * Returns the absolute path of the primary external storage root as a plain string.
 */
package com.ixtenia.android.download;

import android.os.Environment;

/**
 * 外部存储的根目录（末尾不带"/"）
 */
public class SDHandler {

	public static String getSDRootDIR() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
