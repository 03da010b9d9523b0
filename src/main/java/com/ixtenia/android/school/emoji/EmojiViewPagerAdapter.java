/*
 * Supplies prebuilt emoji page views to a ViewPager, adding the stored view on instantiate and
 * removing it by position on destroy.
 */
package com.ixtenia.android.school.emoji;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 表情面板的翻页适配器
 */
public class EmojiViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public EmojiViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Holds because instantiateItem returns the stored page view itself as its key.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the page up by position, so the list must keep the same order while it is
		// attached.
		container.removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}
}
