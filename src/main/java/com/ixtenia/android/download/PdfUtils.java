/*
 * Opens a local PDF file in whichever installed app accepts PDFs, and shows a short toast instead
 * of crashing when no such app exists.
 */
package com.ixtenia.android.download;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 用手机上能看PDF的应用打开报告单
 */
public class PdfUtils {
	/**
	 * Kept for the object's whole life and used both to start the viewer and to show the fallback
	 * toast.
	 */
	private final Context context;

	public PdfUtils(Context context) {
		this.context = context;
	}

	public void openPdfBrower(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Starting an activity from a context that is not an Activity requires a new task, so this
		// flag lets any kind of context be passed in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/pdf");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached only when no app handles the intent; the request is then dropped after the
			// toast.
			Toast.makeText(context, "没有可以打开PDF文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
