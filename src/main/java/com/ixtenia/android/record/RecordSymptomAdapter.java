/*
 * Binds a list of ArticleTipsList entries to home_notice_item rows, each showing the symptom as
 * the title, the content and a linked article title. The link row appears only when the entry has
 * a non-zero article id. Tapping it opens HomeArticleDetailActivity with that entry's HTML URL.
 * setRecordSymptom replaces the whole data set and refreshes the list.
 */
package com.ixtenia.android.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.HomeArticleDetailActivity;
import com.ixtenia.android.home.bean.ArticleTipsList;

import java.util.ArrayList;
import java.util.List;

public class RecordSymptomAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Starts as an empty list, so getCount returns 0 before any data is set.
	 */
	public List<ArticleTipsList> list;	
	
	class ViewHolder {
		TextView tvNoticeTitle, tvNoticeContent, tvLinkReadTitle;
		LinearLayout llLinkRead;
	}
	
	public RecordSymptomAdapter(Context context) 
	{
		this.context = context;
		list = new ArrayList<ArticleTipsList>();
	}
	
	public void setRecordSymptom(List<ArticleTipsList> list)
	{	
		// Stores the caller's list reference itself, so later edits the caller makes to that list
		// appear at the next redraw.
		this.list = list;	
		notifyDataSetChanged();
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		// The holder kept in the row's tag lets recycled rows skip the four findViewById lookups.
		ViewHolder viewHolder;
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.home_notice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvNoticeTitle = (TextView) convertView.findViewById(R.id.tvNoticeTitle);
			viewHolder.tvNoticeContent = (TextView) convertView.findViewById(R.id.tvNoticeContent);
			viewHolder.tvLinkReadTitle = (TextView) convertView.findViewById(R.id.tvLinkReadTitle);	
			viewHolder.llLinkRead = (LinearLayout) convertView.findViewById(R.id.llLinkRead);	
			convertView.setTag(viewHolder);
		} else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvNoticeTitle.setText(list.get(position).getSymptom());
		viewHolder.tvNoticeContent.setText(list.get(position).getContent());
		viewHolder.tvLinkReadTitle.setText(list.get(position).getArticle_title());
		
		// An article id of 0 means there is nothing to link to; GONE hides the link row and
		// removes its space from the layout.
		if (list.get(position).getArticle_id() == 0)
		{
			viewHolder.llLinkRead.setVisibility(View.GONE);
		}
		else
		{
			viewHolder.llLinkRead.setVisibility(View.VISIBLE);
			// The listener is set again on every bind so it uses this row's position, and the
			// entry is read from the list at tap time.
			viewHolder.llLinkRead.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{	
					Intent intent = new Intent(context, HomeArticleDetailActivity.class);
					// enterType 1 and htmlUrl are the extras read by the article screen.
					intent.putExtra("enterType", 1);
					intent.putExtra("htmlUrl", list.get(position).getHtml_url());
					context.startActivity(intent);
				}
			});
		}

		return convertView;
	}


}
