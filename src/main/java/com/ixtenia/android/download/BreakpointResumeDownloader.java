/*
 * Downloads a URL into dir/fileName through a ".tmp" file whose current length is the resume
 * point. A 206 reply appends to that file, a 200 reply rewrites it from the start, and any other
 * status fails. Progress is reported in whole percentages, and on success the finished temp file
 * replaces any existing target.
 */
package com.ixtenia.android.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 断点续传下载：先写到 文件名.tmp，中断后再下时从已下的字节接着下，完成后改为正式文件名。
 */
public class BreakpointResumeDownloader {
	public static final int SUCCESS = 0;
	public static final int FAILED = -1;

	/**
	 * @return 0成功，-1失败
	 */
	public static int doBreakpointResumeDownload(Context context, String url, String dir, String fileName,
			DownloadProgressUpdater updater) {
		File folder = new File(dir);
		folder.mkdirs();
		File temp = new File(folder, fileName + ".tmp");
		HttpURLConnection conn = null;
		try {
			long done = temp.length();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (done > 0)
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			int status = conn.getResponseCode();
			boolean append = status == HttpURLConnection.HTTP_PARTIAL;
			if (!append) {
				if (status != HttpURLConnection.HTTP_OK)
					return FAILED;
				done = 0; // 服务器不支持续传，从头下
			}
			// For a partial reply the length covers only the remaining bytes, so the bytes already
			// downloaded are added: 400000 done plus 600000 gives 1000000. An unknown length gives
			// -1, and progress then stays at 0.
			long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp, append);
			byte[] buffer = new byte[8192];
			int len;
			int lastPercent = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				int percent = total > 0 ? (int) (done * 100 / total) : 0;
				// The updater is called only when the percentage changes, so at most about 101
				// times.
				if (updater != null && percent != lastPercent) {
					lastPercent = percent;
					updater.downloadProgressUpdate(percent);
				}
			}
			out.close();
			in.close();
			File target = new File(folder, fileName);
			// Any old target is removed first, so the rename never has to overwrite an existing
			// file.
			target.delete();
			return temp.renameTo(target) ? SUCCESS : FAILED;
		} catch (IOException e) {
			e.printStackTrace();
			return FAILED;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public interface DownloadProgressUpdater {
		void downloadProgressUpdate(int percentage);
	}
}
