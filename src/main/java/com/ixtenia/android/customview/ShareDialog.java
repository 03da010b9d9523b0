/*
 * Shows a share chooser that the back key and an outside touch cannot close, so only its buttons
 * dismiss it. Each of the two share options passes its type, 0 or 1, to the optional listener and
 * then dismisses. Cancel only dismisses.
 */
package com.ixtenia.android.customview;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixtenia.android.R;

public class ShareDialog extends Dialog {

	private View layout;
	Button cancel;
	TextView wx_text, wx_text_f;
	OnSelectListener listener;

	public static final int SINGLE_MODE = 0;

	public static final int DOUBLE_MODE = 1;

	public void setOnSelectListener(OnSelectListener sl) {
		listener = sl;
	}

	@SuppressLint("InflateParams")
	public ShareDialog(Context context) {
		super(context, R.style.ShareDialog);
		layout = LayoutInflater.from(context).inflate(R.layout.wx_share_web,
				null);
		Window v = getWindow();
		v.setWindowAnimations(R.style.AnimationPreview);

		cancel = ((Button) layout.findViewById(R.id.share_cancel));
		wx_text = ((TextView) layout.findViewById(R.id.share_wx));
		wx_text_f = ((TextView) layout.findViewById(R.id.share_wx_f));
		// listen is set by a field initializer, which runs before this constructor body, so it
		// already exists here.
		cancel.setOnClickListener(listen);
		wx_text.setOnClickListener(listen);
		wx_text_f.setOnClickListener(listen);
		setContentView(layout);
		setCancelable(false);
	}

	/**
	 * Looks up a view inside the inflated share layout, for callers that need to reach its other
	 * children.
	 */
	public View getViewByID(int id) {
		return layout.findViewById(id);
	}

	View.OnClickListener listen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.share_cancel) {
				ShareDialog.this.dismiss();
			} else if (v.getId() == R.id.share_wx) {
				if (listener != null) {
					// Type 0 is sent for share_wx and type 1 for share_wx_f.
					listener.OnSelectChange(v, 0);
				}
				ShareDialog.this.dismiss();
			} else if (v.getId() == R.id.share_wx_f) {
				if (listener != null) {
					listener.OnSelectChange(v, 1);
				}
				ShareDialog.this.dismiss();
			}
		}
	};

	public interface OnSelectListener {
		public void OnSelectChange(View v, int type);
	}

}
