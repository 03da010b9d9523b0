/*
 * Shows a centred, non-cancelable notice with an icon and a text line from the custom_dialog
 * layout, sized to the screen width minus 250 pixels; any touch that reaches the dialog itself
 * closes it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;

public class CustomDialog extends Dialog {
	public static final int DOUBLE_MODE = 1;
	public static final int SINGLE_MODE = 0;

	private View layout;
	private ImageView icon;
	private TextView text;

	@SuppressLint("InflateParams")
	public CustomDialog(Context context) {
		super(context, R.style.CustomDialog);
		layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
		setContentView(layout);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();

		params.width = width - 250;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);

		// The back key does not close it, so the touch handler below is the way out.
		setCancelable(false);

		icon = (ImageView) layout.findViewById(R.id.icon);
		text = (TextView) layout.findViewById(R.id.text);

		View pView = (View) layout.getParent();
		if (pView != null) {
			pView.setBackgroundDrawable(null);
		}

	}
	/**
	 * Dialog calls this for touches no view in the window consumed; it dismisses first, then still
	 * lets the base class see the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 触摸即关闭
		this.dismiss();
		return super.onTouchEvent(event); 
	}
	
	/**
	 * Only a non-null title changes and reveals the text view; null leaves it as the layout
	 * defines it.
	 */
	public CustomDialog setTitle(String title) {
		if (title != null) {
			text.setText(title);
			text.setVisibility(View.VISIBLE);
		}
		return this;
	}
}
