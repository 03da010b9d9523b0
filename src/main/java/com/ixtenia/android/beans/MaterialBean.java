/*
 * Read-only classroom material; callers branch on material_type, and the fields of the other kind
 * stay null.
 */
package com.ixtenia.android.beans;

import java.util.List;

/**
 * 课堂素材：material_type为1时是视频网页(file_path, duration)，其他为图片列表(imagelist)
 */
public class MaterialBean {

	private int material_type;
	private String file_path;
	private String duration;
	private List<String> imagelist;

	public int getMaterial_type() {
		return material_type;
	}

	public String getFile_path() {
		return file_path;
	}

	public String getDuration() {
		return duration;
	}

	public List<String> getImagelist() {
		return imagelist;
	}
}
