/*
 * Bottom sheet offering camera, album or cancel, spanning the full screen width, anchored to the
 * bottom and themed with CustomDialogAnimation. Each button click, and a click on the layout's
 * parent container, dismisses the sheet; only camera and album first notify the OnDailogListener,
 * with SINGLE_MODE and DOUBLE_MODE respectively. Touches no view consumes also dismiss it.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ixtenia.android.R;

public class CustomPhotoPopDialog extends Dialog implements
		android.view.View.OnClickListener {

	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	public static final int DOUBLE_MODE = 1;
	public static final int SINGLE_MODE = 0;

	private View layout;
	private RelativeLayout rl_other;
	private Button btnPhoto, btnAlbum, btnCancle;
	OnDailogListener listener;

	@SuppressLint("InflateParams")
	public CustomPhotoPopDialog(Context context) {
		super(context, R.style.CustomDialogAnimation);
		layout = LayoutInflater.from(context).inflate(
				R.layout.item_popupwindows, null);
		setContentView(layout);

		rl_other = (RelativeLayout) layout.findViewById(R.id.parent);
		btnPhoto = (Button) layout.findViewById(R.id.item_popupwindows_camera);
		btnAlbum = (Button) layout.findViewById(R.id.item_popupwindows_Photo);
		btnCancle = (Button) layout
				.findViewById(R.id.item_popupwindows_cancel);
		// The root container is clickable too, so a tap on empty space inside the sheet closes it
		// through onClick.
		rl_other.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnAlbum.setOnClickListener(this);
		btnCancle.setOnClickListener(this);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		// Full pixel width with no margin, so the sheet meets both screen edges.
		params.width = width;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		window.setAttributes(params);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 触摸即关闭
		this.dismiss();
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id, so any other view wired to this listener falls into default and
		// is ignored.
		switch (v.getId()) {
		case R.id.parent:
			this.dismiss();
			break;
		case R.id.item_popupwindows_camera:
			if (listener != null) {
				listener.OnDailogListen(SINGLE_MODE, v);
			}
			this.dismiss();
			break;
		case R.id.item_popupwindows_Photo:
			if (listener != null) {
				listener.OnDailogListen(DOUBLE_MODE, v);
			}
			this.dismiss();
			break;
		// Cancel closes without calling the listener, so callers see no event for it.
		case R.id.item_popupwindows_cancel:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	public interface OnDailogListener {
		public abstract void OnDailogListen(int which, View v);
	}

}
