/*
 * Shows every image from the media store in one grid and lets the user tick images into the shared
 * Bimp.tempSelectBitmap list, which the adapter also reads to draw the ticks. The item listener
 * enforces the SpeekPostsActivity.num cap. isShowOkBt keeps the finish button's count, and the
 * enabled state of finish and preview, in step with that list. Finish, or a result code 2 coming
 * back from the folder list, ends this screen with result code 2. Preview opens
 * PhotoGalleryActivity on the same shared list, and onRestart redraws because the preview may have
 * removed items.
 */
package com.ixtenia.android.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.adapter.AlbumGridViewAdapter;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.ImageBucket;
import com.ixtenia.android.photo.util.ImageItem;
import com.ixtenia.android.speek.SpeekPostsActivity;

import java.util.ArrayList;

/**
 * 相册：显示全部图片，勾选的放进Bimp.tempSelectBitmap（最多SpeekPostsActivity.num张），
 * 完成时以结果码2返回；“相册”进入文件夹列表。
 */
public class PhotoAlbumActivity extends Activity {
	/**
	 * Used both as the request code for the folder list and as the result code that this screen
	 * and its callers treat as "selection done".
	 */
	private static final int PICK_PICTURE = 2;

	private final ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();
	private AlbumGridViewAdapter gridImageAdapter;
	private TextView okButton;
	private TextView preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_album);
		// Flattens all folders into dataList in loadBuckets order, so grid positions index
		// dataList directly; the list is not reloaded while this screen lives.
		for (ImageBucket bucket : PhotoImageFile.loadBuckets(this))
			dataList.addAll(bucket.imageList);
		GridView gridView = (GridView) findViewById(R.id.myGrid);
		gridView.setEmptyView(findViewById(R.id.myText));
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList, Bimp.tempSelectBitmap);
		gridView.setAdapter(gridImageAdapter);
		okButton = (TextView) findViewById(R.id.ok_button);
		preview = (TextView) findViewById(R.id.preview);

		gridImageAdapter.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt) {
				// With num 9 and 9 already selected, a tenth tick is undone: the toggle is
				// unchecked, its check mark hidden and a toast shown, and the list is left
				// unchanged.
				if (isChecked && Bimp.tempSelectBitmap.size() >= SpeekPostsActivity.num) {
					toggleButton.setChecked(false);
					chooseBt.setVisibility(View.GONE);
					Toast.makeText(PhotoAlbumActivity.this, R.string.only_choose_num, Toast.LENGTH_SHORT).show();
					return;
				}
				if (isChecked) {
					Bimp.tempSelectBitmap.add(dataList.get(position));
				} else {
					// ImageItem does not override equals, so this removes the very object added
					// from dataList, matched by identity.
					Bimp.tempSelectBitmap.remove(dataList.get(position));
				}
				chooseBt.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				isShowOkBt();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(PICK_PICTURE, new Intent());
				finish();
			}
		});
		preview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoAlbumActivity.this, PhotoGalleryActivity.class);
				// ID 0 makes the preview start at the first selected image.
				intent.putExtra("position", "1");
				intent.putExtra("ID", 0);
				startActivity(intent);
			}
		});
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(PhotoAlbumActivity.this, PhotoImageFile.class), PICK_PICTURE);
			}
		});
		isShowOkBt();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 在文件夹里选好了：一并交回请求选图的界面
		if (resultCode == PICK_PICTURE) {
			setResult(PICK_PICTURE, new Intent());
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 预览中可能删掉了几张
		gridImageAdapter.notifyDataSetChanged();
		isShowOkBt();
	}

	/**
	 * Called after every selection change and on restart, so the label always shows the current
	 * count, e.g. (3/9) when num is 9; with nothing selected both finish and preview are disabled.
	 */
	private void isShowOkBt() {
		int size = Bimp.tempSelectBitmap.size();
		okButton.setText(getString(R.string.finish) + "(" + size + "/" + SpeekPostsActivity.num + ")");
		okButton.setEnabled(size > 0);
		preview.setEnabled(size > 0);
	}
}
