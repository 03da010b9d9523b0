/*
 * Gives non-fragment helper classes the same context, Gson, HTTP helper, user info and session
 * snapshot as BaseFragment, plus an optional root view. The context must be an Activity.
 */
package com.ixtenia.android.school.detail;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.google.gson.Gson;

public class BaseOpt {
	public Context context;
	protected View RootView;
	protected Gson gson;
	protected HttpInteractive httpInteractive;
	protected UserInfoUtils utils;
	protected String session;
	
	public BaseOpt(Context context) {
		this.context=context;
		gson=new Gson();
		httpInteractive = HttpInteractive.getInstance((Activity)context);
		utils = UserInfoUtils.get(context);
		session = utils.getSession();
		
	}
	public BaseOpt(Context context,View rootView)
	{
		// Chaining to this(context) initialises the shared helpers before the root view is stored.
		this(context);
		this.RootView=rootView;
	}
	
	public View getRootView()
	{
		return this.RootView;
	}

}
