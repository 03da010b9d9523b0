/*
 * Saves bitmaps as JPEG files under a fixed directory on external storage, and lists or deletes
 * such directories. saveBitmap2 first makes sure SDPATH exists through isFileExist("") and
 * createSDDir(""), then writes picName plus ".JPEG" there and returns the absolute path. If the
 * directory cannot be made or the file cannot be written, it returns null. listByNumber sorts a
 * directory's files by number-like name, and deleteDir removes a whole tree.
 */
package com.ixtenia.android.photo.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 发帖、咨询时待上传图片的临时目录：图片存为 SDPATH + 名字 + ".JPEG"
 */
public class FileUtils {
	/**
	 * Read once when the class loads; isFileExist and createSDDir append their argument to it
	 * directly, so it must keep its trailing slash.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";
	/** 裁剪等中间文件的目录 */
	public static String SDPATH1 = Environment.getExternalStorageDirectory() + "/formats_temp/";

	public static void saveBitmap(Bitmap bm, String picName) {
		saveBitmap2(bm, picName);
	}

	/** 保存并返回文件路径，失败时返回null */
	public static String saveBitmap2(Bitmap bm, String picName) {
		try {
			// An empty name makes both calls act on SDPATH itself; an IOException from createSDDir
			// lands in the catch, so the method returns null.
			if (!isFileExist(""))
				createSDDir("");
			File f = new File(SDPATH, picName + ".JPEG");
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
			return f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// mkdirs also creates missing parents; only a failure with the directory still absent
		// becomes an IOException.
		if (!dir.exists() && !dir.mkdirs())
			throw new IOException("无法创建目录 " + dir);
		return dir;
	}

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** 目录下的文件按图片编号排序(先比名字长度: 9.JPEG 在 10.JPEG 前)，即选图的顺序；目录不存在时为空 */
	public static File[] listByNumber(File dir) {
		File[] fs = dir.exists() ? dir.listFiles() : new File[0];
		Arrays.sort(fs, new Comparator<File>() {
			public int compare(File a, File b) {
				// Shorter names sort first, so "9.JPEG" (6 characters) comes before "10.JPEG" (7);
				// equal lengths fall back to plain string order.
				int d = a.getName().length() - b.getName().length();
				return d != 0 ? d : a.getName().compareTo(b.getName());
			}
		});
		return fs;
	}

	/** 删除目录下的文件和目录本身 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory())
			return;
		// Subdirectories are emptied by recursion first, because File.delete removes only empty
		// directories.
		for (File file : dir.listFiles()) {
			if (file.isDirectory())
				deleteDir(file.getAbsolutePath());
			else
				file.delete();
		}
		dir.delete();
	}
}
