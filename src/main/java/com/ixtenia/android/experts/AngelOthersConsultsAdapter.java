/*
 * Binds a list of AngelConsultBean records to rows that show an avatar, the question, the baby
 * status, an optional highlighted reply and a time. getView inflates or reuses a row, keeps its
 * child views in a ViewHolder on the row's tag, then fills them from the bean at that position.
 * addList appends to the same list the adapter reads and refreshes the view.
 */
package com.ixtenia.android.experts;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.AngelConsultBean;
import com.ixtenia.android.utils.CrashHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;
import java.util.List;

public class AngelOthersConsultsAdapter extends BaseAdapter {

	Context context;
	List<AngelConsultBean> data;
	DisplayImageOptions options;
	ImageLoader imageInstance;
	/**
	 * SimpleDateFormat is not thread-safe, and this one instance is shared by every row bound in
	 * getView.
	 */
	SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
	
	public AngelOthersConsultsAdapter(Context context,
			List<AngelConsultBean> data) {
		super();
		this.context = context;
		this.data = data;
		// Built once: default_mother stands in while loading, for an empty URI and on failure, and
		// loaded bitmaps are cached in memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_mother) //
		.showImageForEmptyUri(R.drawable.default_mother)
		.showImageOnFail(R.drawable.default_mother) //
		.cacheInMemory(true)
		.build();
		imageInstance = ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		// A null list counts as an empty adapter.
		return data != null ? data.size() : 0;
	}

	public void addList(List<AngelConsultBean> addList){
		
		try{
			// Each bean added triggers a refresh; if a ConcurrentModificationException occurs,
			// beans already added stay and the exception is printed and passed to
			// CrashHandler.trackLog.
			for(AngelConsultBean bean : addList){
				data.add(bean);
				notifyDataSetChanged();
			}
		}catch(ConcurrentModificationException e){
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}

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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.angel_consult_item, null);
			viewHolder.question = (TextView) convertView.findViewById(R.id.question);
			viewHolder.baby_status = (TextView) convertView.findViewById(R.id.baby_status);
			viewHolder.reply = (TextView) convertView.findViewById(R.id.reply);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AngelConsultBean bean = data.get(position);
		imageInstance.displayImage(bean.getAvater(), viewHolder.avatar, options);
		viewHolder.question.setText(bean.getContent());
		viewHolder.baby_status.setText(bean.getBaby_status());
		SpannableStringBuilder reply = formatReply(bean.getReply());
		// Rows are recycled, so the reply is hidden and cleared when absent; otherwise a reused
		// row would keep the previous bean's reply.
		if (reply != null) {
			viewHolder.reply.setVisibility(View.VISIBLE);
			viewHolder.reply.setText(reply);
		}else{
			viewHolder.reply.setVisibility(View.GONE);
			viewHolder.reply.setText("");
		}
		
		viewHolder.time.setText((formatTime(bean.getTime())) + "");
		return convertView;
	}

	
	/**
	 * 格式化时间
	 * @param time
	 * @return
	 */
	private String formatTime(long time){
		// The bean time is in seconds and Date expects milliseconds, e.g. 60 becomes 60000.
		time = time * 1000;
		Date d = new Date(time);
		return format.format(d);
	}
	
	/**
	 * 格式化回复
	 * @param reply
	 * @return
	 */
	private SpannableStringBuilder formatReply(String reply){
		// Returns null for a null or empty reply, which tells getView to hide the reply view;
		// otherwise it prepends reply_head and colors the first three characters opaque red.
		SpannableStringBuilder style = null;
		if (TextUtils.isEmpty(reply)) {
		}else{
			reply = context.getString(R.string.reply_head) + reply;
			style = new SpannableStringBuilder(reply);
			style.setSpan(new ForegroundColorSpan(0xffff0000), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return style;
	}
	
	class ViewHolder {
		TextView question;
		TextView baby_status;
		TextView reply;
		ImageView avatar;
		TextView time;
	}
}
