/*
 * Builds the same title-only result list as the speak package's adapter, but on speek's
 * PostsListInfo: setData starts a fresh copy of the first page, and addData appends later pages.
 */
package com.ixtenia.android.speek.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.speek.bean.PostsListInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题内搜索结果: 每行一个帖子标题。
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<PostsListInfo> infos = new ArrayList<PostsListInfo>();

	public SearchHistoryAdapter(Context pContext) {
		mContext = pContext;
	}

	/** 第一页: 替换原有结果 */
	public void setData(List<PostsListInfo> pInfos) {
		// Because the list is copied, the caller's list and this adapter's appends stay apart.
		infos = new ArrayList<PostsListInfo>(pInfos);
	}

	/** 之后的页: 追加在后面 */
	public void addData(List<PostsListInfo> pInfos) {
		// Appends without removing duplicates, so a page delivered twice is shown twice.
		infos.addAll(pInfos);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused whenever the list passes one, since all rows share one layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.speek_search_item, null);
		}
		((TextView) convertView.findViewById(R.id.tvSearchItem)).setText(infos.get(position).getTitle());
		return convertView;
	}
}
