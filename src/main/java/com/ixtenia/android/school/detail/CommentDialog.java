/*
 * Action sheet for a single comment, with cancel, reply-or-delete and copy. The owner flag decides
 * the middle button: 0 opens PublishActivity to reply, or LoginActivity when there is no session;
 * 1 posts a delete request and reports success through OnDialogResultListen with the position from
 * setPosition. The context must be an Activity.
 */
package com.ixtenia.android.school.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.PublishActivity;
import com.ixtenia.android.school.emoji.EmojiConversionUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

public class CommentDialog extends Dialog implements View.OnClickListener {
	private Context context;
	TextView cancel;
	TextView reply;
	TextView copy;
	private CommentListFrame.CommentBean cBeanitem;
	/**
	 * 0 means reply mode and 1 means delete mode; only the four-argument constructor sets it.
	 */
	int owner = 0;
	int comment_id = 0;
	String reply_name;
	int class_id = 0;
	/**
	 * Stays -1 unless setPosition is called; it is passed back on a successful delete.
	 */
	int position = -1;
	HttpInteractive httpInteractive;
	UserInfoUtils utils;
	OnDialogResultListen resultlisten;

	public void setOnDialogResultListen(OnDialogResultListen ls) {
		this.resultlisten = ls;
	}

	public CommentDialog(Context context, CommentListFrame.CommentBean beanitem) {

		super(context, R.style.CustomDialogAnimation);

		httpInteractive = HttpInteractive.getInstance((Activity) context);
		utils = UserInfoUtils.get(context);

		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.classroom_comment_dialog, null);
		this.cancel = (TextView) view.findViewById(R.id.cancel);
		this.reply = (TextView) view.findViewById(R.id.reply);
		this.copy = (TextView) view.findViewById(R.id.copy);
		this.context = context;
		this.cBeanitem = beanitem;
		cancel.setOnClickListener(this);
		reply.setOnClickListener(this);
		copy.setOnClickListener(this);
		view.setOnClickListener(this);
		setContentView(view);

	}

	/**
	 * Only this constructor fills comment_id and reply_name; the two-argument form leaves them 0
	 * and null.
	 */
	public CommentDialog(Context context, CommentListFrame.CommentBean beanitem, int owner,
			int class_id) {
		this(context, beanitem);
		this.owner = owner;
		// Owners see the middle button relabelled as delete and shown in pink.
		if (owner == 1) {
			reply.setText("删除");
			reply.setTextColor(Color.parseColor("#f28292"));
		}
		comment_id = cBeanitem.getId();
		reply_name = cBeanitem.getNickname();
		this.class_id = class_id;
	}

	public CommentDialog setPosition(int pos) {
		position = pos;
		// Returns this so the call can be chained after construction.
		return this;
	}

	@Override
	public void onClick(View v) {
		// These are separate ifs rather than else-ifs, but the view ids differ, so at most one
		// branch runs.
		if (v.getId() == R.id.cancel) {
			this.dismiss();
		}
		if (v.getId() == R.id.reply) {
			this.dismiss();
			if (owner == 0) {
				// Emoji text is loaded on a background thread without waiting, before the session
				// check, so it runs even when login is shown instead.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Activity activity = (Activity) context;
						EmojiConversionUtil.getInstace().getFileText(
								activity.getApplication());

					}
				}).start();
				// Without a session, the user goes to login with request code 1 and the reply
				// screen is not opened.
				if (TextUtils.isEmpty(utils.getSession())) {
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					((Activity) context).startActivityForResult(intent, 1);
					return;
				}
				Intent intent = new Intent(context, PublishActivity.class);
				intent.putExtra("title",
						context.getString(R.string.reply_publish_title));
				intent.putExtra("id", class_id);
				intent.putExtra("reply_id", comment_id);
				intent.putExtra("reply_name", reply_name);
				// The reply screen gets the class, comment id and nickname; request code 7 lets
				// the activity tell this result apart.
				intent.putExtra("comment_type", 1);
				intent.putExtra("visit_type", 2);
				((Activity) context).startActivityForResult(intent, 7);
			}
			if (owner == 1) {
				delComment(comment_id);
			}

		}
		if (v.getId() == R.id.copy) {
			this.dismiss();
			// Appending "" turns null content into the text "null", so only empty content skips
			// the copy.
			String text = cBeanitem.getContent() + "";
			if (text.length() != 0) {
				ClipboardManager cmb = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("comment", text);
				cmb.setPrimaryClip(clip);
			}

		}
	}

	public void delComment(int id) {
		String session = utils.getSession();
		// Only a null session is refused; an empty one still sends the request.
		if (session == null) {
			Toast.makeText(context, "用户未登录", 500).show();
		} else {
			// 创建RequestParams参数
			RequestParams params = httpInteractive.getRequestParams();
			params.put("id", id);
			params.put("__session", utils.getSession());

			// 设置通信接口回调实例，解析数据并更新UI
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						try {
							JsonObject jsonObject = HttpJsonParser
									.getJsonObject(data);
							// Only code 0 counts as success; any other code, a parse exception or
							// null data falls through to the failure toast.
							int return_code = jsonObject.get("code").getAsInt();
							if (return_code == 0) {

								Toast.makeText(context, "删除成功", 500).show();
								if (resultlisten != null) {
									resultlisten.OnResult(position,
											HttpInteractive.SECCESS);
								}
								return;
							}
						} catch (Exception e) {

							CrashHandler.trackLog(e);
							e.printStackTrace();
						}
					}

					Toast.makeText(context, "删除失败", 500).show();
				}

				// Network errors, failures and code errors do nothing here, so no toast and no
				// listener call follow.
				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
				}

				@Override
				public void onFailure(int statusCode, int code) {

				}

				@Override
				public void onCodeError(int statusCode, int code) {

				}

			});

			// 发送删除请求
			httpInteractive.post("/v5/teacher/commentdel", params);
		}
	}

	static public interface OnDialogResultListen {
		public void OnResult(int position, int result);
	}
}
