/*
 * Flattens a list of province groups into one row list for a list view, where each group becomes a
 * header row marked by type -1 followed by its hospitals. setData builds that flat list,
 * getItemViewType maps each row to the area or hospital layout, and getView inflates or reuses the
 * matching holder and fills it in. currPosition holds the flat index of the chosen hospital row,
 * which getView draws with the on toggle. Callers set it and then refresh the list themselves,
 * because setCurrPosition does not notify.
 */
package com.ixtenia.android.person.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.person.bean.HospitalBean;
import com.ixtenia.android.person.bean.OrderHospitalBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择医院Adapter
 * 
 */
public class OrderHospitalAdapter extends BaseAdapter {
	/** 区名称条目 **/
	public static final int TYPE_AREA = 0;
	/** 医院条目 **/
	public static final int TYPE_HOPSITAL = 1;

	/**
	 * Headers and hospitals are interleaved in one list, e.g. a province with 2 hospitals takes
	 * indexes 0 (header), 1 and 2.
	 */
	private List<HospitalBean> hospitalBeans = new ArrayList<>();
	private LayoutInflater inflater;
	/**
	 * Index into the flat list, counting header rows; -1 matches no row, so every toggle shows
	 * off.
	 */
	private int currPosition = -1;
	
	public OrderHospitalAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Rebuilds the flat list from scratch; it does not call notifyDataSetChanged, so the caller
	 * must refresh the list.
	 */
	public void setData(List<OrderHospitalBean> datas) {
		hospitalBeans.clear();
		
		for (OrderHospitalBean sourceBean : datas) {
			HospitalBean typeHospital = new HospitalBean();
			// getItemViewType reads this -1 to pick the header layout; the header bean carries
			// only the province name.
			typeHospital.setType(-1);
			typeHospital.setProvince_name(sourceBean.getProvince());
			
			List<HospitalBean> tempHostpital = sourceBean.getHospitals();
			
			hospitalBeans.add(typeHospital);
			for (HospitalBean hospital : tempHostpital) {
				hospitalBeans.add(hospital);
			}
		}
	}
	
	public void setCurrPosition(int position){
		currPosition = position;
	}
	
	public int getCurrPosition(){
		return currPosition;
	}

	@Override
	public int getCount() {
		return hospitalBeans == null ? 0 : hospitalBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitalBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		HospitalBean bean = hospitalBeans.get(position);
		int type = bean.getType();
		// Any type other than -1 counts as a hospital row.
		if (-1 == type) {
			return TYPE_AREA;
		} else {
			return TYPE_HOPSITAL;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderHospital holderHospital = null;
		ViewHolderArea holderArea = null;
		int type = getItemViewType(position);
		// Because getViewTypeCount and getItemViewType report two types, the list only hands back
		// a recycled view from a row of the same type, so its tag holds the matching holder kind.
		if(null==convertView){
			switch (type) {
			case TYPE_AREA:
				convertView = inflater.inflate(R.layout.order_hospital_item1, parent, false);
				holderArea = new ViewHolderArea();
				holderArea.tv_area = (TextView)convertView.findViewById(R.id.tv_area);
				convertView.setTag(holderArea);
				break;
			case TYPE_HOPSITAL:
				convertView = inflater.inflate(R.layout.order_hospital_item2, parent, false);
				holderHospital = new ViewHolderHospital();
				holderHospital.tv_hospital_name = (TextView)convertView.findViewById(R.id.tv_hospital_name);
				holderHospital.tv_hospital_address = (TextView)convertView.findViewById(R.id.tv_hospital_address);
				holderHospital.iv_hospital_choose = (ImageView)convertView.findViewById(R.id.iv_hospital_choose);
				convertView.setTag(holderHospital);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_AREA:
				holderArea = (ViewHolderArea)convertView.getTag();
				break;
			case TYPE_HOPSITAL:
				holderHospital = (ViewHolderHospital)convertView.getTag();
				break;
			default:
				break;
			}
		}
		HospitalBean bean = hospitalBeans.get(position);
		switch (type) {
		case TYPE_AREA:
			holderArea.tv_area.setText(bean.getProvince_name());
			break;
		case TYPE_HOPSITAL:
			holderHospital.tv_hospital_name.setText(bean.getHospital_name());
			holderHospital.tv_hospital_address.setText("地址："+bean.getAddress_name());
			// The comparison uses the flat index, so header rows shift hospital positions: the
			// second hospital of the first province is position 2, not 1.
			if(position == currPosition){
				holderHospital.iv_hospital_choose.setImageResource(R.drawable.toggle_me_on);
			} else {
				holderHospital.iv_hospital_choose.setImageResource(R.drawable.toggle_me_off);
			}
			break;
		}
		
		return convertView;
	}
	
	class ViewHolderHospital {
		TextView tv_hospital_name,tv_hospital_address;
		ImageView iv_hospital_choose;
	}
	
	class ViewHolderArea {
		TextView tv_area;
	}
}
