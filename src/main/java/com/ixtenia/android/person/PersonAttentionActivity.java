/*
 * Shows two tabbed pages, one built by PersonAttentionExpertFrame and one by
 * PersonAttentionMamiFrame, inside a ViewPager with two header tabs. The expert page's request
 * starts in initViewPager, while the mami page's request starts on the first visit to page 1,
 * whether reached by swiping or by tapping, with isfirst keeping it to one start. currentid and
 * changeBackGround keep the header highlighting in step with the selected page.
 */
package com.ixtenia.android.person;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonAttentionActivity extends BaseActivity implements
		OnClickListener {
	ImageView backView; // 返回按钮
	TextView descView; // 标题
	TextView operaView;// 操作按钮

	TextView expert;
	TextView mami;
	ViewPager personViewPager;

	PersonAttentionExpertFrame expertFrame;
	PersonAttentionMamiFrame mamiFrame;

	List<View> adapterList;

	/**
	 * True until the mami request has been started once; set back to true in onDestroy.
	 */
	boolean isfirst = true;
	/**
	 * Resource id of the highlighted tab; lets onClick ignore a tap on the tab already shown.
	 */
	int currentid = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_attention);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.person_attention));
		backView.setOnClickListener(this);
		personViewPager = (ViewPager) findViewById(R.id.person_viewpager);
		expert = (TextView) findViewById(R.id.expert);
		mami = (TextView) findViewById(R.id.mami);
		expert.setOnClickListener(this);
		mami.setOnClickListener(this);

		currentid = R.id.expert;
		isfirst = true;
		initViewPager();

	}

	public void initViewPager() {
		expertFrame = new PersonAttentionExpertFrame(this);
		mamiFrame = new PersonAttentionMamiFrame(this);
		adapterList = new ArrayList<View>();
		adapterList.add(expertFrame.getView());
		adapterList.add(mamiFrame.getView());
		// Both views are built up front and reused: instantiateItem adds the stored view and
		// returns it as the page key, destroyItem removes it, and isViewFromObject compares by
		// identity.
		personViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return (adapterList == null || adapterList.size() == 0) ? 0
						: adapterList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (adapterList == null || adapterList.size() == 0) {
					return;
				}
				container.removeView(adapterList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (adapterList == null || adapterList.size() == 0) {
					return null;
				}
				container.addView(adapterList.get(position));
				return adapterList.get(position);
			}
		});
		personViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swipes also update currentid, so a later tap on the tab now shown is ignored.
				if (position == 0) {
					currentid = R.id.expert;
					changeBackGround(0);
				}
				if (position == 1) {
					currentid = R.id.mami;
					changeBackGround(1);
					if (isfirst) {
						isfirst = false;
						mamiFrame.startMamiRequest();
					}
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		personViewPager.setCurrentItem(0);
		// Only the expert request runs at start; the mami request waits for the first visit to
		// page 1.
		expertFrame.startExpertRequest();
		changeBackGround(0);
	}

	/**
	 * The selected tab gets gray_filled and the other gets white_filled_bottom_border; a flag
	 * other than 0 or 1 changes nothing.
	 */
	public void changeBackGround(int flag) {
		if (flag == 0) {
			mami.setBackgroundResource(R.drawable.white_filled_bottom_border);
			expert.setBackgroundResource(R.drawable.gray_filled);
		}
		if (flag == 1) {
			mami.setBackgroundResource(R.drawable.gray_filled);
			expert.setBackgroundResource(R.drawable.white_filled_bottom_border);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
		if (v.getId() == R.id.expert) {
			if (currentid == R.id.expert) {
				return;
			}
			currentid = R.id.expert;
			changeBackGround(0);
			if (personViewPager != null) {
				personViewPager.setCurrentItem(0);
			}
		}
		if (v.getId() == R.id.mami) {
			if (currentid == R.id.mami) {
				return;
			}
			currentid = R.id.mami;
			changeBackGround(1);
			if (personViewPager != null) {
				personViewPager.setCurrentItem(1);
				// Same one-time start as in the swipe path, so the mami request runs once
				// whichever way page 1 is first reached.
				if (mamiFrame != null && isfirst) {
					isfirst = false;
					mamiFrame.startMamiRequest();
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		expertFrame = null;
		mamiFrame = null;
		isfirst = true;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
