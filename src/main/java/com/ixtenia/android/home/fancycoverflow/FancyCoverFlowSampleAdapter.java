/*
 * Feeds a cover flow with one item per timestamp in the array given to setData. Each item is a
 * small tile showing its weekday and day of month, except the position set by changeLayout, which
 * gets a larger detail tile. The detail text and the today helpers count the days from an item to
 * the array's last entry. They turn that count into weeks plus days for type 1, or 30-day months
 * plus days for other types. getCount reads the array with no null check, so setData has to come
 * first.
 */
package com.ixtenia.android.home.fancycoverflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FancyCoverFlowSampleAdapter extends FancyCoverFlowAdapter {
	
	Context mContext;
	long[] sourceData;
	int type;
	Date transDate;
	/**
	 * Shared by the weekday and day-of-month helpers; each call overwrites its time with setTime
	 * before reading fields.
	 */
	Calendar transCalendar = Calendar.getInstance();
	
	public FancyCoverFlowSampleAdapter(Context context) 
	{
		mContext = context;		
	}

	@Override
	public int getCount() {
		return sourceData.length;
	}

	public void setData(int type, long[] dataPara)
	{
		sourceData = dataPara;
		
		this.type = type;
	}
	
	@Override
	public Object getItem(int position) {
		return sourceData[position];
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	/**
	 * 由当前项的下标来得到当前item代表的日期
	 * @param pos
	 */
	public String getDateAccordingPositon(int pos)
	{
		String ret = "";
		// Returns an empty string when no data is set or pos is past the end.
		if(sourceData != null && sourceData.length > pos)
		{
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(sourceData[pos]);
			sdf.format(date);
			ret = sdf.format(date);
			
		}

		return ret;
	}

	/**
	 * 获得剩余的天数
	 * @param pos
	 */
	public int getDaysRemain(int pos)
	{
		// Counts the entries after pos: with 280 entries, pos 0 leaves 279 and the last position
		// leaves 0.
		return (sourceData.length - pos - 1);
	}

	/**
	 * 获得当前的百分比
	 * @param pos
	 */
	public int getDaysPersent(int pos)
	{
		
		// Gives the percentage through the array, counted from one: pos 139 of 280 gives 140 * 100
		// / 280 = 50.
		return (int)((pos + 1) * 100.0f / (float)sourceData.length);
	}
	
	//点击某个item后改变其布局
	int changedPos = -1;
	public void changeLayout(int pos)
	{
		// Only one position is expanded at a time, and -1 means none; notifyDataSetChanged makes
		// the cover flow rebuild its views so the old and new positions redraw.
		changedPos = pos;
		notifyDataSetChanged();
	}
	
	public int getChangedPos()
	{
		return changedPos;
	}
	
	@Override
	public View getCoverFlowItem(final int i, View reuseableView, ViewGroup viewGroup) {
		View view = null;
		
		// The expanded view is inflated fresh each time and never tagged with a ViewHolderFace.
		if(i == changedPos)	//被选中的item显示详细信息
		{
			view = LayoutInflater.from(mContext).inflate(R.layout.fancyflow_face_ll, null);
			view.setLayoutParams(new FancyCoverFlow.LayoutParams(Utils.dip2px(mContext, 150), Utils.dip2px(mContext, 140)));
	    	
	    	TextView dayAndWeek = (TextView)view.findViewById(R.id.dayAndWeek);
	    	TextView detai = (TextView)view.findViewById(com.ixtenia.android.R.id.detail);
	    	
	    	dayAndWeek.setText("今日必读");
	    	// The detail counts from this item to the last entry.
	    	detai.setText(getDescriptionDetail(type, sourceData[i], sourceData[sourceData.length -1]));
		}else{
			ViewHolderFace faceHolder;
			//viewcache for get cache
			if (reuseableView == null || !(reuseableView.getTag() instanceof ViewHolderFace)) {
				
		    	// A reused view is accepted only if it carries a ViewHolderFace tag; the untagged
		    	// expanded layout is therefore replaced by a fresh small tile.
		    	view = LayoutInflater.from(mContext).inflate(R.layout.fancyflow_back_ll, null);
	    	
		    	faceHolder = new ViewHolderFace();
		    	
		    	view.setLayoutParams(new FancyCoverFlow.LayoutParams(Utils.dip2px(mContext, 60), Utils.dip2px(mContext, 50)));
		    	
		    	faceHolder.day = (TextView)view.findViewById(R.id.day_text);
		    	view.setTag(faceHolder);
		    	reuseableView = view;
			} else {
				faceHolder = (ViewHolderFace) reuseableView.getTag();
			}
			//显示星期和日期
			String weekPrefix = getDayWeekFromMillisecond(sourceData[i]);
			String daySuffix = getDayFromMillisecond(sourceData[i]);
			faceHolder.day.setText(weekPrefix + "\n" + daySuffix);
			view = reuseableView;
		}

		return view;
	}


	private String getDayWeekFromMillisecond(long timeMillions)
	{
		transDate = new Date(timeMillions);
		transCalendar.setTime(transDate);
		
		
		int day = transCalendar.get(transCalendar.DAY_OF_MONTH);
		int dayOfWeek = transCalendar.get(transCalendar.DAY_OF_WEEK);

		String dayOfWeekChs = "";
		// Maps Calendar's DAY_OF_WEEK constants to the single Chinese weekday character shown
		// above the day number.
		switch(dayOfWeek)
		{
		case Calendar.SUNDAY:
			dayOfWeekChs = "日";
			break;
		case Calendar.MONDAY:
			dayOfWeekChs = "一";
			break;
		case Calendar.TUESDAY:
			dayOfWeekChs = "二";
			break;
		case Calendar.WEDNESDAY:
			dayOfWeekChs = "三";
			break;
		case Calendar.THURSDAY:
			dayOfWeekChs = "四";
			break;
		case Calendar.FRIDAY:
			dayOfWeekChs = "五";
			break;
		case Calendar.SATURDAY:
			dayOfWeekChs = "六";
			break;
		}

		return dayOfWeekChs;


	}
	private String getDayFromMillisecond(long timeMillions)
	{
		transDate = new Date(timeMillions);
		transCalendar.setTime(transDate);

		int day = transCalendar.get(transCalendar.DAY_OF_MONTH);
		return day + "";
	}

	
	/**
	 * 得到start和end之间天数(start从小到大)
	 * @param startDateLong
	 * @param endDateLong
	 */
	private int daysBetweenCurrentAndStart(long startDateLong, long endDateLong)
	{
		Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.setTimeInMillis(startDateLong);
        endDate.setTimeInMillis(endDateLong);

        int daysBetween = 0;
        // Steps start forward one day at a time until it is no longer before end, so an equal or
        // later start gives 0. Because add keeps the time of day, a fractional gap rounds up:
        // 10:00 on day 1 to 08:00 on day 3 gives 2.
        while (startDate.before(endDate)) {
            startDate.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        return daysBetween;
	}
	
	
	private String getDescriptionDetail(int type, long startDateLong, long endDateLong)
	{
		// For type 1, an item 10 days before the last entry gives daysCount 11, then 280 - 11 + 1
		// = 270, shown as 38 weeks + 4 days. The last entry gives 280, which is 40 weeks + 0 days.
		int daysCount = daysBetweenCurrentAndStart(startDateLong, endDateLong) + 1;
		String detail = "";
		int weekOrMonhth = 0, dayRemain = 0; 
		if(type == 1)
		{
			daysCount = 280 - daysCount + 1;
			weekOrMonhth = daysCount / 7;
			dayRemain = daysCount % 7;
			
			detail = "孕" +  weekOrMonhth + "周\n" + "+" + dayRemain + "天";
			
		}else{
			// Other types use 365 days and 30-day months: the first of 365 entries gives 1, shown
			// as 0 months + 1 day, and the last gives 365, shown as 12 months + 5 days.
			daysCount = 365 - daysCount + 1;
			weekOrMonhth = daysCount / 30;
			dayRemain = daysCount % 30;		//30是近似数
			
			detail = "宝宝" +  weekOrMonhth + "月\n" + "+" + dayRemain + "天";
		}
		
		return detail;
	}
	
	/**
	 * Makes the same count as getDescriptionDetail, returned as {weeks or months, days} for
	 * callers that format it themselves.
	 */
	private int[] getDescriptionArray(int type, long startDateLong, long endDateLong)
	{
		int daysCount = daysBetweenCurrentAndStart(startDateLong, endDateLong) + 1;
		int weekOrMonhth = 0, dayRemain = 0; 
		if(type == 1)
		{
			daysCount = 280 - daysCount + 1;
			weekOrMonhth = daysCount / 7;
			dayRemain = daysCount % 7;
		}else{
			daysCount = 365 - daysCount + 1;
			weekOrMonhth = daysCount / 30;
			dayRemain = daysCount % 30;		//30是近似数
		}
		

		return new int[]{weekOrMonhth, dayRemain};
	}

	/**
	 * 由当天的位置算出当前宝宝的状态（周或月, 天）
	 * @param pos 当天的位置
	 */
	public int[] getTodayStatusDescription(int pos)
	{
		// pos must be a valid index into the array passed to setData.
		int[] weekAndDay = getDescriptionArray(type, sourceData[pos], sourceData[sourceData.length - 1]);
		
		return weekAndDay;
	}
	
	public String getTodayDescription(int pos)
	{
		int daysCount = daysBetweenCurrentAndStart(sourceData[pos], sourceData[sourceData.length - 1]) + 1;
		String detail = "";
		int weekOrMonhth = 0, dayRemain = 0; 
		if(type == 1)
		{
			daysCount = 280 - daysCount + 1;
			weekOrMonhth = daysCount / 7;
			dayRemain = daysCount % 7;
			
			// Shows the same figures as the detail tile, on one line and without the plus sign.
			detail = "孕" +  weekOrMonhth + "周" + dayRemain + "天";
			
		}else{
			daysCount = 365 - daysCount + 1;
			weekOrMonhth = daysCount / 30;
			dayRemain = daysCount % 30;		//30是近似数
			
			detail = "宝宝" +  weekOrMonhth + "月" + dayRemain + "天";
		}
		return detail;
	}
	
	class ViewHolderFace{
		TextView day;
	}
	class ViewHolderBack {
		TextView dayAndWeek;
		TextView detail;
	}
}
