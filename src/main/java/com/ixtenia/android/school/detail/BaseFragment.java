/*
 * Fragment base that, at construction, captures the context, a Gson instance, the shared HTTP
 * helper, the user info and the current session for subclasses. The context is cast to Activity.
 */
package com.ixtenia.android.school.detail;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.google.gson.Gson;

public class  BaseFragment extends Fragment {
	protected View RootView;
	public Context context;
	protected Gson gson;
	protected HttpInteractive httpInteractive;
	protected UserInfoUtils utils;
	protected String session;
   	public int type=0;
	

	public BaseFragment(Context cn)
	{
		context = cn;
		gson = new Gson();
		httpInteractive = HttpInteractive.getInstance((Activity)context);
		utils = UserInfoUtils.get(context);
		// Session is read once here; a later login is not reflected in this field.
		session = utils.getSession();
	}
	public String getsession()
	{
		
		return session;
	}
	
	/**
	 * Returns null until a subclass assigns RootView, and also when the lookup throws
	 * Resources.NotFoundException.
	 */
	public View findViewById(int id)
	{
		View view = null;
		if(RootView!=null){
			try{
				view = RootView.findViewById(id);
			}catch (Resources.NotFoundException e) {
			}
	
		}
		
		return view;
	}


}
