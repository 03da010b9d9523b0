/*
 * Builds a fixed run of day timestamps one day apart and finds where today falls in it. The
 * pregnant type gives 280 days counting back, so the last entry is the start date; the mom type
 * gives 365 days counting forward from it. getTodayPos matches entries by formatted calendar date,
 * not by exact milliseconds.
 */
package com.ixtenia.android.home.fancycoverflow;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarDays {

	public static final int TYPE_PREGNANT = 1;
	public static final int TYPE_MOM = 2;
	
	//一天的毫秒数
	public static final long DAY_MILLIS = 3600 * 24 * 1000;
	private int dayNum = 0;
	private long startDate;
	long[] data;
	
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	Date todayDate;
	Date formatDate;
	
	public CalendarDays(int type, long startDate)
	{
		// Any other type leaves dayNum at 0, so data is empty and getTodayPos returns -1.
		if(type == TYPE_PREGNANT)
			dayNum = 280;
		else if(type == TYPE_MOM)
			dayNum = 365;

		data = new long[dayNum];
		
		// The first loop fills from the end: i = 0 writes startDate into the last slot and i = 279
		// writes startDate minus 279 days into slot 0, so both branches leave the array ascending.
		if(type == TYPE_PREGNANT)
			for(int i = 0; i < data.length; i++)	
				data[data.length - 1 - i] = startDate - DAY_MILLIS * i;
		else
			for(int i = 0; i < data.length; i++)
				data[i] = startDate + DAY_MILLIS * i;
		
		
		this.startDate = startDate;
	}
	

	public long[] getAllDaysInLongFormat()
	{
		return data;
	}
	public int getTodayPos()
	{
		long todayMilliSec = System.currentTimeMillis();
		todayDate = new Date(todayMilliSec);
		String today = sdf.format(todayDate);
		
		for(int i = 0; i < data.length; i++)
		{
			formatDate = new Date(data[i]);
			String temp = sdf.format(formatDate);
			
			//判定当前日期在数据里的位置
			if(TextUtils.equals(temp, today))
			{
				return i;
			}
		}
		
		// When no date matches today, the last position is returned.
		return data.length - 1;
	}

}
