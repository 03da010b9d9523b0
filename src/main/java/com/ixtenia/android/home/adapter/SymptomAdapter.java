/*
 * Shows symptom groups, each as a title over a grid of choosable symptoms, and wires each grid to
 * a SymptomGridViewAdapter that toggles a symptom on tap. Selection state lives in the symptom
 * beans and in HomeAutognosisActivity.chooseData rather than in the adapters, so it survives rows
 * being rebound.
 */
package com.ixtenia.android.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.GridViewInScroll;
import com.ixtenia.android.home.bean.SymptomBean;
import com.ixtenia.android.home.bean.SymptomContentBean;

import java.util.ArrayList;
import java.util.List;

public class SymptomAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Context mContext;
	private List<SymptomBean> listData = new ArrayList<SymptomBean>();
    
	public SymptomAdapter(Context pContext){
		this.mContext = pContext;
		this.mInflater = LayoutInflater.from(pContext);
	}
	
	public void setData(List<SymptomBean> pListData){
		listData.clear();
		this.listData = pListData;
	}
	@Override
	public int getCount() {
		// setData must be given a non-null list, since the count reads its size directly.
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder ;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_autognosis_item, null);
			viewHolder.tv_item_title = (TextView)convertView.findViewById(R.id.tv_item_title);
			viewHolder.gv_item_content = (GridViewInScroll)convertView.findViewById(R.id.gv_item_content);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		SymptomBean symptomBean = listData.get(position);
		if (symptomBean!=null) {
			String name = symptomBean.getName();
			// An empty group name hides the title. A row with a name makes the title visible
			// again, which matters when a recycled view had it hidden.
			if ("".equals(name)) {
				viewHolder.tv_item_title.setVisibility(View.GONE);
			}else {
				viewHolder.tv_item_title.setVisibility(View.VISIBLE);
				viewHolder.tv_item_title.setText(symptomBean.getName());
			}
			List<SymptomContentBean> pData = symptomBean.getChild();
			// A new grid adapter is made on every bind, and because each cell's chosen state sits
			// in its bean, rebinding shows the same choices.
			final SymptomGridViewAdapter adapter = new SymptomGridViewAdapter(mContext, pData);
			viewHolder.gv_item_content.setAdapter(adapter);
			
			viewHolder.gv_item_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					adapter.setCurrentChoose(position);
					// Redraws the grid so the tapped cell shows its new colours.
					adapter.notifyDataSetChanged();
				}
			});
		}
		
		return convertView;
	}

	public class ViewHolder{
		TextView tv_item_title;
		GridViewInScroll gv_item_content;
	}
}
