/*
 * Pages full-screen through the static bitmap list shared by the posting and consultation screens,
 * starting at the ID extra, and deletes the image on screen from that list. The adapter reads the
 * list directly and answers POSITION_NONE, so notifyDataSetChanged after a deletion rebuilds every
 * page. Back and finish just close the screen. Callers see the changed list through the static
 * field rather than through a result.
 */
package com.ixtenia.android.speak;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 发帖、咨询中待发送图片（bitmap）的大图预览，从第ID张开始，可删除当前这张。
 */
public class PhotoActivity extends Activity {
	/** 待发送的图片，各发帖、咨询界面共用 */
	public static List<Bitmap> bitmap = new ArrayList<Bitmap>();

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the album gallery layout, whose send button is relabeled as finish below.
		setContentView(R.layout.plugin_camera_gallery);
		pager = (ViewPager) findViewById(R.id.gallery01);
		final PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return bitmap.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoActivity.this);
				image.setImageBitmap(bitmap.get(position));
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Forces every page to be recreated after a deletion, so later pages show their
				// shifted bitmaps.
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.setCurrentItem(getIntent().getIntExtra("ID", 0));
		((TextView) findViewById(R.id.send_button)).setText(R.string.finish);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		findViewById(R.id.gallery_back).setOnClickListener(close);
		findViewById(R.id.send_button).setOnClickListener(close);
		findViewById(R.id.gallery_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap.isEmpty())
					return;
				// Deletes by the current page index, which equals the list index since pages are
				// built in list order.
				bitmap.remove(pager.getCurrentItem());
				adapter.notifyDataSetChanged();
				// The screen closes once nothing is left to show.
				if (bitmap.isEmpty())
					finish();
			}
		});
	}
}
