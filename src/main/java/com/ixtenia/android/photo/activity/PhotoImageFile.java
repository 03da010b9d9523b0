/*
 * Groups the device's media-store images into folders and shows them as a grid of cover thumbnail,
 * folder name and image count. Tapping a folder hands its images to PhotoShowAllPhoto through that
 * class's static dataList, then starts it for a result. A result code 2 from there is passed up
 * unchanged, so the album screen closes as well. loadBuckets is also called by PhotoAlbumActivity,
 * which flattens the same groups into one list.
 */
package com.ixtenia.android.photo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.ImageBucket;
import com.ixtenia.android.photo.util.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册文件夹列表：点一个文件夹进入PhotoShowAllPhoto显示其中的图片。
 * 在文件夹中选好后以结果码2交回相册页。
 */
public class PhotoImageFile extends Activity {
	/**
	 * Request code for the folder screen, and the result code that marks a finished selection.
	 */
	private static final int PICK_PICTURE = 2;

	/**
	 * Filled once in onCreate; FolderAdapter and the click listener read it by grid position.
	 */
	private List<ImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_image_file);
		((TextView) findViewById(R.id.headerTitle)).setText("选择相册");
		findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		buckets = loadBuckets(this);
		GridView fileGridView = (GridView) findViewById(R.id.fileGridView);
		fileGridView.setAdapter(new FolderAdapter());
		fileGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageBucket bucket = buckets.get(position);
				// The static field must be set before the activity starts; a new list is built so
				// the folder screen does not share the bucket's own list.
				PhotoShowAllPhoto.dataList = new ArrayList<ImageItem>(bucket.imageList);
				Intent intent = new Intent(PhotoImageFile.this, PhotoShowAllPhoto.class);
				intent.putExtra("folderName", bucket.bucketName);
				startActivityForResult(intent, PICK_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 选好了：交回相册页
		if (resultCode == PICK_PICTURE) {
			setResult(PICK_PICTURE, new Intent());
			finish();
		}
	}

	/** 从媒体库读出所有图片，按文件夹分组（按拍摄时间从新到旧） */
	public static List<ImageBucket> loadBuckets(Context context) {
		// LinkedHashMap keeps folders in first-seen order; rows arrive newest first, so the folder
		// holding the newest image comes first and each folder's images stay newest first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor yields an empty list, so callers get no folders rather than an exception.
		if (cursor == null)
			return new ArrayList<ImageBucket>();
		while (cursor.moveToNext()) {
			// Folders are keyed by display name alone, so two directories with the same name are
			// merged into one bucket.
			String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			ImageBucket bucket = map.get(name);
			if (bucket == null) {
				bucket = new ImageBucket();
				bucket.bucketName = name;
				bucket.imageList = new ArrayList<ImageItem>();
				map.put(name, bucket);
			}
			ImageItem item = new ImageItem();
			item.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
			bucket.imageList.add(item);
			// count grows together with imageList, so it always equals imageList.size().
			bucket.count++;
		}
		cursor.close();
		return new ArrayList<ImageBucket>(map.values());
	}

	private class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and all three child views are refreshed for the new
			// position.
			if (convertView == null)
				convertView = LayoutInflater.from(PhotoImageFile.this).inflate(R.layout.plugin_camera_select_folder, parent, false);
			// A bucket is only created when its first image is added, so get(0) always exists; it
			// is the folder's newest image.
			ImageBucket bucket = buckets.get(position);
			((ImageView) convertView.findViewById(R.id.file_image)).setImageBitmap(bucket.imageList.get(0).getBitmap());
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.filenum)).setText(bucket.count + "张");
			return convertView;
		}
	}
}
