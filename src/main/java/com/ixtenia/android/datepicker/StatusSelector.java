/*
 * Shows a dialog anchored to the bottom of the screen with one wheel offering two statuses, coded
 * 1 and 2. Moving the wheel updates mcode, and pressing confirm hands mcode to the listener and
 * closes the dialog. The constructor builds the view at once, so the starting row comes from
 * defaultcode.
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
 * 怀孕记录 选择类型(怀孕中  已生宝宝)
 */
public class StatusSelector extends Dialog implements View.OnClickListener {

	private Context mContext;																//上下文对象
	private TextView show_comfirm; 														//确定
	private WheelView wv_status_type;											//记录类型 
	OnDailogListener listener;
	/**
	 * Holds the selected code, 1 or 2; it starts at the constructor's value and then follows the
	 * wheel.
	 */
	int mcode=1;

	public StatusSelector(Context context,int defaultcode) {
		super(context, R.style.CustomDialogAnimation);
		this.mContext = context;
		this.mcode = defaultcode;
		// Runs after mcode is set, because initWheelViewData reads mcode to pick the starting row.
		setDatePicker();
	}

	/**
	 * 接口回调 用于返回用户选择结果
	 * @param ls  回调引用
	 */
	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	/**
	 * 初始化控件数据
	 */
	public void setDatePicker() {

		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.selector_picker, null);
		this.setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		show_comfirm = (TextView) findViewById(R.id.show_comfirm);
		show_comfirm.setOnClickListener(this);
		wv_status_type = (WheelView) findViewById(R.id.wv_status_type);
		wv_status_type.setOffset(2);
		initWheelViewData(wv_status_type);
		wv_status_type.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String code, String name) {
				// The code arrives as text and is parsed, so "2" becomes 2. If the wheel is never
				// moved, mcode keeps its starting value.
				mcode = Integer.valueOf(code);
			}
		});
	}

	/**
	 * 初始化wv数据
	 * @param pType	 选择器
	 */
	private void initWheelViewData(WheelView pType) {
		pType.setItems(typeBuilder());
		// Converts the code to a zero-based row: a default code of 2 selects row 1, "已生宝宝".
		pType.setSeletion(mcode-1);

	}

	/**
	 * 构建数据源
	 */
	private List<Map<String, Object>> typeBuilder() {
		// Each entry has a display name and an integer code; codes 1 and 2 line up with the
		// mcode-1 row offset.
		List<Map<String, Object>> mapsType = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name", "怀孕中");
		map1.put("code",1);
		mapsType.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name", "已生宝宝");
		map2.put("code", 2);
		mapsType.add(map2);
		return mapsType;
	}

	/**
	 * 点击切换
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_comfirm: // 确定 并返回选择结果
			// The listener is optional; without one, confirm only closes the dialog.
			if (listener != null) {
				listener.OnDailogListen(mcode, v);
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 回调接口
	 */
	public interface OnDailogListener {
		public void OnDailogListen(int code, View v);
	}

}
