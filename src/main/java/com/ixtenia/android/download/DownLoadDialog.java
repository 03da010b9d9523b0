/*
 * Shows a dialog that cannot be cancelled and starts downloading a report PDF as soon as it is
 * built. Construction reads the screen width, inflates the layout and starts an ApkUpdateTask. The
 * task's Handler writes each percentage to a text view, and on what -1 it marks the download done
 * and enables the open button. A connectivity receiver switches the state text between downloading
 * and check-network; it is registered in the constructor and in show and unregistered in dismiss.
 * The open button dismisses the dialog and opens the PDF if it exists, while the hide button only
 * dismisses and leaves the task running.
 */
package com.ixtenia.android.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtenia.android.R;

import java.io.File;

public class DownLoadDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private Activity activity;
	private int width;
	TextView tv_title, tv_percentage, tv_state;
	Button btn_ok, btn_cancel;
	LinearLayout ll_progressBar;
	ProgressBar progressBar;
	private String downUrl, path;
	private String orderId;
	private ApkUpdateTask uTask;
	private Handler handler;
	/**
	 * 初始化
	 * 
	 * @param context
	 * @param downUrl
	 *            下载网址
	 * @param path
	 *            保存路径
	 * @param orderId
	 *            订单id，关联下载状态
	 */
	public DownLoadDialog(Context context, final String downUrl, final String path, final String orderId) {
		super(context, R.style.DownLoadDialog);
		this.context = context;
		this.downUrl = downUrl;
		this.path = path;
		this.orderId = orderId;
		// The context is cast to Activity, so a non-Activity context fails here. Its window
		// manager supplies the screen width used to size the dialog.
		this.activity = (Activity) context;
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度
		initDialogView();
		initNetworkFilter();
	}

	@SuppressLint({ "HandlerLeak", "InflateParams" })
	private void initDialogView() {
		View view = LayoutInflater.from(context).inflate(R.layout.download_dialog_layout, null);
		setContentView(view);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// The dialog is the screen width minus 200 pixels, so a 1080-pixel-wide screen gives an
		// 880-pixel dialog.
		params.width = width - 200;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);

		tv_title = (TextView) view.findViewById(R.id.tv_title);
		btn_ok = (Button) view.findViewById(R.id.btn_dialog_sure);
		// The open button stays disabled until the handler receives the -1 completion message.
		btn_ok.setEnabled(false);
		btn_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
		tv_state = (TextView) view.findViewById(R.id.tv_download_state);
		ll_progressBar = (LinearLayout) view.findViewById(R.id.ll_progressBar);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		tv_percentage = (TextView) view.findViewById(R.id.tv_percentage);
		uTask = new ApkUpdateTask(context);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any value other than -1 is a progress percentage, so a what of 42 shows "42%".
				if (msg.what == -1) {
					tv_state.setText("下载完成");
					btn_ok.setTextColor(context.getResources().getColor(R.color.blue_text));
					btn_ok.setEnabled(true);
				} else {
					tv_percentage.setText(msg.what + "%");
				}
			}
		};
		// The download starts here, during construction and before show. The file name must match
		// the one onClick uses to find the PDF.
		uTask.download(downUrl, path, orderId, "电子报告单.pdf", progressBar, handler);
		tv_title.setText("电子报告单下载");
		btn_ok.setText("打开文件");
		btn_ok.setTextColor(context.getResources().getColor(R.color.posts_line));
		btn_ok.setOnClickListener(this);
		btn_cancel.setText("隐藏"); // 后台下载
		btn_cancel.setOnClickListener(this);
		// The back key cannot close the dialog, so only the two buttons dismiss it.
		setCancelable(false);
	}

	/**
	 * 添加网络广播监听
	 */
	private void initNetworkFilter() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// A null active network means no connection, and any active network restores the
			// downloading text.
			if (activeNetInfo != null) {
				tv_state.setText("正在下载");
			} else {
				tv_state.setText("请检查网络");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_sure:
			// dismiss() also unregisters the network receiver.
			dismiss();
			File file = new File(
					Environment.getExternalStorageDirectory() + path, "电子报告单.pdf");
			// The viewer is opened only if the file is present at the external storage root plus
			// path.
			if (file.exists()) {
				PdfUtils mPdfUtils = new PdfUtils(context);
				mPdfUtils.openPdfBrower(file);
			}
			break;
		case R.id.btn_dialog_cancel: {
			dismiss();
		}
			break;
		default:
			break;
		}
	}

	@Override
	public void show() {
		initNetworkFilter();
		super.show();
	}

	@Override
	public void dismiss() {
		// This unregisters the receiver added by initNetworkFilter, which the constructor and show
		// both call.
		context.unregisterReceiver(mReceiver);
		super.dismiss();
	}
}
