/*
 * Adapter base for FancyCoverFlow in which subclasses supply each item's view through
 * getCoverFlowItem.
 */
package com.ixtenia.android.home.fancycoverflow;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * FancyCoverFlow 的适配器：子类在 getCoverFlowItem 中给出每一项的视图。
 */
public abstract class FancyCoverFlowAdapter extends BaseAdapter {

	/**
	 * Final, so subclasses cannot override getView and every view comes from getCoverFlowItem;
	 * reuseableView may be null when there is nothing to recycle.
	 */
	@Override
	public final View getView(int i, View reuseableView, ViewGroup viewGroup) {
		return getCoverFlowItem(i, reuseableView, viewGroup);
	}

	public abstract View getCoverFlowItem(int i, View reuseableView, ViewGroup viewGroup);
}
