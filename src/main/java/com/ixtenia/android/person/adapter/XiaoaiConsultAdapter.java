/*
 * Backs a chat-style consultation list, showing each message bean as a service-side row when its
 * type is 0 and as a user-side row otherwise. The adapter holds the list it was given: addList
 * appends into that list, while addListBefore swaps in a new list with the added items first, and
 * both then refresh the view. getView binds the avatar, then either the text, a small image or a
 * placeholder string depending on needHideImg, plus a time formatted from seconds. Tapping a small
 * image runs onClick, which reads the large-image URL stored in the view's tag and opens an image
 * activity.
 */
package com.ixtenia.android.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.XiaoaiConsultBean;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * 与小爱问诊列表适配器
 * 
 */
public class XiaoaiConsultAdapter extends BaseAdapter implements View.OnClickListener {
	
	/**
	 * Formats in the device's default time zone and locale, as month and day followed by 24-hour
	 * time.
	 */
	SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
	final int TYPE_SERVICE = 0;
	final int TYPE_USER = 1;
	/**
	 * When true, messages that have a small image show the hide_img string instead of the image;
	 * setNeedHideImg does not refresh, so the change appears on the next redraw.
	 */
	boolean needHideImg = false;
	Context context;
	List<XiaoaiConsultBean> data;
	LayoutInflater inflater;
	
	DisplayImageOptions options;
	ImageLoader imageInstance;
	
