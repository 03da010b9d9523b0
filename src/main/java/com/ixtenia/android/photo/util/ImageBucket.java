/*
 * Holds one image folder: its name, its image list, and a separate count that starts at 0.
 */
package com.ixtenia.android.photo.util;

import java.util.List;

/**
 * 一个目录的对象
 * 
 */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
