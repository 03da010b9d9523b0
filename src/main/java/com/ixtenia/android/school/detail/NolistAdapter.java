package com.ixtenia.android.school.detail;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;

/**
 * Supplies a single row for an empty list. In NOTE style it replaces the layout's text with a
 * notes message; COMMENT style keeps the text from the class_no_comment layout.
 */
public class NolistAdapter extends BaseAdapter {
	Context context;
	static final int NOTE = 0;
	static final int COMMENT = 1;
	private int stytle = NOTE;
	public NolistAdapter(Context cn, int stytle) {
		this.context = cn;
		this.stytle = stytle;
	}

	@Override
	public int getCount() {
		// Always one row, whatever the data.
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call without using convertView, and returns null if the
		// layout resource cannot be found.
		View view = null;
		try {
			View itemView = LayoutInflater.from(context).inflate(
					R.layout.class_no_comment, null);
			TextView top_text = (TextView) itemView
					.findViewById(R.id.top_text);
			if (stytle == NOTE) {
				top_text.setText("目前还没有笔记哦~");
			}
			view = itemView;
		} catch (Resources.NotFoundException e) {
			// 布局资源缺失时不返回视图
		}
		return view;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}
}
