/*
 * Shows a two-tab notice screen. The pager holds a consult list at index 0 and a system list at
 * index 1, and a sliding bar image plus label colors mark the selected tab. Each tab's red dot is
 * turned on by the static MESSAGE_TYPE, read once in onCreate, or by broadcasts caught by the
 * inner receiver while the activity lives. The fragments' request callbacks hide the dots again.
 * Tab taps and page swipes both end in changeSelect through the pager's page-change listener, and
 * the receiver registered at the end of onCreate is unregistered in onDestroy.
 */
package com.ixtenia.android.home.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseFragmentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.utils.HttpJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainNoticeActivity extends BaseFragmentActivity implements View.OnClickListener{
	/**
	 * Index of the selected page, written only in onPageSelected; onClick uses it to ignore taps
	 * on the tab already shown, and the system fragment callback uses it to decide whether to
	 * clear its dot.
	 */
	private int currentItem=0;
	ImageView backView;
	TextView descView;
	TextView operaView;
	ViewPager notice_pager;
	ImageView slider_bar;
	RelativeLayout system_btn_layout;
	RelativeLayout reply_btn_layout;
	private Bitmap cursor;
	/**
	 * Left margin of the slider bar within each half of the screen, computed in initCursor;
	 * changeSelect moves the bar by offSet*2+bmWidth, which equals half the screen width.
	 */
	private int offSet;
	private int bmWidth;
	private Matrix matrix =new Matrix();
	TextView reply_text;
	TextView system_text;
	ImageView system_redpoint;
	ImageView expert_redpoint;
	public static final String MESSAGE_RECEIVED_ACTION="com.ixtenia.MESSAGE_RECEIVED_ACTION";
	/**
	 * Set from outside before launch: 0 shows the system dot, 1 the expert dot and 2 both, while
	 * any other value shows none; onCreate resets it to -1 after use so a later launch starts with
	 * no dots.
	 */
	public static int MESSAGE_TYPE=-1;
	private MessageReceiver mMessageReceiver;
	NoticeAdapter madapter;
	FragmentManager manager;
	public static final String KEY_TITLE="title";
	public static final String KEY_EXTRAS="extras";
    public static final String KEY_MESSAGE="message";
	 ArrayList<Fragment> fragmentList=new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_notice_list);
		backView=(ImageView) this.findViewById(R.id.title_back);
		descView=(TextView) this.findViewById(R.id.title_desc);
		operaView=(TextView) this.findViewById(R.id.title_opera);
		expert_redpoint=(ImageView) findViewById(R.id.export_redpoint);
		system_redpoint=(ImageView) findViewById(R.id.system_redpoint);
		
		descView.setText("消息中心");
		operaView.setVisibility(View.INVISIBLE);
		backView.setOnClickListener(this);
		
		if(MESSAGE_TYPE==0)
		{
			system_redpoint.setVisibility(View.VISIBLE);
			MESSAGE_TYPE=-1;
		}else if(MESSAGE_TYPE==1){
			expert_redpoint.setVisibility(View.VISIBLE);
			MESSAGE_TYPE=-1;
		}
		else if(MESSAGE_TYPE==2){
			system_redpoint.setVisibility(View.VISIBLE);
			expert_redpoint.setVisibility(View.VISIBLE);
			MESSAGE_TYPE=-1;
		}
		
		notice_pager=(ViewPager) findViewById(R.id.notice_pager);
		slider_bar=(ImageView) findViewById(R.id.slider_bar);
		reply_text=(TextView) findViewById(R.id.reply_text);
		system_text=(TextView) findViewById(R.id.system_text);
		reply_btn_layout=(RelativeLayout) findViewById(R.id.reply_btn_layout);
		system_btn_layout=(RelativeLayout) findViewById(R.id.system_btn_layout);
		
		// The reply tab starts with the first color, which marks the selected tab, and the system
		// tab with the second; changeSelect swaps the same pair.
		reply_text.setTextColor(Color.parseColor("#F38393"));
		system_text.setTextColor(Color.parseColor("#3F3F3F"));
		
		system_btn_layout.setOnClickListener(this);
		reply_btn_layout.setOnClickListener(this);
		// initCursor needs slider_bar already found, and initFragment must fill fragmentList
		// before the adapter receives it.
		initCursor();
		initFragment();
		manager=getSupportFragmentManager();
		madapter=new NoticeAdapter(manager);
		madapter.setList(fragmentList);
		notice_pager.setAdapter(madapter);
		// Swipes and setCurrentItem calls both arrive here, so the highlight and currentItem
		// follow the pager.
		notice_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				changeSelect(arg0);
				currentItem=arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Moving from page 0 to 1 fires onPageSelected, which slides the bar to the system tab,
		// recolors both labels and sets currentItem to 1, so the screen opens on the system list.
		notice_pager.setCurrentItem(1);
		registerMessageReceiver();
	}
	public void registerMessageReceiver() {
		 mMessageReceiver = new MessageReceiver();
		 IntentFilter filter = new IntentFilter();
		 // Priority 1000 puts this receiver ahead of lower-priority receivers for ordered
		 // broadcasts of this action.
		 filter.setPriority(1000);
		 filter.addAction(MESSAGE_RECEIVED_ACTION);
		 registerReceiver(mMessageReceiver, filter);
	}
	
	 /**
	  * Lights a tab's dot from the extras JSON: its integer type field 8 or 9 selects the expert
	  * dot, and 2, 3, 11 or 13 the system dot. Missing extras, unparsable JSON or a missing type
	  * field leave type at -1, so no dot changes.
	  */
	 public class MessageReceiver extends BroadcastReceiver {
		    @Override
			public void onReceive(Context context, Intent intent) {
		        if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
		            String extras = intent.getStringExtra(KEY_EXTRAS);
		            if (null != extras) {
		                int type=-1;
						try {
							type=HttpJsonParser.getJsonObject(extras).get("type").getAsInt();
		                }
						catch(Exception e){
							 
						 }
		                 if(type==8||type==9)
		                 {
		                	 expert_redpoint.setVisibility(View.VISIBLE);
		                 }
		                 if(type==2||type==3||type==13||type==11)
		                 {
		                	 system_redpoint.setVisibility(View.VISIBLE); 
		                 }
		            }
		        }
		    }
		}
	/**
	 * Places the bar in the left half. Example: a 1080-pixel-wide screen and a 200-pixel bitmap
	 * give offSet (1080-400)/4 = 170, so the bar spans 170 to 370 inside the 540-pixel half, and
	 * the jump to the right half is 170*2+200 = 540.
	 */
	private void initCursor() {
        cursor = BitmapFactory.decodeResource(getResources(), R.drawable.notice_slider);
        bmWidth=cursor.getWidth();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        offSet=(dm.widthPixels-bmWidth*2)/4;
        matrix.setTranslate(offSet, 0);
        slider_bar.setImageMatrix(matrix);
        // Matches the pager's starting page; onCreate then selects page 1.
        currentItem=0;
    }
	/**
	 * Builds the pages in tab order, consult at 0 and system at 1; clearing first keeps exactly
	 * two entries if this runs again. Each fragment reports a finished request through
	 * OnRequestOver, which hides that tab's dot.
	 */
	private void initFragment(){
		fragmentList.clear();
		ConsultFragment consultFragment=new ConsultFragment();
		consultFragment.setOnRequestOver(new OnRequestOver() {
			
			@Override
			public void OnRequestOverListen(int tag, boolean ifsucess) {
				expert_redpoint.setVisibility(View.INVISIBLE);
			}
		});
		fragmentList.add(consultFragment);
		SystemFragment systemFragment=new SystemFragment();
		systemFragment.setOnRequestOver(new OnRequestOver() {
			
			@Override
			public void OnRequestOverListen(int tag, boolean ifsucess) {
				// The system dot is cleared only when a load finishes while the system tab is
				// selected.
				if(currentItem==1)
				{
					system_redpoint.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		fragmentList.add(systemFragment);
	}
	@Override
	protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
    }
	private Animation animation;
	
	 /**
	  * TranslateAnimation offsets are relative to the matrix position set in initCursor: item 1
	  * slides the bar from 0 to half the screen width (offSet*2+bmWidth) and item 0 slides it
	  * back, each over 300 ms. setFillAfter holds the bar at the end point, and any other item is
	  * ignored.
	  */
	 private void changeSelect(int item)
	    {
	    	if(item==0){
	    		animation =new TranslateAnimation(offSet*2+bmWidth,0, 0, 0.0f);
	    		animation.setDuration(300);
	            animation.setFillAfter(true);
	            slider_bar.startAnimation(animation);
	            reply_text.setTextColor(Color.parseColor("#F38393"));
	            system_text.setTextColor(Color.parseColor("#3F3F3F"));
	    	}
	    	if(item==1)
	    	{
	    		animation =new TranslateAnimation(0, offSet*2+bmWidth, 0, 0.0f);
	    		animation.setDuration(300);
	            animation.setFillAfter(true);
	            slider_bar.startAnimation(animation);
	            reply_text.setTextColor(Color.parseColor("#3F3F3F"));
	            system_text.setTextColor(Color.parseColor("#F38393")); 
	    	}
	    }
	 /**
	  * Lets only the first tap on the system tab hide its dot; after that the dot is left to the
	  * fragment callback.
	  */
	 boolean firstLoad=true;
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_back)
		{
			finish();
		}
		if(v.getId()==R.id.reply_btn_layout)
		{
		// Taps on the selected tab return early; otherwise setCurrentItem triggers onPageSelected,
		// which updates currentItem and the highlight.
		if(currentItem==0)
			return;
		notice_pager.setCurrentItem(0);
		}
		if(v.getId()==R.id.system_btn_layout)
		{
			if(currentItem==1)
				return;
			  if (firstLoad ){
				  system_redpoint.setVisibility(View.INVISIBLE);
				  firstLoad=false;
			  	}
		notice_pager.setCurrentItem(1);
		}
	}
	
	
	
	/**
	 * Pages come from the list passed to setList, which must be called before the adapter is set
	 * on the pager; with a null or empty list it reports zero pages and getItem returns null.
	 */
	class NoticeAdapter extends FragmentStatePagerAdapter{
		ArrayList<Fragment> fList;
		public NoticeAdapter(FragmentManager fm) {
			super(fm);
		}
		public void setList(ArrayList<Fragment> fst){
			fList = fst;
		}

		@Override
		public Fragment getItem(int arg0) {
				if (fList != null && fList.size() > 0) {
					return  fList.get(arg0);
		            
				}
					return null;
						
		}

		@Override
		public int getCount() {
			return fList!= null && fList.size() > 0 ? fList.size() : 0;
		}

		

	}
	/**
	 * Back finishes the activity directly, the same as the title back button.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	@Override
	protected void onDestroy() {
		// Unregisters the receiver that onCreate registered, before the superclass teardown.
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	@Override
	public void onPause() {
	    super.onPause();
	    // Pairs with the analytics call in onResume so each resume has a matching pause.
	    MobclickAgent.onPause(this);
	}

}
