/*
 * Binds a list of ExpertInfo records to rows of the expert_index_item layout. A caller supplies
 * the list through setData, and the list view then calls getCount and getView for each row.
 * getView reuses recycled rows through a ViewHolder kept in the view tag, then fills the row from
 * the record at that position: avatar, name, employer and title, visitor count, dig count and two
 * flag labels.
 */
package com.ixtenia.android.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.bean.ExpertInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<ExpertInfo> mLists = new ArrayList<ExpertInfo>();
	private DisplayImageOptions options;

	public ExpertAdapter(Context context, DisplayImageOptions options) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.options = options;
	}

	/**
	 * Keeps the caller's list by reference and ignores null, so the previous list stays; no change
	 * notification is sent here.
	 */
	public void setData(List<ExpertInfo> lists) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder vHolder;
		// A null convertView means there is no row to recycle, so one is inflated and its children
		// are looked up once and stored in the tag.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.expert_index_item, null);
			vHolder = new ViewHolder();
			vHolder.headPortraitImg = (ImageView) view.findViewById(R.id.expert_headportrait);
			vHolder.expertNameText = (TextView) view.findViewById(R.id.expter_name);
			vHolder.ideMomAngelText = (TextView) view.findViewById(R.id.identifying_momangel);
			vHolder.ideExpertText = (TextView) view.findViewById(R.id.identifying_expter);
			vHolder.howAdvisoryText = (TextView) view.findViewById(R.id.how_advisory);
			vHolder.expertDiscText = (TextView) view.findViewById(R.id.expert_desc);
			vHolder.praisecountText = (TextView) view.findViewById(R.id.expert_praise_count);
			view.setTag(vHolder);
		} else {
			view = convertView;
			vHolder = (ViewHolder) view.getTag();
		}

		ExpertInfo info = mLists.get(position);
		// A null avatar becomes an empty string, and a present one is trimmed before loading.
		ImageLoader.getInstance().displayImage(info.getAvatar() != null ? info.getAvatar().trim() : "", vHolder.headPortraitImg, options);
		vHolder.expertNameText.setText(info.getNick());
		vHolder.expertDiscText.setText(info.getEmployer() + "\n" + info.getTitle());
		// The expert_how_advisory resource serves as a format pattern, with the visitor count as
		// its one argument.
		String temp = String.format(mContext.getResources().getString(R.string.expert_how_advisory), info.getVisitor());
		vHolder.howAdvisoryText.setText(temp);
		vHolder.praisecountText.setText(info.getDig() + "");

		// Both labels are hidden first because a recycled row may still show them from an earlier
		// record; each reappears only when its flag equals 1, so both can show together.
		vHolder.ideMomAngelText.setVisibility(View.GONE);
		vHolder.ideExpertText.setVisibility(View.GONE);
		if (info.getIs_angel() == 1) {
			vHolder.ideMomAngelText.setVisibility(View.VISIBLE);
		}
		if (info.getIs_pro() == 1) {
			vHolder.ideExpertText.setVisibility(View.VISIBLE);
		}

		return view;

	}

	private class ViewHolder {
		private ImageView headPortraitImg; // 头像
		private TextView expertNameText; // 专家名字
		private TextView ideMomAngelText; // 识别育儿天使
		private TextView ideExpertText; // 识别育儿专家
		private TextView howAdvisoryText; // 被咨询多少次
		private TextView expertDiscText; // 专家描述
		private TextView praisecountText; // 被赞次数
	}

}
