/*
 * Lists post titles from search results: setData starts a new list holding a copy of the first
 * page, addData appends later pages to that same list, and each row shows one title. Neither
 * method notifies the list view.
 */
package com.ixtenia.android.speak.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.speak.bean.PostsListInfo;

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
		// Because the list is copied, later changes to the caller's list and this adapter's
		// appends never affect each other.
		infos = new ArrayList<PostsListInfo>(pInfos);
	}

	/** 之后的页: 追加在后面 */
	public void addData(List<PostsListInfo> pInfos) {
		infos.addAll(pInfos);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		// 头部行(position-1 为 -1)没有对应的帖子
		return position >= 0 && position < infos.size() ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and only its title text is replaced.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.speek_search_item, null);
		}
		((TextView) convertView.findViewById(R.id.tvSearchItem)).setText(infos.get(position).getTitle());
		return convertView;
	}
}
