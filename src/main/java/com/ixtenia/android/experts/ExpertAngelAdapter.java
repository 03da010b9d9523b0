/*
 * Binds ExpertBean records to list rows for two kinds of expert, chosen per row by getExpertType
 * from the bean's is_angel value. getView reuses rows through a ViewHolder kept on the row's tag.
 * For the row's kind it picks the title icon, comment icon, comment text and avatar placeholder,
 * then fills in name, employer, station and praise count. addList and refreshItemPlus1 change the
 * backing list in place and redraw, and getData returns that same list.
 */
package com.ixtenia.android.experts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertBean;
import com.ixtenia.android.customview.RoundAngleImageView;
import com.ixtenia.android.utils.CrashHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ConcurrentModificationException;
import java.util.List;

public class ExpertAngelAdapter extends BaseAdapter {

	private Context context;
	private List<ExpertBean> list;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Rebuilt in every getView call for the kind of the row being bound, just before displayImage
	 * reads it.
	 */
	DisplayImageOptions options;

	public ExpertAngelAdapter(Context context, List<ExpertBean> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public void addList(List<ExpertBean> addList){
		try{
			// Refreshes after each bean; on a ConcurrentModificationException the beans already
			// added stay, and the exception is printed and passed to CrashHandler.trackLog.
			for(ExpertBean bean : addList){
				list.add(bean);
				notifyDataSetChanged();
			}
		}catch(ConcurrentModificationException e){
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	
	public void refreshItemPlus1(int position,int praise_num){
		// Does nothing when the list is null or position is at or past its end. Otherwise it
		// overwrites the praise count in the existing bean and redraws; e.g. position 2 in a list
		// of 3 updates the third bean.
		if (list != null && list.size() > position) {
			ExpertBean item = list.get(position);
			item.setPraise_num(praise_num);
			list.set(position, item);
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public List<ExpertBean> getData(){
		return list;
	}
	
	public int getExpertType(int position){
		// is_angel 1 maps to type 0 and any other value maps to type 1. In getView, type 0 selects
		// the angel-named drawables and string, and type 1 the doctor-named ones.
		return list.get(position).getIs_angel() == 1 ? 0 : 1 ;
	}

	@SuppressLint("InflateParams")
	public View getView(int i, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expert_angel_item, null);
			viewHolder.iv_avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_avatar);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.iv_expert_type = (ImageView) convertView.findViewById(R.id.iv_expert_type);
			viewHolder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			viewHolder.tv_job = (TextView) convertView.findViewById(R.id.tv_job);
			viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
			viewHolder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (getExpertType(i) == 0) {
			viewHolder.iv_expert_type.setImageResource(R.drawable.temp_angel_title);
			viewHolder.iv_comment.setImageResource(R.drawable.temp_angel_comment);
			// The '#' in the string resource is replaced by the reply count, so a reply_num of 5
			// puts 5 where '#' was.
			viewHolder.tv_comment.setText(context
					.getString(R.string.expert_angel_comment).replace("#",
							list.get(i).getReply_num() + ""));
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.expert_angel_default)
			.showImageForEmptyUri(R.drawable.expert_angel_default)
			.showImageOnFail(R.drawable.expert_angel_default)
			.cacheInMemory(true)
			.build();
			
		} else {
			viewHolder.iv_expert_type.setImageResource(R.drawable.temp_doctor_title);
			viewHolder.iv_comment.setImageResource(R.drawable.temp_doctor_comment);
			viewHolder.tv_comment.setText(context
					.getString(R.string.expert_doctor_comment).replace("#",
							list.get(i).getReply_num() + ""));
			options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.expert_doctor_default)
			.showImageForEmptyUri(R.drawable.expert_doctor_default)
			.showImageOnFail(R.drawable.expert_doctor_default)
			.cacheInMemory(true)
			.build();
		}
		
		// The placeholder chosen above shows while loading, for an empty URI and on failure. Every
		// text field is set on every bind so a recycled row shows nothing from its previous bean.
		ImageLoader.getInstance().displayImage(list.get(i).getAvatar(), viewHolder.iv_avatar, options);
		viewHolder.tv_name.setText(list.get(i).getName());
		viewHolder.tv_hospital.setText(list.get(i).getEmployer());
		viewHolder.tv_job.setText(list.get(i).getStation());
		viewHolder.tv_praise.setText(list.get(i).getPraise_num() + "");
		
		return convertView;
	}
	
	class ViewHolder {
		RoundAngleImageView iv_avatar;
		TextView tv_name;
		ImageView iv_expert_type;
		TextView tv_hospital;
		TextView tv_job;
		TextView tv_praise;
		ImageView iv_comment;
		TextView tv_comment;
	}
}
