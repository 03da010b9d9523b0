/*
 * Base for view holders that are not activities. The constructor sets up JSON, HTTP and user-info
 * helpers and inflates the subclass's layout, which callers then reach through getRootLayout and
 * findViewByID. The session is cached here and refreshed on every getSession call.
 */
package com.ixtenia.android.school;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.google.gson.Gson;

import java.util.HashMap;

public abstract class BaseFrame{
	public int NO_LAYOUT=-1;
	public abstract int getContentViewID();
	protected Gson gson;
	public Context context;
	ViewGroup vp;
	protected HttpInteractive httpInteractive;
	protected OnRequestFinishListen onFinish;
	protected String session;
	protected UserInfoUtils utils;
	/**
	 * The context must be an Activity or the cast throws. getContentViewID is called before the
	 * subclass constructor body runs.
	 */
	public BaseFrame(Context cn)
	{
		context=cn;
		gson=new Gson();
		httpInteractive=HttpInteractive.getInstance((Activity) context);
		utils=UserInfoUtils.get(context);
		session=utils.getSession();
		if(getContentViewID()!=NO_LAYOUT)
		try {
			vp=(ViewGroup) LayoutInflater.from(context).inflate(getContentViewID(), null);
		} catch (Resources.NotFoundException e) {
			// A missing layout leaves vp null, so findViewByID then returns null.
			vp=null;
			Log.e(context.getPackageName(), "layout id error");
		}
	}

	public void setOnRequestFinish(OnRequestFinishListen onFinish)
	{
		this.onFinish=onFinish;
	}
	public interface OnRequestFinishListen{
		void OnRequestFinish(int id,String msgid,HashMap<String, Object> arg);
	}
	public ViewGroup getRootLayout()
	{
		return vp;
	}
	public String getSession()
	{
		session=utils.getSession();
		return session;
	}
	public View findViewByID(int id){
		return vp!=null?vp.findViewById(id):null;
	}
}
