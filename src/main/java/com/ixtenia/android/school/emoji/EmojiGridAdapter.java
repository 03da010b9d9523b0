/*
 * Shows one page of EmojiItem entries, such as a page from EmojiConversionUtil.emojiLists, as
 * image cells. Click handling is left to whoever owns the grid, which reads items back through
 * getItem.
 */
package com.ixtenia.android.school.emoji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixtenia.android.R;

import java.util.List;

/**
 * 表情面板一页的表格
 */
public class EmojiGridAdapter extends BaseAdapter {

	private List<EmojiItem> data;
	private LayoutInflater inflater;

	public EmojiGridAdapter(Context context, List<EmojiItem> list) {
		this.inflater = LayoutInflater.from(context);
		this.data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated only when the grid has no recycled view to pass in; otherwise the
			// given view is rebound.
			convertView = inflater.inflate(R.layout.emoji_item_layout, null);
		}
		ImageView emojiImg = (ImageView) convertView.findViewById(R.id.emoji_img);
		// Only the drawable is set, so the delete item shows its image like any other cell.
		emojiImg.setImageResource(data.get(position).getId());
		return convertView;
	}
}
