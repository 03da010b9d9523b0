/*
 * Shows AdvisoryInfo posts as rows of expert_intro_item, or a placeholder row when the list holds
 * exactly one empty entry. getItemViewType detects that case and getView branches on it. The
 * placeholder layout is inflated anew on every call, while post rows reuse a ViewHolder from the
 * view tag and show the title, a state label, the visitor count and the comment count.
 */
package com.ixtenia.android.expert.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.bean.AdvisoryInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpertIntroduceAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<AdvisoryInfo> mLists = new ArrayList<AdvisoryInfo>();
	Context context;

	public ExpertIntroduceAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * Keeps the list by reference and ignores null, so the previous list remains.
	 */
	public void setData(List<AdvisoryInfo> lists) {
		if (lists != null) {
			mLists = lists;
		}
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
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// a single empty entry stands for "no data"
		if ((mLists.size() == 1 && mLists.get(0).isEmpty())) {
			// Position is not consulted: with one empty entry the only row gets -1, and any other
			// list gets 0 for every row.
			return -1;
		}
		return 0;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (getItemViewType(position) == -1) {
			// Placeholder rows are never recycled; a fresh list_no_data view is inflated and its
			// label cleared.
			view = mInflater.inflate(R.layout.list_no_data, null);
			TextView textView = (TextView) view.findViewById(R.id.tvListViewNodata);
			textView.setText("");
		} else {
			ViewHolder vHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.expert_intro_item, null);
				vHolder = new ViewHolder();
				vHolder.postTitleText = (TextView) convertView.findViewById(R.id.expert_intro_posttitle);
				vHolder.postStateText = (TextView) convertView.findViewById(R.id.expert_intro_poststate);
				vHolder.howBrowseText = (TextView) convertView.findViewById(R.id.expert_intro_howbrowse);
				vHolder.howCommentText = (TextView) convertView.findViewById(R.id.expert_intro_howcomment);
				convertView.setTag(vHolder);
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			AdvisoryInfo info = mLists.get(position);
			vHolder.postTitleText.setText(info.getThread());
			// The label starts invisible but keeps its space, so a recycled row drops an earlier
			// badge; is_top equal to 1 takes precedence over is_hot, and each sets its own
			// background and text.
			vHolder.postStateText.setVisibility(View.INVISIBLE);
			if (info.getIs_top() == 1) {
				vHolder.postStateText.setVisibility(View.VISIBLE);
				vHolder.postStateText.setBackgroundResource(R.drawable.comment_top_bg);
				vHolder.postStateText.setText("置顶");
			} else if (info.getIs_hot() == 1 && info.getIs_top() != 1) {
				vHolder.postStateText.setVisibility(View.VISIBLE);
				vHolder.postStateText.setBackgroundResource(R.drawable.comment_hot_bg);
				vHolder.postStateText.setText("精华");
			}

			vHolder.howBrowseText.setText(info.getVisitor() + "");
			vHolder.howCommentText.setText(info.getComments() + "");
			view = convertView;
		}

		return view;
	}

	private class ViewHolder {
		private TextView postTitleText;
		private TextView postStateText;
		private TextView howBrowseText;
		private TextView howCommentText;
	}

}
