/*
 * Binds a list of classrooms to rows that alternate between a left and a right layout by position
 * parity. getView inflates or reuses a row and its ViewHolder, then setContent fills the margins,
 * play and completion icons, title and picture. Tapping a row opens ClassRoomActivity through the
 * fragment for a result, marks only that row as last browsed, and redraws the list.
 */
package com.ixtenia.android.school;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.ClassRoom;
import com.ixtenia.android.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ClassRoomAdapter extends BaseAdapter{
	private Context context;
	private Fragment fragment;
	List<ClassRoom> list;
	/** 访问课室 */
	public static final int VISIT_CLASSROOM = 4112;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	public ClassRoomAdapter(Context context, Fragment fragment, List<ClassRoom> list) {
		this.context = context;
		this.fragment = fragment;
		this.list = list;
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_text_icon) //设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.default_text_icon)//设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.default_text_icon)  //设置图片加载/解码过程中错误时候显示的图片
		.cacheInMemory(true)//设置下载的图片是否缓存在内存中
		.build();
	}

	@Override
	public int getCount() {
		return list==null? -1 : list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Even positions (0, 2, 4…) use the left layout and odd ones the right, matching the two types
	 * from getViewTypeCount. The ListView then recycles left rows only into left rows and right
	 * rows only into right rows.
	 */
	@Override
	public int getItemViewType(int position) {
		return position%2==0?0:1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder_left = null;
		ViewHolder viewHolder_right = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = LayoutInflater.from(context).inflate(R.layout.class_room_item_left, null);
				viewHolder_left = new ViewHolder();
				initViews(convertView, viewHolder_left);
				break;
			case 1:
				convertView = LayoutInflater.from(context).inflate(R.layout.class_room_item_right, null);
				viewHolder_right = new ViewHolder();
				initViews(convertView, viewHolder_right);
				break;
			default:
				break;
			}
		} else {
			// A recycled convertView already carries its ViewHolder as tag, set in initViews, and
			// the matching view type means it was built from the same layout.
			switch (type) {
			case 0:
				viewHolder_left = (ViewHolder) convertView.getTag();
				break;
			case 1:
				viewHolder_right = (ViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		switch (type) {
		case 0:
			setContent(viewHolder_left, position);
			break;
		case 1:
			setContent(viewHolder_right, position);
			break;
		default:
			break;
		}
		return convertView;
	}
	/**
	 * Looks up the row's child views once and stores the holder as the view's tag for later reuse.
	 */
	private void initViews(View convertView, ViewHolder viewHolder) {
		viewHolder.rl_root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
		viewHolder.rl_content = (RelativeLayout) convertView.findViewById(R.id.rl_content);
		viewHolder.rl_history_bg = (RelativeLayout) convertView.findViewById(R.id.rl_history_bg);
		viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
		viewHolder.iv_complete = (ImageView) convertView.findViewById(R.id.iv_complete);
		viewHolder.rl_history_bg = (RelativeLayout) convertView.findViewById(R.id.rl_history_bg);
		viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		convertView.setTag(viewHolder);
	}
	private void setContent(ViewHolder viewHolder, final int position) {
		// Each row is 90dp tall. The first row gets a 30dp top margin, the last row a 45dp bottom
		// margin, and every other row none. With three items, position 0 gets top 30, position 1
		// none, and position 2 bottom 45; a single item gets only the top margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utils.dip2px(context, 90));
		if (position==0) {
			lp.setMargins(0, Utils.dip2px(context, 30), 0, 0);
		}else if(position==list.size()-1 && position!=0){
			lp.setMargins(0, 0, 0, Utils.dip2px(context, 45));
		}else {
			// Margins must be reset here because a recycled view may still carry the first or last
			// row's margins.
			lp.setMargins(0, 0, 0, 0);
		}
		viewHolder.rl_root.setLayoutParams(lp);
		int lastPlay = list.get(position).getIs_browser();
		// is_browser 1 marks the last visited classroom; setBackgroundResource(0) clears a
		// highlight left on a recycled view.
		if (lastPlay==1) {
			viewHolder.iv_play.setImageResource(R.drawable.classroom_item_radio_play_history);
			viewHolder.rl_history_bg.setBackgroundResource(R.drawable.classroom_item_radio_play_history_bg);
		} else {
			viewHolder.iv_play.setImageResource(R.drawable.classroom_item_radio_play);
			viewHolder.rl_history_bg.setBackgroundResource(0);
		}
		int isComplete= list.get(position).getIs_test();
		if (isComplete==1) {
			viewHolder.iv_complete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_complete.setVisibility(View.GONE);
		}
		viewHolder.tv_title.setText(list.get(position).getTitle());
		imageLoader.displayImage(list.get(position).getImage_path(), viewHolder.iv_pic, options);
		// The listener is replaced on every bind so a recycled view always uses its current
		// position.
		viewHolder.rl_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClassRoomActivity.class)
				.putExtra("id", list.get(position).getId());
				fragment.startActivityForResult(intent, VISIT_CLASSROOM);
				// Only the tapped item keeps is_browser 1 and all others are set to 0, so after
				// notifyDataSetChanged exactly one row shows the history highlight.
				for (int i = 0; i < list.size(); i++) {
					if (i==position) {
						list.get(i).setIs_browser(1);
					} else {
						list.get(i).setIs_browser(0);
					}
				}
				notifyDataSetChanged();
			}
		});
	}
	
	class ViewHolder {
		ImageView iv_play, iv_complete;
		RelativeLayout rl_root, rl_content,  rl_history_bg;
		TextView tv_title;
		ImageView iv_pic;
	}
}
