/*
 * Backs a list view of MyPostsInfo rows in the order given, showing title, browse count, comment
 * count and at most one badge. setData keeps the caller's list, and addData appends later batches
 * into that same list, so the caller's list grows too.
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
import com.ixtenia.android.speek.bean.MyPostsInfo;

import java.util.List;

public class MyPostsAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyPostsInfo> myPostsInfos;

	public MyPostsAdapter(Context pContext) {
		super();
		this.mContext = pContext;
	}

	/**
	 * Keeps a reference to infos, not a copy; a null list leaves the adapter empty.
	 */
	public void setData(List<MyPostsInfo> infos) {
		if (myPostsInfos != null) {
			myPostsInfos = null;
		}
		myPostsInfos = infos;
	}
	
	/**
	 * Appends in order without regrouping by flags; setData must first have supplied a non-null
	 * list that accepts additions.
	 */
	public void addData(List<MyPostsInfo> infos) {
		if (infos == null)return;
		for (int i = 0; i < infos.size(); i++) {
			MyPostsInfo info = infos.get(i);
			myPostsInfos.add(info);
		}
	}

	@Override
	public int getCount() {
		return myPostsInfos == null ? 0 : myPostsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return myPostsInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View contextView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Child views are looked up only once per inflated row and then read back from its tag.
		if (contextView == null) {
			viewHolder = new ViewHolder();
			contextView = LayoutInflater.from(mContext).inflate(R.layout.speek_myposts_item, null);
			viewHolder.tvPostsTitle = (TextView) contextView.findViewById(R.id.tvPostsTitle);
			viewHolder.tvPostsBrowse = (TextView) contextView.findViewById(R.id.tvPostsBrowse);
			viewHolder.tvPostsReview = (TextView) contextView.findViewById(R.id.tvPostsReview);
			viewHolder.flagTextViewEssence = (TextView) contextView.findViewById(R.id.flagTextViewEssence);
			viewHolder.flagTextViewTop = (TextView) contextView.findViewById(R.id.flagTextViewTop);
			contextView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contextView.getTag();
		}
		MyPostsInfo info = myPostsInfos.get(position);
		viewHolder.tvPostsTitle.setText(info.getTitle());
		viewHolder.tvPostsBrowse.setText(String.valueOf(info.getBrowse_num()));
		viewHolder.tvPostsReview.setText(String.valueOf(info.getComment_num()));
		// Reset flags, the row view may be recycled from another post
		viewHolder.flagTextViewTop.setVisibility(View.GONE);
		viewHolder.flagTextViewEssence.setVisibility(View.GONE);
		// Top takes precedence: a post flagged both top and essence shows only the top badge.
		if (info.getIs_top() == 1) {
			viewHolder.flagTextViewTop.setVisibility(View.VISIBLE);
		} else if (info.getIs_essence() == 1) {
			viewHolder.flagTextViewEssence.setVisibility(View.VISIBLE);
		}
		return contextView;
	}

	public class ViewHolder {
		TextView tvPostsTitle;
		TextView tvPostsBrowse;
		TextView tvPostsReview;
		TextView flagTextViewEssence;
		TextView flagTextViewTop;
	}
}
