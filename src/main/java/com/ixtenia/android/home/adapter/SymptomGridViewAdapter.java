/*
 * Draws a grid of symptoms as text cells, red for chosen and gray for not chosen, and toggles a
 * symptom's choice on request. A toggle flips the bean's flag and adds or removes its id, as a
 * string, in HomeAutognosisActivity.chooseData. That shared collection stays in step with the
 * flags across every grid.
 */
package com.ixtenia.android.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.SymptomContentBean;
import com.ixtenia.android.home.navigation.HomeAutognosisActivity;

import java.util.ArrayList;
import java.util.List;

public class SymptomGridViewAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Context mContext;
	private List<SymptomContentBean> listData = new  ArrayList<SymptomContentBean>();
	private int currIndex = -1;
	
	public SymptomGridViewAdapter(Context pContext, List<SymptomContentBean> pData){
		this.mContext = pContext;
		this.mInflater = LayoutInflater.from(pContext);
		this.listData = pData;
	}
	
	public void setData(List<SymptomContentBean> pData) {
		listData.clear();
		this.listData = pData;
    }
	
	/**
	 * The index must be within the list. The id is turned into text, so an id of 12 is added or
	 * removed as "12". Callers call notifyDataSetChanged afterwards to redraw the cell.
	 */
	public void setCurrentChoose(int index){
		currIndex = index;
		SymptomContentBean symptomContentBean = listData.get(index);
		// A cell that was not chosen before the tap becomes chosen and its id is added, and a
		// chosen cell is cleared and its id removed.
		if (symptomContentBean.getFlag()) {
			symptomContentBean.setFlag(false);
			HomeAutognosisActivity.chooseData.add((symptomContentBean.getId()+""));
		}else{
			symptomContentBean.setFlag(true);
			HomeAutognosisActivity.chooseData.remove((symptomContentBean.getId()+""));
		}
	}
	
	@Override
	public int getCount() {
		// A null list, which the constructor accepts, counts as empty.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.symptom_grid_item, null);
			viewHolder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SymptomContentBean symptomContentBean = listData.get(position);
		
		// A flag of true means not chosen. Each cell only displays the state held in its flag;
		// setCurrentChoose flips it once per click.
		if (!symptomContentBean.getFlag()) {
			viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.font_red_color));
			viewHolder.tv_name.setBackgroundResource(R.drawable.btn_smptom_choose);
		}else{
			viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.gray_text));
			viewHolder.tv_name.setBackgroundResource(R.drawable.btn_smptom_default);
		}
		viewHolder.tv_name.setText(listData.get(position).getName());
		return convertView;
	}

	
	public class ViewHolder{
		TextView tv_name;
	}
}
