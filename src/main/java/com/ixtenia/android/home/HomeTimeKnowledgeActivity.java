/*
 * Shows a grid of time-period labels chosen by the launching intent's "type" extra: 1 fills the
 * pregnancy grid with 40 week labels, and 2 fills the parenting grid with 12 month labels.
 * onCreate must run the init steps in this order, because each uses what the one before set.
 * initVariable reads type and builds the list and adapter, initView finds the matching grid and
 * attaches that adapter, and initListener puts a click handler on that same grid. A tap opens
 * HomeSearchlistActivity with the one-based cell number and the article type.
 */
package com.ixtenia.android.home;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.ixtenia.android.R;

import java.util.ArrayList;
import java.util.List;

public class HomeTimeKnowledgeActivity extends Activity {

	private TextView title_desc;
	private ImageView title_back;
	private GridView gvShowParentingTime,gvShowPregnancyTime;
	private int type;
	private ChooseTimeAdapter adapterPregnancy,adapterParenting;
	private List<String>listPregnancy,listParenting;
	private Resources resources;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.home_time_knowledge);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		initVariable();
		initView();
		initListener();
		initData();
	}

	private void initVariable() {
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws. A missing "type" key reads as 0, which matches neither branch, so no adapter,
		// grid, title text or item listener is set up.
		type=getIntent().getExtras().getInt("type");
		resources=getResources();
		if(type==1){
			adapterPregnancy=new ChooseTimeAdapter(this);
			initPregnancyTimeData();
			adapterPregnancy.setData(listPregnancy);
		}else if(type==2){
			initParenting();
			adapterParenting=new ChooseTimeAdapter(this);
			adapterParenting.setData(listParenting);
		}
	}

	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.left_return_btn);
		if(type==1){
			title_desc.setText(resources.getString(R.string.week_search));
			gvShowPregnancyTime=(GridView) findViewById(R.id.gvShowPregnancyTime);
			gvShowPregnancyTime.setVisibility(View.VISIBLE);
			gvShowPregnancyTime.setAdapter(adapterPregnancy);
		}else if(type==2){
			title_desc.setText(resources.getString(R.string.month_search));
			gvShowParentingTime=(GridView) findViewById(R.id.gvShowParentingTime);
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
		if(type==1){
			gvShowPregnancyTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(HomeTimeKnowledgeActivity.this,HomeSearchlistActivity.class);
					// Positions are zero-based, so the first cell (week or month 1) sends Number 1
					// and the fifth sends 5, matching the number in the label.
					intent.putExtra("Number", position+1);
					intent.putExtra("ArticleType", 1);
					startActivity(intent);
				}
			});
		}else if(type==2){
			gvShowParentingTime.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent(HomeTimeKnowledgeActivity.this,HomeSearchlistActivity.class);
					intent.putExtra("Number", position+1);
					intent.putExtra("ArticleType", 2);
					startActivity(intent);
				}
			});
		}
		
	}

	private void initData() {

	}

	private void initPregnancyTimeData() {
		listPregnancy=new ArrayList<String>();
		// Builds week labels 1 to 40, each made of the pregnancy string, the number and the week
		// string; for i = 12, "12" sits between those two strings.
		for(int i=1;i<=40;i++){
			listPregnancy.add(resources.getString(R.string.pregnancy) +i+resources.getString(R.string.week));
		}
	}

	private void initParenting() {
		listParenting=new ArrayList<String>();
		// Same shape with 12 entries: the baby string, the month number and the month_num string.
		for(int i=1;i<=12;i++){
			listParenting.add(resources.getString(R.string.baby)+i+resources.getString(R.string.month_num));
		}
	}

	/**
	 * Feeds a grid from a list of strings, one cell per string, showing each in the tvTime view of
	 * an inflated knowledge_grid_item.
	 */
	public class ChooseTimeAdapter extends BaseAdapter{
		private List<String>listData = new ArrayList<String>();
		private LayoutInflater mInflater;
		public ChooseTimeAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		public void setData(List<String>pData){
			// clear() empties whatever list was held before. On the first call that is the
			// adapter's own empty list, but on a later call it is the list the previous caller
			// passed in, so that list is emptied too.
			listData.clear();
			listData = pData;
		}
		@Override
		public int getCount() {
			// A null list passed to setData shows as an empty grid instead of failing here.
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
			ViewHolder viewHolder;
			// A recycled cell keeps its ViewHolder in the view tag, so tvTime is looked up once
			// per inflated cell and reused whenever the grid hands back an old view.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.knowledge_grid_item, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tvTime.setText(listData.get(position));
			return convertView;
		}

		public class ViewHolder{
			TextView tvTime ;
		}
	}

}
