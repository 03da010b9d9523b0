/*
 * Shows tag names in a list, one row per TagBean, keeping each row's TextView in the row's tag so
 * recycled rows skip findViewById. Data is set once with setData and read by position; the adapter
 * never changes the list.
 */
package com.ixtenia.android.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.TagBean;

import java.util.List;

/**
 * 知识标签列表（父标签或子标签）的适配器，每行显示标签名。
 */
public class KnowledgeListAdapter extends BaseAdapter {

	private Context mContext;
	private List<TagBean> tagBeans;

	public KnowledgeListAdapter(Context pContext) {
		this.mContext = pContext;
	}

	/**
	 * Stores the list without copying and without notifying; call notifyDataSetChanged afterwards.
	 * Null is allowed.
	 */
	public void setData(List<TagBean> pTagBeans) {
		this.tagBeans = pTagBeans;
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows, so the list view never asks for items before data arrives.
		return tagBeans == null ? 0 : tagBeans.size();
	}

	@Override
	public Object getItem(int position) {
		// Only called for positions below getCount, so the list is non-null whenever this runs.
		return tagBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvTagName;
		// A new row is inflated once and its TextView saved in the tag; a recycled row (else
		// branch) reads it back, which requires every row to come from this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_knowledgelist_item, null);
			tvTagName = (TextView) convertView.findViewById(R.id.tv_tag_name);
			convertView.setTag(tvTagName);
		} else {
			tvTagName = (TextView) convertView.getTag();
		}
		tvTagName.setText(tagBeans.get(position).getTag_name());
		return convertView;
	}
}
