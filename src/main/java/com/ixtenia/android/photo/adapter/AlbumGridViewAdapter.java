/*
 * Backs the album grid: each cell shows an item's thumbnail, a toggle, and a check mark button
 * that is visible when the item is in the selected list. The selected list is held by reference,
 * so the activity changes it and calls notifyDataSetChanged to redraw. The adapter never changes
 * the selection itself. A toggle click is forwarded to the listener with its position and new
 * checked state, and the listener decides whether to accept it.
 */
package com.ixtenia.android.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.ImageItem;

import java.util.ArrayList;

/**
 * 相册图片网格：每格一张图和一个选中开关，已选的图显示对勾
 */
public class AlbumGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final ArrayList<ImageItem> dataList;
	/**
	 * The activity passes Bimp.tempSelectBitmap, so changes made by other screens show on the next
	 * redraw.
	 */
	private final ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context c, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		mContext = c;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.plugin_camera_select_imageview, parent, false);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		final ToggleButton toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
		final Button chooseBt = (Button) convertView.findViewById(R.id.choosedbt);
		ImageItem item = dataList.get(position);
		imageView.setImageBitmap(item.getBitmap());
		// The check state is recomputed from the selected list on every bind, because a recycled
		// cell still holds the previous item's toggle state.
		boolean selected = selectedDataList.contains(item);
		toggleButton.setChecked(selected);
		chooseBt.setVisibility(selected ? View.VISIBLE : View.GONE);
		// A new listener is set on each bind so the captured position and views match the current
		// item; with no listener set, the toggle flips visually but nothing is recorded.
		toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(toggleButton, position, toggleButton.isChecked(), chooseBt);
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		/**
		 * isChecked is the toggle's state after the click; the listener may reverse it and must
		 * update chooseBt itself.
		 */
		void onItemClick(ToggleButton view, int position, boolean isChecked, Button chooseBt);
	}
}
