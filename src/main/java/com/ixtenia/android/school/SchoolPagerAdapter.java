/*
 * Serves a fixed list of prebuilt page views to a ViewPager; pages are never created here, so
 * instantiateItem only attaches a stored view and destroyItem only detaches it.
 */
package com.ixtenia.android.school;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 学堂首页的两页(课堂、操场)，页面是固定的View
 */
public class SchoolPagerAdapter extends PagerAdapter {

	private List<View> mList;

	public SchoolPagerAdapter(List<View> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Holds because instantiateItem returns the page view itself as its key.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 重建适配器时页面可能还挂在旧的容器上，先移除再加入
		View view = mList.get(position);
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}
}
