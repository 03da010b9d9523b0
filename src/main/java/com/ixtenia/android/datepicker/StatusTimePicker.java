/*
 * Shows a dialog anchored to the bottom of the screen with two linked wheels: the first picks a
 * record type coded 1 or 2, and the second picks a number within that type. The number is a week
 * from 1 to 38 for type 1, or a month from 1 to 12 otherwise. Both lists are built once before the
 * wheels are filled, and changing the type swaps the second wheel's list. The current choice lives
 * in mType and mData, read through getType and getData. The buttons only tell the listener 1 for
 * confirm or 0 for cancel before closing.
 */
package com.ixtenia.android.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录类型 (产检记录)
 */
public class StatusTimePicker extends Dialog implements View.OnClickListener {

	private Context mContext;																//上下文对象
	private TextView show_cancle;															//返回
	private TextView show_comfirm; 														//确定
	private WheelView wv_status_type,													//第一个选择器，记录类型   孕期，宝宝
			wv_status_data;																	//第二个选择器，选择具体周数，月份
	/**
	 * Filled once by initTypeDate; dataBuilder hands these same list objects to the second wheel
	 * each time the type changes.
	 */
	List<Map<String, Object>> mapsData1=new ArrayList<Map<String, Object>>(),
			mapsData2=new ArrayList<Map<String, Object>>();
	OnDailogListener listener;
	/**
	 * Both values start at 1, matching row 0 that initWheelViewData selects on each wheel.
	 */
	private int mType = 1;																		//记录所选择的类型
	private int mData = 1;																		//记录所选择的具体数值
	
	public enum DateType {
		TYPE, DATA
	}

	public StatusTimePicker(Context context, DateType dateType) {
		super(context, R.style.CustomDialogAnimation);
		this.mContext = context;
		setDatePicker();
	}

	/**
	 *  接口回调
	 * @param ls 回调接口
	 */
	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	/**
	 * 初始化控件数据
	 */
	public void setDatePicker() {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.statustime_number_picker, null);
		this.setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		show_cancle = (TextView) findViewById(R.id.show_cancle);
		show_comfirm = (TextView) findViewById(R.id.show_comfirm);
		show_cancle.setOnClickListener(this);
		show_comfirm.setOnClickListener(this);
		wv_status_type = (WheelView) findViewById(R.id.wv_status_type);
		wv_status_data = (WheelView) findViewById(R.id.wv_status_data);
		wv_status_type.setOffset(2);
		wv_status_data.setOffset(2);
		// This must run before initWheelViewData, otherwise dataBuilder(1) would give the second
		// wheel an empty list.
		initTypeDate();
		initWheelViewData(wv_status_type, wv_status_data);
		wv_status_type
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String code,
							String name) {
						int mCode = Integer.valueOf(code);
						// mData goes back to the first entry of the new list.
						mType = mCode;
						// For example, choosing "育儿" (code 2) loads the 12 month entries and moves
						// the second wheel back to row 0, "宝宝1月".
						wv_status_data.setItems(dataBuilder(mCode));
						wv_status_data.setSeletion(0);
						mData = 1;
					}
				});
		wv_status_data
				.setOnWheelViewListener(new WheelView.OnWheelViewListener() {

					@Override
					public void onSelected(int selectedIndex, String code,
							String name) {
						int mCode = Integer.valueOf(code);
						// Stores the entry's code rather than its row: "孕5周" has code 5, so mData
						// becomes 5.
						mData = mCode;
					}
				});
	}

	/**
	 *	 初始化wv数据
	 * @param pType 第一个选择器
	 * @param pData	第二个选择器
	 */
	private void initWheelViewData(WheelView pType, WheelView pData) {
		pType.setItems(typeBuilder());
		pData.setItems(dataBuilder(1));
		pType.setSeletion(0);
		pData.setSeletion(0);
	}

	/**
	 * 构建数据源
	 */
	private List<Map<String, Object>> typeBuilder() {
		List<Map<String, Object>> mapsType = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "孕期");
		map1.put("code", 1);
		mapsType.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "育儿");
		map2.put("code", 2);
		mapsType.add(map2);
		return mapsType;
	}

	/**
	 * 构建孕期周数和宝宝月份的数据源
	 */
	private void initTypeDate() {
		// 孕期周数
		for (int i = 1; i <= 38; i++) {
			// The code equals the loop counter, so week i has code i; the list ends with 38
			// entries.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("name", "孕" + i + "周");
			map1.put("code", i);
			mapsData1.add(map1);
		}
		// 宝宝月份
		for (int i = 1; i <= 12; i++) {
			// Produces 12 month entries, with month i coded i.
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("name", "宝宝" + i + "月");
			map2.put("code", i);
			mapsData2.add(map2);
		}
	}

	/**
	 * 根据类型(孕期或宝宝)返回相应的数据源
	 * @param type 1为孕期，其他为宝宝
	 */
	private List<Map<String, Object>> dataBuilder(int type) {
		
		// Any type other than 1 gets the month list, so both 2 and an unexpected value such as 3
		// show months.
		return (type == 1 ? mapsData1 : mapsData2);
	}

	/**
	 * 获取第一个选中的类型
	 */
	public int getType() {
		// Cancel does not reset this, so it still reports the last wheel choice after the dialog
		// is cancelled.
		return mType;
	}
	
	/**
	 * 获取第二个选中的具体数值
	 */
	public int getData() {
		return mData;
	}

	/**
	 * 点击事件  取消或确定
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_comfirm: // 确定
			if (listener != null) {
				// Only the button outcome is passed (1 here); the caller reads the chosen values
				// through getType and getData.
				listener.OnDailogListen(1, v);
			}
			dismiss();
			break;
		case R.id.show_cancle: // 取消
			if (listener != null) {
				// Cancel reports 0 and closes the dialog without changing mType or mData.
				listener.OnDailogListen(0, v);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 定义的回调接口
	 */
	public interface OnDailogListener {
		public void OnDailogListen(int code, View v);
	}

}
