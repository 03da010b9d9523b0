/*
 * Shows the chosen pictures in a grid, followed by one extra add-picture cell, and lets each
 * picture be removed with its button. Removing the picture at index i recycles its bitmap and
 * drops index i from this adapter's list, from SpeekPostsActivity.drr, from PhotoActivity.bitmap
 * and from the numbered files in FileUtils.SDPATH. All four must therefore hold the same pictures
 * in the same order.
 */
package com.ixtenia.android.speek.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.FileUtils;
import com.ixtenia.android.speak.PhotoActivity;
import com.ixtenia.android.speek.SpeekPostsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Directory whose numbered picture files are listed on each removal.
	 */
	private File file;
	
	public GridAdapter(Context pContext){
		this.mContext = pContext;
		file = new File(FileUtils.SDPATH);
	}
	
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	/**
	 * Afterwards bitmaps is the caller's own list, so removals made here change that list too.
	 */
	public void setData(List<Bitmap> pBitmaps) {
		if (bitmaps != null) {
			bitmaps = null;
			bitmaps = new ArrayList<Bitmap>();
		}
		bitmaps = pBitmaps;
	}
	
	@Override
	public int getCount() {
		// One cell more than there are pictures, because the last cell is the add-picture cell; an
		// empty list still shows one cell.
		return bitmaps.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int sign = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.speek_pic_item, null);
			viewHolder.item_grida_bt = (Button) convertView.findViewById(R.id.item_grida_bt);
			viewHolder.item_grida_image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Reset on every bind, because a recycled view may be an add cell whose image was hidden.
		viewHolder.item_grida_image.setVisibility(View.VISIBLE);
		// The add cell has no delete button; with nine pictures the add cell sits at position 9
		// and its image is hidden as well.
		if (position == bitmaps.size()) {
			viewHolder.item_grida_image.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.speek_addpic_press));
			viewHolder.item_grida_bt.setVisibility(View.GONE);
			if (position == 9) {
				viewHolder.item_grida_image.setVisibility(View.GONE);
			}
		} else {
			viewHolder.item_grida_image.setImageBitmap(bitmaps.get(position));
			viewHolder.item_grida_bt.setVisibility(View.VISIBLE);
			// The listener keeps the index this cell had when it was bound; notifyDataSetChanged
			// rebinds every cell, so pictures that shift down get their new indices.
			viewHolder.item_grida_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bitmaps.get(sign).recycle();
					// drr, PhotoActivity.bitmap and the files sorted by picture number (9.JPEG
					// before 10.JPEG), the order of picking, are cut at the same index.
					bitmaps.remove(sign);
					SpeekPostsActivity.drr.remove(sign);
					PhotoActivity.bitmap.remove(sign);
					File[] files = FileUtils.listByNumber(file);
					// Only the file at index sign is deleted; if there are fewer files than that,
					// none is.
					for (int i = 0; i < files.length; i++) {
						if (sign == i) {
							files[i].delete();
						}
					}
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	public class ViewHolder {
		ImageView item_grida_image;
		Button item_grida_bt;
	}
}
