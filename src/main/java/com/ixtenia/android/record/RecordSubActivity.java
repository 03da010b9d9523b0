/*
 * Shows the sub-symptoms passed in the launching intent as a list of toggle rows, and lets the
 * user pick several of them or only one, depending on select_mode. Each toggle writes "1" or "0"
 * into the item's value. It then sets the change flag on the MedicalApplication object and
 * rebuilds parentName, a comma-joined string of the selected names. When the user leaves through
 * the title back button or system back, and only if that flag is set, parentName and the edited
 * list are handed to the application object before the screen finishes.
 */
package com.ixtenia.android.record;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.RecordSubItem;
import com.ixtenia.android.beans.RecordSymptom;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 功  能  : 次级症状选择页面
 */
public class RecordSubActivity extends Activity {
	private ImageView backView;
	private TextView descView;
	private ListView lv;
	List<RecordSubItem> recordSubItems;
	
	List<RecordSymptom> symp;
	
	/**
	 * Only the value 4 makes a toggle clear every other item; any other value, including the
	 * default 3 read in initViews, leaves the other items as they are.
	 */
	private int select_mode; //选择模式，3为多选，4为单选
	/**
	 * Written only by addParentSymptom, so it stays null until the first toggle.
	 */
	private String parentName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt for the
		// custom title after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_record_sub);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		initViews();
	}
	
	void initViews()
	{
		descView = (TextView) findViewById(R.id.title_desc);
		backView = (ImageView) findViewById(R.id.title_back);
		backView.setImageResource(R.drawable.left_return_btn);
		backView = (ImageView) findViewById(R.id.title_back);
		backView.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
		        // The flag lives on the application object and is set by any toggle, so unchanged
		        // selections are not handed back.
		        if(MedicalApplication.getApp().isRecordSubDataChange()){
		        	
		        	MedicalApplication.getApp().setRecordParentValue(parentName);
		        	MedicalApplication.getApp().setRecordSubItems(recordSubItems);
		        }
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		// Reads three extras: "sub_list" as the parcelable item list, "select_mode" with default
		// 3, and "name" as the title text.
		Bundle bd = getIntent().getExtras();
		recordSubItems = bd.getParcelableArrayList("sub_list");
		select_mode = bd.getInt("select_mode", 3);
		descView.setText( bd.getString("name"));
		lv.setAdapter(new SubItemAdapter());
	}
	
	/**
	 * 实时父症状信息
	 */
	private void addParentSymptom(){
		// Example: items A=1, B=0, C=1 give "A,C,", and the trailing comma is then cut to "A,C";
		// with nothing selected the result is "".
		StringBuffer value=new StringBuffer();	
		for(int i=0;i<recordSubItems.size();i++){
			if(recordSubItems.get(i).getValue().equals("1")){
				value.append(recordSubItems.get(i).getName()+","); 
			}
		}
		if(value.length()>0){
			parentName=value.substring(0,(value.length()-1));
		}else{
			parentName=value.toString();
		}		
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed()
	{
        // Same hand-back as the title back button, so both exits publish the selection in the same
        // way.
        if(MedicalApplication.getApp().isRecordSubDataChange()){       
        	MedicalApplication.getApp().setRecordParentValue(parentName);
        	MedicalApplication.getApp().setRecordSubItems(recordSubItems);
        }
		finish();
		super.onBackPressed();
	}
	
	class SubItemAdapter extends BaseAdapter {

		public SubItemAdapter()
		{
		}
		
		@Override
		public int getCount()
		{
			return recordSubItems == null ? -1 : recordSubItems.size();
		}

		@Override
		public Object getItem(int position)
		{
			return recordSubItems.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so the holder kept in the view tag avoids repeated findViewById
			// calls.
			ViewSingleChoice viewSingleChoice;
			 if (convertView == null){
				 convertView = LayoutInflater.from(RecordSubActivity.this).inflate(R.layout.record_single_choice, null);
				 viewSingleChoice = new ViewSingleChoice();
				 viewSingleChoice.title = (TextView) convertView.findViewById(R.id.tv_title);				 
				 viewSingleChoice.choice = (ToggleButton) convertView.findViewById(R.id.tb_choice);
				 convertView.setTag(viewSingleChoice);
			 } else {
				 viewSingleChoice = (ViewSingleChoice) convertView.getTag();
			 }
			 viewSingleChoice.title.setText(recordSubItems.get(position).getName());
			 // The checked state is set on every bind because a recycled row still shows the
			 // previous row's state.
			 if(recordSubItems.get(position).getValue().equals("1")){
				 viewSingleChoice.choice.setChecked(true);
			 }else{
				 viewSingleChoice.choice.setChecked(false);
			 }
			 // The listener is reattached on each bind so that it captures this row's position and
			 // replaces the one left from the recycled row.
			 addSingleChoiceListener(viewSingleChoice, position);
			 return convertView;
		}
		
		  private void addSingleChoiceListener(final ViewSingleChoice viewSingleChoice, final int position){
			  viewSingleChoice.choice.setOnClickListener(new OnClickListener(){
				  @Override
				  public void onClick(View v){
					  MedicalApplication.getApp().setRecordSubDataChange(true);
					  Utils.symptomRefresh = true;
					  RecordSubItem recordSubItem = recordSubItems.get(position);
					  // A ToggleButton flips its own checked state before onClick runs, so
					  // isChecked already gives the new state.
					  recordSubItem.setValue(viewSingleChoice.choice.isChecked() ? "1":"0");
					  // Single-choice example: with four items, tapping position 2 sets positions
					  // 0, 1 and 3 to "0". Tapping an item that is already checked unchecks it and
					  // leaves none selected.
					  if(select_mode == 4){
						  for(int i =0;i<recordSubItems.size();i++){
							  if(i != position){
								  recordSubItems.get(i).setValue("0");
							  }
						  }
					  }
					  recordSubItems.set(position, recordSubItem);
					  addParentSymptom();
					  // Redraws every row, so that items cleared in single mode also show as
					  // unchecked.
					  notifyDataSetChanged();
				  }
			  });
		  }
		  
		  class ViewSingleChoice {
			  TextView title;
			  ToggleButton choice;
		  }
	}	
}
