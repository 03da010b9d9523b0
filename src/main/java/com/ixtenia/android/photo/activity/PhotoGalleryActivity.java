/*
 * Pages full-screen through the shared Bimp.tempSelectBitmap list, starting at the index in the ID
 * extra, and lets the user delete the image on screen. The pager adapter reads the list directly,
 * so after each deletion notifyDataSetChanged together with POSITION_NONE rebuilds every page from
 * the current list. Back and finish both end with result code 2. The screen also ends that way
 * once the last image is deleted, so the caller can refresh.
 */
package com.ixtenia.android.photo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.speek.SpeekPostsActivity;

/**
 * 预览已选的图片（Bimp.tempSelectBitmap），从第ID张开始，可删除当前这张。
 * 返回或完成时以结果码2结束，请求的界面据此刷新。
 */
public class PhotoGalleryActivity extends Activity {
	private static final int PICK_PICTURE = 2;

	private ViewPager pager;
	private TextView send_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_gallery);
		pager = (ViewPager) findViewById(R.id.gallery01);
		send_button = (TextView) findViewById(R.id.send_button);
		pager.setAdapter(new GalleryAdapter());
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		View.OnClickListener done = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(PICK_PICTURE, new Intent());
				finish();
			}
		};
		findViewById(R.id.gallery_back).setOnClickListener(done);
		send_button.setOnClickListener(done);
		findViewById(R.id.gallery_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Bimp.tempSelectBitmap.isEmpty())
					return;
				// Removes by the pager's current index, which equals the list index because pages
				// are built in list order.
				Bimp.tempSelectBitmap.remove(pager.getCurrentItem());
				// Keeps Bimp.max no larger than the list: with max 5 and 5 images, deleting one
				// leaves 4 images and max 4.
				Bimp.max = Math.min(Bimp.max, Bimp.tempSelectBitmap.size());
				pager.getAdapter().notifyDataSetChanged();
				updateSendButton();
				// An emptied list leaves nothing to page through, so the screen closes with the
				// same result as finish.
				if (Bimp.tempSelectBitmap.isEmpty()) {
					setResult(PICK_PICTURE, new Intent());
					finish();
				}
			}
		});
		updateSendButton();
	}

	/**
	 * Rerun after each deletion so the shown count matches the list.
	 */
	private void updateSendButton() {
		send_button.setText(getString(R.string.finish) + "(" + Bimp.tempSelectBitmap.size() + "/" + SpeekPostsActivity.num + ")");
	}

	private class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Bimp.tempSelectBitmap.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(PhotoGalleryActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// getBitmap decodes a downsampled thumbnail on first use and caches it in the item, so
			// revisiting a page does not decode again.
			image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Returning POSITION_NONE for every page makes ViewPager destroy and recreate all pages on
		 * notifyDataSetChanged, so pages after a deleted one show their shifted images.
		 */
		@Override
		public int getItemPosition(Object object) {
			// 删除后重建所有页
			return POSITION_NONE;
		}
	}
}
