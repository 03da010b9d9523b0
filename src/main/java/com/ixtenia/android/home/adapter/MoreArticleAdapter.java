/*
 * Binds article summaries to rows showing an icon, title, view count and day, and loads each icon
 * through Universal Image Loader with the display options given to the constructor. Rows are
 * reused through a ViewHolder stored in the view's tag.
 */
package com.ixtenia.android.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.MoreArticleInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
* @Description: semore 适配器
*/ 
public class MoreArticleAdapter extends BaseAdapter{
	private List<MoreArticleInfo> infos;
	private Context mContext;
	private DisplayImageOptions options;
	public MoreArticleAdapter(Context pContext,DisplayImageOptions pOptions){
		this.mContext = pContext;
		this.options = pOptions;
	}
	public void setData(List<MoreArticleInfo> pArticleInfos){
		this.infos = pArticleInfos;
	}
	
	public void addData(List<MoreArticleInfo> pArticleInfos){
		this.infos = pArticleInfos;
	}
	
	@Override
	public int getCount() {
		// Null data, as before either setter is called, counts as an empty list.
		return infos == null ? 0 : infos.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.home_article_more_item, null);
			viewHolder.imgView = (ImageView)convertView.findViewById(R.id.ivArticleMoreIcon);
			viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.ivArticleMoreTitle);
			viewHolder.tvScan = (TextView)convertView.findViewById(R.id.ivArticleMoreScan);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.ivArticleMoreTime);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		MoreArticleInfo info = infos.get(position);
		viewHolder.tvTitle.setText(info.getTitle());
		// The count and a suffix string resource are joined with no space, so a view_num of 120
		// gives "120" followed directly by that suffix.
		viewHolder.tvScan.setText(new StringBuilder().append(info.getView_num()).append(mContext.getResources().getString(R.string.home_article_browse)).toString());
		viewHolder.tvTime.setText(info.getShow_day());
		String urlImg = info.getIcon_path();
		// The URL is trimmed of surrounding whitespace, and a null URL is passed on as an empty
		// string, which the loader handles as an empty URI.
		ImageLoader.getInstance().displayImage(urlImg != null ? urlImg.trim():"", viewHolder.imgView, options);
		return convertView;
	}
	
	public class ViewHolder{
		ImageView imgView;
		TextView tvTitle;
		TextView tvScan;
		TextView tvTime;
	}

}
