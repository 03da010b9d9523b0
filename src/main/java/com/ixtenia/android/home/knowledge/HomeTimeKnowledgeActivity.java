/*
 * Shows a grid of periods to pick from, either 40 pregnancy weeks when the "type" extra is 1 or 12
 * baby months when it is 2, and opens HomeSearchlistActivity for the tapped cell. onCreate runs
 * initVariable, initView and initListener in that order. initVariable builds the label list and
 * its adapter, initView shows the matching GridView and title, and initListener turns a tapped
 * grid position into a 1-based number. Only one grid is made visible, and the other grid's fields
 * stay null.
 */
package com.ixtenia.android.home.knowledge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTimeKnowledgeActivity extends BaseActivity{
	
	/**
	 * Any value other than 1 or 2, including 0 from a missing key, leaves both grids unset, so
	 * only the back button gets wired.
	 */
	private int type; // 1 为孕期,2 为宝宝
	private List<String> listPregnancy,listParenting;
	
	private TextView title_desc;
	private ImageView title_back;
	private GridView gvShowPregnancyTime,gvShowParentingTime;
	private ChooseTimeAdapter adapterPregnancy,adapterParenting;
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the custom title is applied
		// after it so that title_back and title_desc exist when initView looks them up.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_time_knowledge);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		// The order is required: initView needs resources and the adapter from initVariable, and
		// initListener needs the grid fields that initView assigns.
		initVariable();
		initView();
		initListener();
		initData();
	}
	
	private void initVariable() {
		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		
		resources = getResources();
		
		
		if(type == 1){
			// Creating the adapter before building the list is fine, because setData runs only
			// after initPregnancyTimeData has filled listPregnancy.
			adapterPregnancy = new ChooseTimeAdapter(this);
			
			initPregnancyTimeData();
			
			adapterPregnancy.setData(listPregnancy);
			
		}else if(type == 2){
			initParenting();
			adapterParenting = new ChooseTimeAdapter(this);
			adapterParenting.setData(listParenting);
		}
	}
	
	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		
		if(type == 1){
			title_desc.setText(resources.getString(R.string.week_search));
			
			gvShowPregnancyTime = (GridView) findViewById(R.id.gvShowPregnancyTime);
			gvShowPregnancyTime.setVisibility(View.VISIBLE);
			gvShowPregnancyTime.setAdapter(adapterPregnancy);
			
		}else if(type == 2){
			title_desc.setText(resources.getString(R.string.month_search));
			
			gvShowParentingTime = (GridView) findViewById(R.id.gvShowParentingTime);
			gvShowParentingTime.setVisibility(View.VISIBLE);
			gvShowParentingTime.setAdapter(adapterParenting);
		}
		
	}
	
	private void initListener() {
		title_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(type == 1){
			gvShowPregnancyTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(HomeTimeKnowledgeActivity.this,HomeSearchlistActivity.class);
					// Grid positions are 0-based, so the first cell (week 1) sends Number 1 and
					// position 39 sends 40; ArticleType repeats the screen type.
					intent.putExtra("Number", position + 1);
					intent.putExtra("ArticleType", 1);
					startActivity(intent);
				}
				
			});
		
		}else if(type == 2){
			gvShowParentingTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
					Intent intent = new Intent(HomeTimeKnowledgeActivity.this,HomeSearchlistActivity.class);
					// Same mapping for months, so position 11 sends Number 12 with ArticleType 2.
					intent.putExtra("Number", position + 1);
					intent.putExtra("ArticleType", 2);
					startActivity(intent);
				}
				
			});
		}
	}
	
	private void initData() {
		
	}
	
	/**
	 *  初始化孕期数据
	 */
	private void initPregnancyTimeData() {
	
		listPregnancy = new ArrayList<String>();
		
		// Each label is the pregnancy string, the number and the week string, so index 11 holds
		// the label for i = 12.
		for(int i = 1 ; i <= 40; i++){
			listPregnancy.add(resources.getString(R.string.pregnancy)+i+resources.getString(R.string.week));
		}
	}
	
	/**
	 *  初始化育儿数据
	 */
	private void initParenting() {
		listParenting = new ArrayList<String>();
		
		for(int i = 1 ; i <= 12; i++){
			// Twelve labels built the same way, so i = 3 gives the baby string, "3" and the
			// month_num string at index 2.
			listParenting.add(resources.getString(R.string.baby)+""+i+resources.getString(R.string.month_num));
		}
	}
	
	
	/******************************
	 * 
	 * 适配器
	 *
	 ******************************/
	public class ChooseTimeAdapter extends	BaseAdapter {
		private LayoutInflater mInflater;
		private List<String> listData = new ArrayList<String>();

		public ChooseTimeAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		public void setData(List<String> pData) {
			// The adapter keeps the passed list object itself rather than a copy, so the grid
			// shows whatever that list holds.
			listData.clear();
			listData = pData;
		}

		@Override
		public int getCount() {
			// A null list yields zero cells instead of throwing.
			return listData == null ? 0 : listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, and this is the id value that onItemClick receives.
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A view is inflated only when there is none to recycle, and the holder kept in its
			// tag avoids a findViewById call on every bind.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.knowledge_grid_item, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tvTime.setText(listData.get(position));

			return convertView;
		}

		public class ViewHolder {
			TextView tvTime;
		}
	}
	
}
