/*
 * Shows a list of result maps as single text rows, one map per row, reading each row's text from
 * the map's "thread" entry.
 */
package com.ixtenia.android.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果列表，每行显示提问的 thread
 */
public class SearchHistroyAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty so getCount is 0 before any data arrives.
	 */
	private List<Map<String, String>> mLists = new ArrayList<Map<String, String>>();

	public SearchHistroyAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list as is, without copying, and does not notify the view; call
	 * notifyDataSetChanged afterwards.
	 */
	public void setData(List<Map<String, String>> lists) {
		// A null list is ignored, so the previous rows stay shown.
		if (lists != null) {
			mLists = lists;
		}
	}

	@Override
	public int getCount() {
		return mLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; the platform simple_list_item_1 layout has a TextView as
		// its root, which is why the row can be cast directly, and a map without "thread" shows
		// empty text.
		if (convertView == null) {
			convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(mLists.get(position).get("thread"));
		return convertView;
	}
}
