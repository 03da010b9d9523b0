package com.ixtenia.android.speak;

/**
 * 与photo.util.FileUtils是同一个临时图片目录
 */
public class FileUtils extends com.ixtenia.android.photo.util.FileUtils {
}
