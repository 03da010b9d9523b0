/*
 * Fills each health analysis row from a list of HealthAnalysis beans. The constructor picks a
 * value label from the record type passed by the activity. getView then builds the row: the date
 * heading by the user's mother status, the value with label and unit, an extra line for BMI or the
 * high blood-pressure value, and a state badge and icon by status. A ViewHolder stored in each
 * view's tag caches the child lookups for recycled rows.
 */
package com.ixtenia.android.home.record;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.bean.HealthAnalysis;
import com.ixtenia.android.http.HttpInteractive;

import java.util.List;

public class HealthAnalysisAdapter extends BaseAdapter {

	private Context context;
	private List<HealthAnalysis> list;
	private int type;
	private String unit;
	private HttpInteractive httpInteractive;
	private String des;

	public HealthAnalysisAdapter(Context context, List<HealthAnalysis> list,
			int type, String unit) {
		this.httpInteractive = HttpInteractive.getInstance((Activity) context);
		this.context = context;
		this.list = list;
		this.unit = unit;
		this.type = type;
		// Types 1 and 4 share the weight label, 2 and 3 share the low-value label, 5 and 6 use the
		// baby height and head labels. Any other type leaves des null, so rows print "null" before
		// the value.
		switch (type) {
		case 1:
			des = context.getString(R.string.weight_value_);
			break;
		case 2:
		case 3:
			des = context.getString(R.string.low_value_);
			break;
		case 4:
			des = context.getString(R.string.weight_value_);
			break;
		case 5:
			des = context.getString(R.string.baby_height_value_);
			break;
		case 6:
			des = context.getString(R.string.baby_head_value_);
			break;
		default:
			break;
		}
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : -1;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is passed; otherwise the holder is read
		// back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.record_analysis_item, null);
			viewHolder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date);
			viewHolder.tv_currentValue = (TextView) convertView
					.findViewById(R.id.tv_currentValue);
			viewHolder.tv_growthValue = (TextView) convertView
					.findViewById(R.id.tv_growthValue);
			viewHolder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			viewHolder.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_state);
			viewHolder.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Mother status 1 gives the pregnancy label, a newline, the date value and the week label.
		// A date of "0" is replaced by the before-pregnancy label and shows a BMI line from
		// getAdd. Other statuses give date plus month label, or the newborn label when the date is
		// "0".
		if (UserInfoUtils.get(context).getMother_status() == 1) {
			viewHolder.tv_date.setText(context
					.getString(R.string.home_pregnancy)
					+ "\n"
					+ list.get(position).getDate()
					+ context.getString(R.string.week));
			if (list.get(position).getDate().equals("0")) {
				viewHolder.tv_date
						.setText(context.getString(R.string.pregnancy_before));
				viewHolder.tv_growthValue.setVisibility(View.VISIBLE);
				viewHolder.tv_growthValue.setText(context
						.getString(R.string.bmi)
						+ list.get(position).getAdd());
			} else {
				viewHolder.tv_growthValue.setVisibility(View.GONE);
			}
		} else {
			viewHolder.tv_date.setText(list.get(position).getDate()
					+ context.getString(R.string.month));
			if (list.get(position).getDate().equals("0")) {
				viewHolder.tv_date.setText(context.getString(R.string.newborn));
			}
		}
		viewHolder.tv_currentValue.setText(des
				+ list.get(position).getRecord()
				+ unit);
		// 如果是血压
		if (type == 2 || type == 3) {
			viewHolder.tv_growthValue.setVisibility(View.VISIBLE);
			viewHolder.tv_growthValue
					.setText(context.getString(R.string.high_value_)
							+ list.get(position).getAdd() + unit);
		}
		viewHolder.tv_state.setText(list.get(position).getTip());
		// status 1-不足 2-正常 3-超标
		switch (list.get(position).getStatus()) {
		case 1:
			viewHolder.tv_state.setBackgroundResource(R.drawable.health_analysis_state_low);
			viewHolder.iv_state.setImageResource(R.drawable.health_analysis_state_low_ic);
			break;
		case 2:
			viewHolder.tv_state.setBackgroundResource(R.drawable.health_analysis_state_normal);
			viewHolder.iv_state.setImageResource(R.drawable.health_analysis_state_normal_ic);
			break;
		case 3:
			viewHolder.tv_state.setBackgroundResource(R.drawable.health_analysis_state_high);
			viewHolder.iv_state.setImageResource(R.drawable.health_analysis_state_high_ic);
			break;
		default:
			break;
		}
		viewHolder.tv_detail.setText(list.get(position).getDescription());
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView tv_date, tv_currentValue, tv_growthValue, tv_state, tv_detail;
		ImageView iv_state;
	}
}
