/*
 * Non-cancelable two-button message dialog with a title and content line from
 * custom_message_dialog; unlike the sibling dialogs it leaves window size and position to the
 * theme. Callers set texts with the chainable setters, register an OnDailogListener, and receive
 * SINGLE_MODE for OK or DOUBLE_MODE for cancel.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixtenia.android.R;

public class CustomMessageDialog extends Dialog implements
		android.view.View.OnClickListener {

	public void setOnDailogListener(OnDailogListener ls) {
		this.listener = ls;
	}

	public static final int DOUBLE_MODE = 1;
	public static final int SINGLE_MODE = 0;

	TextView okTextView;
	TextView cancelTextView;
	TextView titleTextView, contentTextView;
	private View layout;
	OnDailogListener listener;

	@SuppressLint("InflateParams")
	public CustomMessageDialog(Context context) {
		super(context, R.style.CustomDialog);
		layout = LayoutInflater.from(context).inflate(
				R.layout.custom_message_dialog, null);
		setContentView(layout);

		setCancelable(false);

		// Clears the background of the content's parent, if setContentView gave it one, so only
		// the layout's own drawing shows.
		View pView = (View) layout.getParent();
		if (pView != null) {
			pView.setBackgroundDrawable(null);
		}

		okTextView = (TextView) layout.findViewById(R.id.ok);
		cancelTextView = (TextView) layout.findViewById(R.id.cancel);
		titleTextView = (TextView) layout.findViewById(R.id.notice_title);
		contentTextView = (TextView) layout.findViewById(R.id.notice_content);
		okTextView.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);

	}

	public CustomMessageDialog setTitleText(String string, String content) {
		if (string != null) {
			titleTextView.setText(string);
		}

		if (content != null) {
			contentTextView.setText(content);
		}
		return this;
	}

	public CustomMessageDialog setButtonText(String ok, String cancel) {
		if (ok != null) {
			okTextView.setText(ok);
		}
		if (cancel != null) {
			cancelTextView.setText(cancel);
		}

		return this;
	}

	/**
	 * A colour of 0 means keep the current colour, so fully transparent black cannot be set here.
	 * Passing OK text also swaps the OK background, and a null text skips that button's colour
	 * too.
	 */
	public CustomMessageDialog setButtonTextWithColor(String ok, int okColor,
			String cancel, int cancelColor) {
		if (ok != null) {
			okTextView.setText(ok);
			okTextView.setBackgroundResource(R.drawable.register_gray_filled);
			if (okColor != 0) {
				okTextView.setTextColor(okColor);
			}
		}
		if (cancel != null) {
			cancelTextView.setText(cancel);
			if (cancelColor != 0) {
				cancelTextView.setTextColor(cancelColor);
			}
		}

		return this;
	}

	@Override
	public void onClick(View v) {
		// OK is handled only when a listener exists, so with none an OK tap neither notifies nor
		// closes; cancel closes regardless.
		if (v == okTextView && listener != null) {
			listener.OnDailogListen(SINGLE_MODE, v);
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
