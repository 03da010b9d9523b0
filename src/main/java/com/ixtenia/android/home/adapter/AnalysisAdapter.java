/*
 * Binds a list of analysis entries to rows showing a symptom title, its content and a linked
 * article title, and opens the article in HomeReadDetailActivity when the link area is tapped.
 * Rows are inflated once and then reused through a ViewHolder kept in the view's tag, and data
 * arrives only through setData.
 */
package com.ixtenia.android.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.AnalysisBean;
import com.ixtenia.android.home.navigation.HomeReadDetailActivity;

import java.util.List;

/**
* @Description: 阅读原文
*/ 
public class AnalysisAdapter extends BaseAdapter{
	private List<AnalysisBean> analysisBeans;
	private Context mContext;
	
	public AnalysisAdapter(Context pContext){
		super();
		this.mContext = pContext;
	}
	
	/**
	 * Replaces the list reference without refreshing the view, so callers call
	 * notifyDataSetChanged afterwards. A null list gives a count of zero.
	 */
	public void setData(List<AnalysisBean> pAnalysisBeans){
		analysisBeans = pAnalysisBeans;
	}

	@Override
	public int getCount() {
		return analysisBeans == null ? 0 : analysisBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return analysisBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_analysis_item, null);
			viewHolder.tv_title = (TextView)convertView.findViewById(R.id.tv_title);
			viewHolder.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
			viewHolder.tv_link_read = (TextView)convertView.findViewById(R.id.tv_link_read);
			viewHolder.rl_link_read = (RelativeLayout)convertView.findViewById(R.id.rl_link_read);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		AnalysisBean analysisBean = analysisBeans.get(position);
		viewHolder.tv_title.setText(analysisBean.getSymptom());
		viewHolder.tv_content.setText(analysisBean.getContent());
		viewHolder.tv_link_read.setText(analysisBean.getArticle_title());
		// These values are copied into finals because the click listener is rebuilt on every bind,
		// so a recycled row opens the article at its current position, not the one it first
		// showed.
		final String htmlUrl = analysisBean.getHtml_url();
		final int articel_id = analysisBean.getArticle_id();
		final String articelTitle = analysisBean.getArticle_title();
		final String articelDes = analysisBean.getContent();
		//前往阅读
		viewHolder.rl_link_read.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, HomeReadDetailActivity.class);
				intent.putExtra("enterType", 3);
				intent.putExtra("htmlUrl", htmlUrl);
				intent.putExtra("articel_id", articel_id);
				intent.putExtra("articelTitle", articelTitle);
				intent.putExtra("articelDes", articelDes);
				// The context may not be an Activity, and starting an activity from another kind
				// of context without the new-task flag fails.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tv_title;
		TextView tv_content;
		TextView tv_link_read;
		RelativeLayout rl_link_read;
	}

}
