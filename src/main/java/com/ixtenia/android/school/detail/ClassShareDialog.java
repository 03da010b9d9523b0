/*
 * Share-choice dialog built from the class_share_web layout. One click listener handles every
 * button: the two share options report to the OnSelectListener with SINGLE_MODE or DOUBLE_MODE,
 * and every click, including cancel and taps on the background layout, dismisses the dialog.
 */
package com.ixtenia.android.school.detail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixtenia.android.R;

public class ClassShareDialog extends Dialog {
	Button cancel;
	private View layout;
	LinearLayout wx_text;
	LinearLayout wx_text_f;
	OnSelectListener listener;

	/**
	 * These mode values are passed as the position argument of OnSelectChange.
	 */
	public static final int SINGLE_MODE = 0;
	public static final int DOUBLE_MODE = 1;

	public void setOnSelectListener(OnSelectListener sl) {
		this.listener = sl;
	}

	View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share_cancel) {
				dismiss();
			} else if (v.getId() == R.id.share_wx) {
				// With no listener set, a share tap only closes the dialog.
				if (ClassShareDialog.this.listener != null) {
					ClassShareDialog.this.listener.OnSelectChange(v,
							ClassShareDialog.SINGLE_MODE);
				}
				dismiss();
			} else if (v.getId() == R.id.share_wx_f) {
				if (ClassShareDialog.this.listener != null) {
					ClassShareDialog.this.listener.OnSelectChange(v,
							ClassShareDialog.DOUBLE_MODE);
				}
				dismiss();

			} else {
				dismiss();
			}

		}
	};

	@SuppressLint("InflateParams")
	public ClassShareDialog(Context context) {
		super(context, R.style.ShareDialog);

		layout = LayoutInflater.from(context).inflate(
				R.layout.class_share_web, null);
		this.getWindow().setWindowAnimations(R.style.AnimationPreview);
		cancel = (Button) layout.findViewById(R.id.share_cancel);
		wx_text = (LinearLayout) layout.findViewById(R.id.share_wx);
		wx_text_f = (LinearLayout) layout.findViewById(R.id.share_wx_f);

		cancel.setOnClickListener(listen);
		wx_text.setOnClickListener(listen);
		wx_text_f.setOnClickListener(listen);
		// Clicks on the root layout fall to the final else branch, so tapping outside the buttons
		// closes the dialog.
		layout.setOnClickListener(listen);
		super.setContentView(layout);
	}

	/**
	 * Looks up views in the inflated layout, letting callers adjust its contents.
	 */
	public View getViewByID(int id) {
		return layout.findViewById(id);
	}

	static public interface OnSelectListener {
		public void OnSelectChange(View v, int position);
	}
}
