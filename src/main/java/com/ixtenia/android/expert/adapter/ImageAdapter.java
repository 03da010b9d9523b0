/*
 * Shows AdvisoryDetailInfo.ImageInfo entries as image_item1 cells, loading each entry's
 * getOriganl_url value into the cell's ImageView through ImageLoader with the options given at
 * construction. Cells are reused through a ViewHolder kept in the view tag.
 */
package com.ixtenia.android.expert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.bean.AdvisoryDetailInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ImageAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Null until setData is called; getCount reports 0 in that case, so no cell is requested
	 * before data arrives.
	 */
	private List<AdvisoryDetailInfo.ImageInfo> mLists;
	private DisplayImageOptions options;

	public ImageAdapter(Context context, DisplayImageOptions options) {
		mInflater = LayoutInflater.from(context);
		this.options = options;
	}

	/**
	 * Stores the caller's list by reference, null included.
	 */
	public void setData(List<AdvisoryDetailInfo.ImageInfo> lists) {
		mLists = lists;
	}

	@Override
	public int getCount() {
		return mLists != null ? mLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		View view;
		// Only when no recycled cell is offered is a layout inflated and its ImageView cached in
		// the tag.
		if (convertView == null) {
			vHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.image_item1, null);
			vHolder.imageView = (ImageView) view.findViewById(R.id.image_item1);
			view.setTag(vHolder);
		} else {
			view = convertView;
			vHolder = (ViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(mLists.get(position).getOriganl_url(), vHolder.imageView, options);
		return view;
	}

	class ViewHolder {
		private ImageView imageView;
	}

}
