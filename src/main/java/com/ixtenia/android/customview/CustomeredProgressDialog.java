/*
 * Wraps ProgressDialog to show a custom spinner layout, created and shown through the static
 * createDialog factory, which also arms a one-shot timeout. The timeout fires on a Timer thread
 * and posts its check to the caller's Handler, so the dismiss and the toast run on that handler's
 * thread.
 */
package com.ixtenia.android.customview;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.ixtenia.android.R;

import java.util.Timer;
import java.util.TimerTask;

public class CustomeredProgressDialog extends ProgressDialog {

	/**
	 * Shared by all calls. Each createDialog call replaces it, and each timeout checks the
	 * dialog that its own call created.
	 */
	static CustomeredProgressDialog customProgressDialog = null;
	private Context context = null;

	public CustomeredProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * This constructor leaves the context field null; createDialog uses it and relies on its own
	 * context parameter instead.
	 */
	public CustomeredProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 构建并显示进度菊花，8 秒后仍在显示则关闭并提示网络超时
	 * 
	 * @param handler
	 *            传递进来的handler
	 * @param context
	 *            上下文
	 * @param flag
	 *            false:使用带阴影的样式
	 * @return 显示中的对话框
	 */
	public static CustomeredProgressDialog createDialog(final Handler handler,
			final Context context, boolean flag) {

		if (!flag) {
			customProgressDialog = new CustomeredProgressDialog(context,
					R.style.NewCustomProgressDialogShadow);
		} else {
			customProgressDialog = new CustomeredProgressDialog(context,
					R.style.NewCustomProgressDialog);
		}
		customProgressDialog.show();
		// Set after show() so it replaces the content ProgressDialog builds when first shown.
		customProgressDialog.setContentView(R.layout.customprogressdialog);
		customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		customProgressDialog.setCanceledOnTouchOutside(false);
		customProgressDialog.setCancelable(true);

		final CustomeredProgressDialog dialog = customProgressDialog;
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {

				handler.post(new Runnable() {
					@Override
					public void run() {

						// A dialog already dismissed by the caller or the user is left alone and
						// no toast appears.
						if (dialog.isShowing()) {

							dialog.dismiss();
							Toast.makeText(context, "\u7f51\u7edc\u8d85\u65f6\u3002", Toast.LENGTH_LONG)
									.show();

						}

					}
				});

			}
		};

		// Each call starts a new Timer thread for this single task.
		timer.schedule(timerTask, 8000);
		return customProgressDialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

}
