/*
 * Shows a cancelable two-button confirmation with a title and a content line, centred and as wide
 * as the screen less a margin from Utils.dip2px(context, 100). Callers set texts through the
 * chainable setters and register an OnDailogListener. Button clicks report a code taken from
 * CustomMessageDialog's constants: 0 for OK and 1 for cancel.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.utils.Utils;

public class CustomDeleteDialog extends Dialog implements
		android.view.View.OnClickListener {

	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	TextView okTextView;
	TextView cancelTextView;
	TextView titleTextView, contentTextView;
	private View layout;
	OnDailogListener listener;

	@SuppressLint("InflateParams")
	public CustomDeleteDialog(Context context) {
		super(context, R.style.CustomDialog);
		layout = LayoutInflater.from(context).inflate(
				R.layout.custom_delete_dialog, null);
		setContentView(layout);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();

		params.width = width - Utils.dip2px(context, 100);
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);

		// Both the back key and a tap outside the window close it without reaching the listener.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		okTextView = (TextView) layout.findViewById(R.id.ok);
		cancelTextView = (TextView) layout.findViewById(R.id.cancel);
		titleTextView = (TextView) layout.findViewById(R.id.notice_title);
		contentTextView = (TextView) layout.findViewById(R.id.notice_content);
		okTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);

	}

	/**
	 * A null argument leaves that line's layout text unchanged, so either line can be set alone.
	 */
	public CustomDeleteDialog setTitleText(String string, String content) {
		if (string != null) {
			titleTextView.setText(string);
		}

		if (content != null) {
			contentTextView.setText(content);
		}
		return this;
	}

	public CustomDeleteDialog setButtonText(String ok, String cancel) {
		if (ok != null) {
			okTextView.setText(ok);
		}
		if (cancel != null) {
			cancelTextView.setText(cancel);
		}

		return this;
	}

	@Override
	public void onClick(View v) {
		// OK notifies and dismisses only when a listener is set, so without one an OK tap leaves
		// the dialog open; cancel dismisses in every case.
		if (v == okTextView && listener != null) {
			listener.OnDailogListen(CustomMessageDialog.SINGLE_MODE, v);
			this.dismiss();
		}
		if (v == cancelTextView) {
			if (listener != null) {
				listener.OnDailogListen(CustomMessageDialog.DOUBLE_MODE, v);
			}
			this.dismiss();
		}
	}

	public interface OnDailogListener {
		public abstract void OnDailogListen(int which, View v);
	}

}
