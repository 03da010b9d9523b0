/*
 * Builds a fixed, non-cancelable confirmation dialog from the blacklist message layout, centred on
 * screen. Callers set texts through the chainable setters, can reveal an extra title line,
 * register an OnDailogListener and then show it. Either button notifies the listener, if one is
 * set, and then always dismisses.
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

public class BlackListDialog extends Dialog implements
		android.view.View.OnClickListener {

	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	/**
	 * Code passed to the listener for the cancel button; SINGLE_MODE, 0, goes with OK.
	 */
	public static final int DOUBLE_MODE = 1;
	public static final int SINGLE_MODE = 0;
	TextView okTextView, add_title;
	TextView cancelTextView;
	TextView contentTextView;
	private View layout;
	public OnDailogListener listener;

	@SuppressLint("InflateParams")
	public BlackListDialog(Context context) {
		super(context, R.style.CustomDialog);
		layout = LayoutInflater.from(context).inflate(
				R.layout.blacklist_message_dialog, null);
		setContentView(layout);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();

		// Raw pixels, not density-scaled: a 1080-pixel-wide screen gives an 830-pixel-wide dialog.
		params.width = width - 250;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);

		// The back key does not close it, so the two buttons are the only way out.
		setCancelable(false);

		// Clears the background of the content's parent, if setContentView gave it one, so only
		// the layout's own drawing shows.
		View pView = (View) layout.getParent();
		if (pView != null)
			pView.setBackgroundDrawable(null);

		okTextView = (TextView) layout.findViewById(R.id.ok);
		cancelTextView = (TextView) layout.findViewById(R.id.cancel);
		contentTextView = (TextView) layout.findViewById(R.id.notice_title);
		add_title = (TextView) layout.findViewById(R.id.add_title);
		okTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);

	}

	/**
	 * Shows the extra title line; unlike the other setters it applies tip even when null and does
	 * not return the dialog for chaining.
	 */
	public void setTileEnable(String tip) {
		add_title.setVisibility(View.VISIBLE);
		add_title.setText(tip);
	}

	public BlackListDialog setTitleText(String string) {
		if (string != null) {
			contentTextView.setText(string);
		}

		return this;
	}

	public BlackListDialog setButtonText(String ok, String cancel) {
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
		if (v == okTextView) {
			if (listener != null) {
				listener.OnDailogListen(SINGLE_MODE, v);
			}
			this.dismiss();
		}
		if (v == cancelTextView) {
			if (listener != null) {
				listener.OnDailogListen(DOUBLE_MODE, v);
			}
			this.dismiss();
		}
	}

	public interface OnDailogListener {
		public abstract void OnDailogListen(int which, View v);
	}

}
