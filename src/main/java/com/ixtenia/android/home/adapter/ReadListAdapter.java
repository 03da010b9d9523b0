/*
 * Lists reading entries with an icon, period, title and description, and tracks which row matches
 * an entry day so the caller can scroll to it. The entry day must be set with setEnterDay before
 * setData, because only setData searches for the matching row. getLocationPosition then reports
 * the row it found.
 */
package com.ixtenia.android.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.ReadBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReadListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ReadBean> readBeans = new ArrayList<ReadBean>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * Index of the row to bring into view. It stays 0 until a match is found or it is set
	 * directly.
	 */
	private int mLocationPosition = 0;
	/**
	 * The show day to look for, which is -1 until setEnterDay is called.
	 */
	private int mEnterDay = -1;

	public ReadListAdapter(Context pContext) {
		super();
		this.mContext = pContext;
		// One placeholder icon serves while an image loads, for an empty URI and on failure, and
		// images are cached on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.speek_default_icon)
				.showImageForEmptyUri(R.drawable.speek_default_icon)
				.showImageOnFail(R.drawable.speek_default_icon)
				.cacheOnDisk(true).build();
	}

	public int getLocationPosition() {
		return mLocationPosition;
	}

	public void setLocationPosition(int position) {
		mLocationPosition = position;
	}

	public void setData(List<ReadBean> pReadBeans) {
		readBeans = pReadBeans;
		// Scans every item and keeps the last match, so with show days 1, 2, 2 and an entry day of
		// 2 the position becomes 2. With no match the previous position stays as it was. The list
		// must not be null here.
		for (int i = 0; i < readBeans.size(); i++) {
			ReadBean readBean = readBeans.get(i);
			int showDay = readBean.getShow_day();
			if (showDay == mEnterDay) {
				mLocationPosition = i;
			}
		}
	}

	public List<ReadBean> getAllData(){
		return this.readBeans ;
	}
	
	public void setEnterDay(int pEnterDay) {
		this.mEnterDay = pEnterDay;
	}

	@Override
	public int getCount() {
		return readBeans == null ? 0 : readBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return readBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.home_read_list_item, null);
			viewHolder.iv_icon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ReadBean readBean = readBeans.get(position);
		viewHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		imageLoader.displayImage(readBean.getIcon_path(), viewHolder.iv_icon,
				options);
		viewHolder.tv_time.setText(readBean.getPeriod());
		viewHolder.tv_title.setText(readBean.getTitle());
		viewHolder.tv_content.setText(readBean.getDesc());

		return convertView;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_time, tv_title, tv_content;
	}

}