	public XiaoaiConsultAdapter(Context context, List<XiaoaiConsultBean> list) { 
		this.context = context;
		// Stored by reference, so addList also changes the caller's list until addListBefore
		// replaces it.
		this.data = list;
		this.inflater = LayoutInflater.from(context);
		//小爱问诊图片加载配置
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mother)
				.showImageForEmptyUri(R.drawable.default_mother)
				.showImageOnFail(R.drawable.default_mother) 
				.cacheInMemory(true) 
				.build();
		imageInstance = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data!=null?data.size():0;
	}
	
	/**
	 * 设置是否需要隐藏问诊图片
	 * @param b
	 */
	public void setNeedHideImg(boolean b){
		this.needHideImg = b;
	}
	
	/**
	 * 添加list
	 * @param addList
	 */
	public void addList(List<XiaoaiConsultBean> addList){
		try {
			// If the exception is thrown mid-loop, elements already added stay in the list and
			// notifyDataSetChanged is not reached.
			for (XiaoaiConsultBean e : addList) {
				data.add(e);
			}
			notifyDataSetChanged();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	
	/**
	 * 在列表前方添加list
	 * @param addList
	 */
	public void addListBefore(List<XiaoaiConsultBean> addList){
		try {
			// Copying into a new list puts the added items ahead of the current ones; a list
			// fetched earlier through getData keeps the old contents and order.
			List<XiaoaiConsultBean> tempList=new ArrayList<>();
			for (XiaoaiConsultBean e : addList) {
				tempList.add(e);
			}
			tempList.addAll(data);
			data=tempList;
			notifyDataSetChanged();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}
	
	/**
	 * 获取列表
	 */
	public List<XiaoaiConsultBean> getData(){
		return data;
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
	public int getItemViewType(int position) {
		XiaoaiConsultBean consultBean = data.get(position);
		// Any type other than 0 is treated as a user message.
		return consultBean.getType()==0?TYPE_SERVICE:TYPE_USER;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderExpert expertHolder = null;
		ViewHolderUser userHolder = null;
		int type = getItemViewType(position);
		// Two view types are declared, so a recycled view always matches this row's type and its
		// tag holds the matching holder.
		if (convertView == null) {
			switch (type) {
			case TYPE_SERVICE:
				convertView = inflater.inflate(R.layout.experts_consult_item, parent, false);
				expertHolder = new ViewHolderExpert();
				expertHolder.expertIcon = (ImageView)convertView.findViewById(R.id.expertIcon);
				expertHolder.replyText = (TextView)convertView.findViewById(R.id.expert_reply);
				expertHolder.replyTime = (TextView)convertView.findViewById(R.id.reply_time);
				expertHolder.replyImg = (ImageView)convertView.findViewById(R.id.expert_reply_img);
				convertView.setTag(expertHolder);
				break;
			case TYPE_USER:
				convertView = inflater.inflate(R.layout.user_consult_item, parent, false);
				userHolder = new ViewHolderUser();
				userHolder.userIcon = (ImageView)convertView.findViewById(R.id.userIcon);
				userHolder.consultText = (TextView)convertView.findViewById(R.id.user_consult);
				userHolder.consultTime = (TextView)convertView.findViewById(R.id.consult_time);
				userHolder.consultImg = (ImageView)convertView.findViewById(R.id.user_consult_img);
				convertView.setTag(userHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_SERVICE:
				expertHolder = (ViewHolderExpert)convertView.getTag();
				break;
			case TYPE_USER:
				userHolder = (ViewHolderUser)convertView.getTag();
				break;
			default:
				break;
			}
		}
		
		XiaoaiConsultBean bean = data.get(position);
		String smallImgUrl = bean.getSmallimg();
		String bigImgUrl = bean.getBigimg();
		switch (type) {
		case TYPE_SERVICE:
			// The same options give the avatar and the small image one placeholder for loading,
			// empty URL and failure.
			imageInstance.displayImage(bean.getAvatar(), expertHolder.expertIcon, options);
			//问诊是否有图片
			if(!TextUtils.isEmpty(smallImgUrl)){
				//是否需要隐藏问诊图片
				if(needHideImg) {
					expertHolder.replyText.setVisibility(View.VISIBLE);
					expertHolder.replyImg.setVisibility(View.GONE);
					expertHolder.replyText.setText(context.getString(R.string.hide_img));
				} else {
					expertHolder.replyText.setVisibility(View.GONE);
					expertHolder.replyImg.setVisibility(View.VISIBLE);
					
					imageInstance.displayImage(smallImgUrl, expertHolder.replyImg, options);
					
					// The large-image URL rides on the view's tag so the single shared onClick can
					// open it without knowing the row.
					expertHolder.replyImg.setTag(bigImgUrl);
					expertHolder.replyImg.setOnClickListener(this);
					// Clears text that a recycled row may still hold, even though the text view is
					// hidden here.
					expertHolder.replyText.setText("");
				}
			} else {
				expertHolder.replyText.setVisibility(View.VISIBLE);
				expertHolder.replyImg.setVisibility(View.GONE);
				expertHolder.replyText.setText(bean.getContent());
			}
			// The time is set for every row, whichever of text, image or placeholder is shown.
			expertHolder.replyTime.setText(formatTime(bean.getTime()));
			break;
		case TYPE_USER:
			imageInstance.displayImage(bean.getAvatar(), userHolder.userIcon, options);
			//问诊是否有图片
			if(!TextUtils.isEmpty(smallImgUrl)){
				//是否需要隐藏问诊图片
				if(needHideImg) {
					userHolder.consultText.setVisibility(View.VISIBLE);
					userHolder.consultImg.setVisibility(View.GONE);
					userHolder.consultText.setText(context.getString(R.string.hide_img));
				} else {
					userHolder.consultText.setVisibility(View.GONE);
					userHolder.consultImg.setVisibility(View.VISIBLE);
					
					imageInstance.displayImage(smallImgUrl, userHolder.consultImg, options);
					
					userHolder.consultImg.setTag(bigImgUrl);
					userHolder.consultImg.setOnClickListener(this);
					userHolder.consultText.setText("");
				}
			} else {
				userHolder.consultText.setVisibility(View.VISIBLE);
				userHolder.consultImg.setVisibility(View.GONE);
				userHolder.consultText.setText(bean.getContent());
			}
			userHolder.consultTime.setText(formatTime(bean.getTime()));
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * 将输入的时间进行格式化处理
	 * @param time
	 * @return
	 */
	private String formatTime(long time){
		// The stored time is in seconds; multiplying by 1000 gives the milliseconds Date expects,
		// e.g. 1 becomes 1000.
		Date date = new Date(time*1000);
		return format.format(date);
	}
	
	class ViewHolderExpert {
		ImageView expertIcon;
		TextView replyText;
		TextView replyTime;
		ImageView replyImg;
	}
	
	class ViewHolderUser {
		ImageView userIcon;
		TextView consultText;
		TextView consultTime;
		ImageView consultImg;
	}

	/**
	 * 图片点击事件
	 */
	@Override
	public void onClick(View v) {
		// Reads back the large-image URL that getView placed in the tag of the tapped image view.
		String bigImgUrl = (String) v.getTag();
		//跳转到大图页面
		Intent imgIntent = new Intent(context, PersonShowImageActivity.class);
		imgIntent.putExtra("enterType", 2);
		imgIntent.putExtra("ImageUrls", new String[]{bigImgUrl});
		context.startActivity(imgIntent);
	}

	
}
