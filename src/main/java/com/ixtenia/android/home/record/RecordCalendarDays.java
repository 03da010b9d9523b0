/*
 * Builds an array of daily timestamps ending at the current time, oldest first. Without a session
 * its length is fixed by record kind. With a session it is the number of day steps from the start
 * date's local midnight up to now. getTodayPos finds today's index by comparing yyyy-MM-dd text.
 */
package com.ixtenia.android.home.record;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RecordCalendarDays {

	private long startDate;
	
	private int dayNum = 0;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	public static final int TYPE_PREGNANT = 1;
	public static final int TYPE_MOM = 2;
	
	HttpInteractive httpInstance;
	
	public static final long DAY_MILLIS = 24*3600*1000l;
	
	
	public RecordCalendarDays(Activity context, int type, long startDate){
	    httpInstance = HttpInteractive.getInstance(context);
	    String session = UserInfoUtils.get(context).getSession();
	    
	    long endDateLong = System.currentTimeMillis();
	    Log.e("SPF100", "session-->" + !TextUtils.isEmpty(session));
	    Log.e("SPF100", "type-->" + type);
	    
        // With no session the length is 280 days for TYPE_PREGNANT and 365 for TYPE_MOM. Any other
        // type leaves it at zero.
        if (TextUtils.isEmpty(session)) {
            if(type== TYPE_PREGNANT){
                dayNum = 280;
            }else if(type== TYPE_MOM){
                dayNum = 365;
            }
        }else {
            if(type== TYPE_PREGNANT){
                // For pregnancy the start is moved 279 days earlier before counting.
                startDate -= 279 * 24 * 60 * 60 * 1000l;
            }
            Date firstRecordDate = new Date(startDate);
            Calendar firstRecordCalendar = Calendar.getInstance();
            firstRecordCalendar.setTime(firstRecordDate);
            firstRecordCalendar.set(Calendar.HOUR_OF_DAY, 0);
            firstRecordCalendar.set(Calendar.MINUTE, 0);
            firstRecordCalendar.set(Calendar.SECOND, 0);
            firstRecordCalendar.set(Calendar.MILLISECOND, 0);
            
            Date lastRecordDate = new Date(endDateLong);
            Calendar lastRecordCalendar = Calendar.getInstance();
            lastRecordCalendar.setTime(lastRecordDate);
            
            // Counting starts from local midnight. With a start of yesterday and now at 10:00
            // today, daysBetween steps twice and returns 2.
            dayNum = (int)daysBetween(firstRecordCalendar, lastRecordCalendar);
            Log.e("SPF100", "dayNum-->" + dayNum);
        }
		data = new long[dayNum];
		for(int i=0;i<data.length;i++){
			// Each entry is now minus whole days, so every entry keeps the current time of day;
			// the last entry is now.
			data[data.length-1-i] = endDateLong - i*DAY_MILLIS;
		}
		// Stores the start after the pregnancy shift but before midnight truncation.
		this.startDate = startDate;
	}
	
	
	Date todayDate;
	Date formatDate;
	
	public int getTodayPos(){
		long todayMilliSec = System.currentTimeMillis();
		todayDate = new Date(todayMilliSec);
		String today = sdf.format(todayDate);
		
		for(int i=0;i<data.length;i++){
			formatDate = new Date(data[i]);
			String temp = sdf.format(formatDate);
			if(TextUtils.equals(temp, today)){
				return i;
			}
		}
		// If no entry matches, the last index is returned, or -1 for an empty array.
		return data.length-1;
	}
	
	
	long[] data =  null;
	
	public long[] getAllDaysInLongFormat(){
		return data;
	}
	

	public long daysBetween(Calendar startDate, Calendar endDate)   
	{   
		// Counts one-day steps until the clone reaches or passes endDate. It returns 0 when
		// startDate is not before endDate.
		Calendar date = (Calendar) startDate.clone();   
		long daysBetween = 0;   
		while (date.before(endDate))   
		{   
			date.add(Calendar.DAY_OF_MONTH, 1);   
			daysBetween++;   
		}   
		return daysBetween;   
	}
}
