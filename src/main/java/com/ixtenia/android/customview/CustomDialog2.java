/*
 * Builds an alert-style dialog whose title, message and buttons stay as the custom_dialog2 layout
 * sets them until a setter supplies text, which also makes that part visible. Button setters take
 * a DialogInterface.OnClickListener and wrap it in a View click listener that passes this dialog
 * and BUTTON_POSITIVE or BUTTON_NEGATIVE, as the platform AlertDialog callback does. Clicks never
 * dismiss the dialog here, so callers do that in their listener.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenia.android.R;

public class CustomDialog2 extends Dialog {
	public static final int DOUBLE_MODE = 1;
	public static final int SINGLE_MODE = 0;

	private View layout;
	private TextView tv_title;
	private TextView tv_message;
	private Button btn_ok;
	private Button btn_cancel;
	private View divider;

	@SuppressLint("InflateParams")
	public CustomDialog2(Context context) {
		super(context, R.style.CustomDialog);
		layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog2, null);
		setContentView(layout);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int width = metric.widthPixels; // 屏幕宽度（像素）

		Window window = getWindow();

		WindowManager.LayoutParams params = window.getAttributes();

		// Margin of 150 raw pixels: a 1080-pixel screen gives a 930-pixel-wide dialog.
		params.width = width - 150;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;

		window.setAttributes(params);

		setCancelable(false);

		tv_title = (TextView) layout.findViewById(R.id.tv_title);
		tv_message = (TextView) layout.findViewById(R.id.tv_message);
		// Looked up through the dialog rather than layout; both search the content set above.
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		divider = findViewById(R.id.divider);

	}

	public CustomDialog2 setTitle(String message) {
		if (message != null) {
			tv_title.setText(message);
			tv_title.setVisibility(View.VISIBLE);
		}
		return this;
	}

	public CustomDialog2 setMessage(String message) {
		if (message != null) {
			tv_message.setText(message);
			tv_message.setVisibility(View.VISIBLE);
		}
		return this;
	}

	private DialogInterface.OnClickListener positiveButtonClickListener;

	/**
	 * With null text the button stays as laid out and no click handler is attached, even if a
	 * listener is given; with text but a null listener it shows and does nothing on click.
	 */
	public CustomDialog2 setPositiveButton(String buttonText,
			DialogInterface.OnClickListener onClickListener) {

		positiveButtonClickListener = onClickListener;

		if (buttonText != null) {
			btn_ok.setText(buttonText);
			btn_ok.setVisibility(View.VISIBLE);

			if (onClickListener != null) {
				btn_ok.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						positiveButtonClickListener.onClick(getInstance(),
								BUTTON_POSITIVE);
					}
				});
			}
		}

		return this;
	}

	/**
	 * Inside the anonymous listeners this names the listener object, so this helper supplies the
	 * dialog itself to the callback.
	 */
	private CustomDialog2 getInstance() {
		return this;
	}

	private DialogInterface.OnClickListener negativeButtonClickListener;

	public CustomDialog2 setNegativeButton(String buttonText,
			DialogInterface.OnClickListener onClickListener) {

		negativeButtonClickListener = onClickListener;

		if (buttonText != null) {
			btn_cancel.setText(buttonText);
			btn_cancel.setVisibility(View.VISIBLE);
			// The divider appears only with the negative button, so a lone positive button has
			// none.
			divider.setVisibility(View.VISIBLE);

			if (onClickListener != null) {
				btn_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(getInstance(),
								BUTTON_NEGATIVE);
					}
				});
			}
		}
		return this;
	}
}
