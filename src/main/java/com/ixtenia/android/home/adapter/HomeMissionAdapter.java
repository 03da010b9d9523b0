/*
 * Shows a list of tasks, each with a title and an icon for done or not done, and lets a tap on the
 * icon report the task to the server at /v4/article/taskfinish. The tap swaps the icon for a
 * spinning loading image and blocks further taps. The response callbacks stop the spin and then
 * either set the icon from the server's reply or put back its earlier image. The shared
 * HttpInteractive gets its result listener set before each post, so the listener must be set first
 * and the post made after it.
 */
package com.ixtenia.android.home.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.Task;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeMissionAdapter extends BaseAdapter {

	private Context context;
	private List<Task> list;
	private HttpInteractive httpInteractive;

	public HomeMissionAdapter(Context context, List<Task> list) {
		this.context = context;
		this.list = list;
		// The context must be an Activity, since it is cast to one here; any other context throws
		// ClassCastException.
		httpInteractive = HttpInteractive.getInstance((Activity) context);
	}

	public List<Task> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<Task> getData() {
		return list;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_mission_list_item, null);
			viewHolder.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			viewHolder.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_state);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(list.get(position).getTitle());

		// An is_finish of 0 shows the not-complete icon, and any other value shows the complete
		// icon.
		if (list.get(position).getIs_finish() == 0) {
			viewHolder.iv_state
					.setImageResource(R.drawable.homepage_mission_nocomplete);
		} else {
			viewHolder.iv_state
					.setImageResource(R.drawable.homepage_mission_complete);
		}

		// The icon view is held in a final for the listener. Position is read again at click time,
		// so the id comes from whatever the list holds at that index when the tap happens.
		final ImageView iv = viewHolder.iv_state;
		viewHolder.iv_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				submitMission(list.get(position).getId(), iv);
			}
		});

		return convertView;
	}

	class ViewHolder {
		TextView tv_title;
		ImageView iv_state;
	}

	private void submitMission(int id, final ImageView iv) {
		// Turns the icon a full 360 degrees about its own centre every 2000 ms, forever and at an
		// even speed, until a callback cancels it.
		final RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(2000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		iv.setAnimation(animation);
		// The drawable is kept before the loading image is set, so the error paths can put the
		// tapped icon back.
		final Drawable before = iv.getDrawable();

		// The spinner and the click lock start only when the session is not empty, but the request
		// is posted either way with whatever session value is stored.
		if (!TextUtils.isEmpty(UserInfoUtils.get(context).getSession())) {
			iv.setImageResource(R.drawable.homepage_mission_loading);
			iv.setClickable(false);
			animation.startNow();
		}

		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(context)
				.getSession());
		params.put("id", id);

		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.i("result", "task:" + data);
				if (animation != null) {
					animation.cancel();
				}

				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						// The reply is parsed as a JSON object with an int "code". A missing key
						// or a reply that is not an object throws, and the catch below restores
						// the icon.
						JSONObject object = (JSONObject) token.nextValue();

						int returnCode = object.getInt("code");

						// Code 0 makes the icon clickable again and sets its image from
						// "status". Other codes give the icon back its image from before the tap.
						switch (returnCode) {
						case 0:
							iv.setClickable(true);
							if (object.getInt("status") == 0) {
								iv.setImageResource(R.drawable.homepage_mission_nocomplete);
							} else {
								iv.setImageResource(R.drawable.homepage_mission_complete);
							}
							break;
						default:
							iv.setClickable(true);
							iv.setImageDrawable(before);
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
						iv.setClickable(true);
						iv.setImageDrawable(before);
					}
				}

			}

			@Override
			public void onCodeError(int statusCode, int code) {
				// The error callbacks stop the spinner and give the icon back its image from
				// before the tap, clickable again.
				if (animation != null) {
					animation.cancel();
				}
				iv.setClickable(true);
				iv.setImageDrawable(before);
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (animation != null) {
					animation.cancel();
				}
				iv.setClickable(true);
				iv.setImageDrawable(before);
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (animation != null) {
					animation.cancel();
				}
				iv.setClickable(true);
				iv.setImageDrawable(before);
			}
		});

		httpInteractive.post("/v4/article/taskfinish", params);
	}
}
