/*
 * Shows the logged-in user's growth records as a pull-to-refresh timeline under a profile header,
 * and handles logout and avatar upload. onCreateView builds the views, then firstHttpVisit posts a
 * page request through the shared HttpInteractive instance. initListener parses the reply into
 * growthRecordList and passes it to RecordListAdapter. Pulling down restarts at page 1, while
 * pulling up requests page_num, which the listener advances after each successful reply. Each
 * record row hosts a GrowthGridAdapter whose cells open PersonShowImageActivity with all of that
 * record's images, and every request installs its own listener on the shared HttpInteractive just
 * before posting.
 */
package com.ixtenia.android.father;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.GrowthImageBean;
import com.ixtenia.android.beans.GrowthRecordBean;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.customview.GridViewInScroll;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.person.PersonRecordPhotoActivity;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 日志录
 */
public class FatherMineFragment extends Fragment implements View.OnClickListener {
	TextView exit;
	PullToRefreshListView record_list;

	TextView record_upload;
	RecordListAdapter adapter;
	RelativeLayout headlayout;
	TextView acount_name;
	CircleImageView father_icon;
	Gson gson;
	HttpInteractive httpInstance;
	UserInfoUtils userInfo;
	View show_image;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options, f_options;
	String uid;

	/**
	 * Records loaded so far across pages. Reload and pull-down replace it with a new object, and
	 * it is handed to the adapter by reference.
	 */
	List<GrowthRecordBean> growthRecordList;
	RequestParams initRequestParams;

	/**
	 * Next page to request. It starts at 1 and initListener advances it after a code-0 reply, so a
	 * pull-up fetches the page after the last one loaded.
	 */
	int page_num = 1;
	/**
	 * Expects a JSON object with an integer code and a list array, and only code 0 changes
	 * anything. Page 1 replaces growthRecordList and later pages append to it. Example: after a
	 * pull-down, page 1 loads and page_num becomes 2; a pull-up then posts page 2, appends it and
	 * moves to 3. page_num advances even for an empty page, while an empty page turns setSaveAble
	 * off. A JSONException leaves both the list and page_num unchanged.
	 */
	private OnHttpResultListener initListener = new OnHttpResultListener() {

		@Override
		public void onSuccess(int statusCode, int code, String data) {
			// The pull animation is ended first, so it stops whatever the parse outcome.
			record_list.onRefreshComplete();
			List<GrowthRecordBean> temmpllist;
			if (data != null) {
				JSONTokener token = new JSONTokener(data);
				JSONObject object;
				try {
					object = (JSONObject) token.nextValue();
					int resultCode = object.getInt("code");
					if (resultCode == 0) {
						temmpllist = gson.fromJson(object.getString("list"),
								new TypeToken<List<GrowthRecordBean>>() {
								}.getType());
						if (temmpllist != null && temmpllist.size() > 0) {
							httpInstance.setSaveAble(true);
							// 清空前一页数据
							if (page_num == 1)
								growthRecordList.clear();
							growthRecordList.addAll(temmpllist);
						} else {
							httpInstance.setSaveAble(false);

						}
						if (adapter != null) {
							adapter.setList(growthRecordList);
							adapter.notifyDataSetChanged();
							page_num++;
						}
					}
				} catch (JSONException e) {
				}
			}

		}

		@Override
		public void onCodeError(int statusCode, int code) {
			record_list.onRefreshComplete();
		}

		// Data can still arrive on this path. A code-0 list replaces the whole list and resets
		// page_num to 1 without advancing it, so the next pull-up asks for page 1 again and
		// replaces the list rather than appending.
		@Override
		public void onNetWorkError(int statusCode, int code, String data) {
			record_list.onRefreshComplete();
			int resultCode;
			List<GrowthRecordBean> temmpllist;
			if (data != null) {
				resultCode = HttpJsonParser.getJsonObject(data).get("code")
						.getAsInt();
				if (resultCode == 0) {
					temmpllist = gson.fromJson(HttpJsonParser.getJsonObject(
							data).getAsJsonArray("list"),
							new TypeToken<List<GrowthRecordBean>>() {
							}.getType());
					if (temmpllist != null && temmpllist.size() > 0) {
						page_num = 1;
						growthRecordList.clear();
						growthRecordList.addAll(temmpllist);

					}
					if (adapter != null) {
						adapter.setList(growthRecordList);
						adapter.notifyDataSetChanged();
					}
				}
			}

		}

		@Override
		public void onFailure(int statusCode, int code) {
			record_list.onRefreshComplete();

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Order matters: httpInstance and userInfo are read by initViews and firstHttpVisit,
		// record_list must be found before initViews wires it, and growthRecordList must exist
		// before the first reply reaches initListener.
		View rootView = inflater.inflate(R.layout.father_record_list, null);
		httpInstance = HttpInteractive.getInstance(getActivity());
		userInfo = UserInfoUtils.get(getActivity());
		record_list = (PullToRefreshListView) rootView
				.findViewById(R.id.record_list);
		gson = new Gson();
		initViews(rootView);
		intiImageLoderOptions();
		initRequestParams = httpInstance.getRequestParams();
		page_num = 1;
		growthRecordList = new ArrayList<GrowthRecordBean>();
		firstHttpVisit(page_num);
		return rootView;
	}

	/**
	 * Restarts from page 1 with a fresh list object. The adapter keeps showing the old list until
	 * initListener calls setList with the new one.
	 */
	public void reload() {
		page_num = 1;
		currentYear = 0;
		growthRecordList = new ArrayList<GrowthRecordBean>();
		firstHttpVisit(page_num);
	}

	/**
	 * Posts the session to the logout endpoint. Only a code-0 reply clears the stored user data,
	 * brings MainContentActivity forward and finishes the host activity; the error callbacks do
	 * nothing, so the user stays here.
	 */
	public void logoutRequest() {
		httpInstance = HttpInteractive.getInstance(getActivity());
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					int returncode = HttpJsonParser.getJsonObject(data)
							.get("code").getAsInt();
					if (returncode == 0) {
						UserInfoUtils.get(getActivity()).clearAll(getActivity());
						// 告诉其他界面用户没登陆
						Intent intent = new Intent(getActivity(),
								MainContentActivity.class);
						// REORDER_TO_FRONT brings an existing MainContentActivity in the task to
						// the front instead of stacking a new one.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						getActivity().finish();

					}
				}

			}

			@Override
			public void onCodeError(int statusCode, int code) {
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
			}

			@Override
			public void onFailure(int statusCode, int code) {
			}
		});
		httpInstance.post("/user/logout", params);
	}

	/**
	 * Requests one page of records for the user's F_id and does nothing when userInfo is null.
	 * initRequestParams is reused across calls, so uid, page and session are put again each time
	 * to carry current values. The uid is also kept for the upload screen.
	 */
	private void firstHttpVisit(int page) {
		if (userInfo != null) {
			uid = userInfo.getF_id();

			initRequestParams.put("uid", uid);
			initRequestParams.put("page", page);
			initRequestParams.put("__session",
					UserInfoUtils.get(getActivity()).getSession());
			httpInstance.setOnHttpResultListener(initListener);
			httpInstance.post("/record/getmemberrecord", initRequestParams);
		}
	}

	/**
	 * Builds the header with the logout, upload, avatar and name views, then attaches it above the
	 * records and wires the two-way refresh.
	 */
	private void initViews(View view) {
		adapter = new RecordListAdapter();
		headlayout = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.father_record_list_head, null);
		record_upload = (TextView) headlayout.findViewById(R.id.record_upload);
		exit = (TextView) headlayout.findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logoutRequest();
			}
		});
		show_image = headlayout.findViewById(R.id.show_image);

		acount_name = (TextView) headlayout.findViewById(R.id.acount_name);
		father_icon = (CircleImageView) headlayout
				.findViewById(R.id.father_icon);

		if (userInfo != null) {
			String nameString = userInfo.getNickname();
			acount_name.setText(nameString + "");

			String urlString = userInfo.getAvatar();
			// The father placeholder drawable shows when the avatar URL is empty or fails to load.
			f_options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.peron_default_father)
					.showImageOnFail(R.drawable.peron_default_father)
					.cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(urlString, father_icon,
					f_options);
		}
		show_image.setOnClickListener(this);
		record_upload.setOnClickListener(this);
		father_icon.setOnClickListener(this);

		ListView acturelsitListView = record_list.getRefreshableView();
		// Inverts whatever scrolling-while-refreshing setting the view starts with.
		record_list
				.setScrollingWhileRefreshingEnabled(!record_list
						.isScrollingWhileRefreshingEnabled());
		// BOTH enables pull-down and pull-up, and the listener below tells them apart by which
		// loading view is shown.
		record_list.setMode(PullToRefreshBase.Mode.BOTH);
		acturelsitListView.setAdapter(adapter);
		acturelsitListView.addHeaderView(headlayout);
		record_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over at page 1 with a new list, while pull-up keeps
						// page_num, the page after the last successful load.
						if (refreshView.isHeaderShown()) {
							page_num = 1;
							currentYear = 0;
							growthRecordList = new ArrayList<GrowthRecordBean>();
							firstHttpVisit(page_num);
						} else if (refreshView.isFooterShown()) {
							currentYear = 0;
							firstHttpVisit(page_num);
						}
					}
				});
	}

	/**
	 * Builds the options for grid thumbnails in GrowthGridAdapter. onCreateView calls this before
	 * the first request, so the options exist before any row renders.
	 */
	private void intiImageLoderOptions() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_text_icon)
				.showImageOnFail(R.drawable.default_text_icon).cacheOnDisk(true)
				.build();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.father_icon:
				intent = new Intent(getActivity(), ChangeHomeBgActivity.class);
				startActivityForResult(intent, 1);
				break;
			case R.id.record_upload:
				intent = new Intent(getActivity(), PersonRecordPhotoActivity.class);
				intent.putExtra("UID", uid);
				startActivityForResult(intent, 200);
				break;
			default:
				break;
		}
	}

	File head_image;

	/**
	 * Uploads the file at pathString as a JPEG avatar. On a code-0 reply it stores the returned
	 * URL in the user data and shows it, and a null path does nothing.
	 */
	public void uploadImage(String pathString) {
		if (pathString != null) {
			// The avatar is disabled while the upload runs to block repeat taps, and each of the
			// four callbacks enables it again.
			father_icon.setEnabled(false);
			RequestParams params = httpInstance.getRequestParams();
			head_image = new File(pathString);
			if (head_image != null || head_image.exists()) {
				try {
					params.put("upfile1", head_image, "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.put("__session",
						UserInfoUtils.get(getActivity()).getSession());
				httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						String urlString;
						if (data != null) {
							int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
							if (returncode == 0) {
								urlString = HttpJsonParser.getJsonObject(data).get(
										"url").getAsString();
								// commit persists the new avatar URL so that later reads of the
								// user data see it.
								UserInfoUtils u = UserInfoUtils.get(getActivity()); u.setAvatar(urlString); u.commit();
								ImageLoader.getInstance().displayImage(
										urlString, father_icon,
										f_options);
							}
						}
						father_icon.setEnabled(true);
					}

					@Override
					public void onCodeError(int statusCode, int code) {
						father_icon.setEnabled(true);
					}

					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
						father_icon.setEnabled(true);
					}

					@Override
					public void onFailure(int statusCode, int code) {
						father_icon.setEnabled(true);
					}
				});
				httpInstance.post("/user/avatar", params);
			}

		}
	}

	/**
	 * Binds records to timeline rows, drawing a year marker on the first record of each year and a
	 * month marker on every other row.
	 */
	public class RecordListAdapter extends BaseAdapter {
		List<GrowthRecordBean> data;
		Holder holder;
		/**
		 * Indexes of rows that start a new year, rebuilt from the current list on every getCount.
		 */
		ArrayList<Integer> showYearPositions = new ArrayList<Integer>();

		@Override
		public int getCount() {
			int size = 0;
			if (data != null) {
				size = data.size();
				getYearIconPosition();
			}
			return size;
		}

		public void setList(List<GrowthRecordBean> data) {
			this.data = data;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Walks the records in list order and keeps each index whose year differs from the
		 * previous record's. Dates are seconds, scaled to milliseconds. baseYear starts at 0,
		 * which no calendar year equals, so index 0 is always a marker. Example: years A, A, B, B
		 * give positions 0 and 2; unsorted years A, B, A give 0, 1 and 2.
		 */
		private void getYearIconPosition() {
			showYearPositions.clear();
			int baseYear = 0;
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < data.size(); i++) {
				long dateLong = data.get(i).getDate();
				Date date = new Date(dateLong * 1000L);
				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);
				if (baseYear != year) {
					baseYear = year;
					showYearPositions.add(i);
				}
			}

		}

		class Holder {
			// 分享时间
			TextView share_time;
			TextView del_record_btn;
			TextView time_line_icon;
			// 分享内容
			TextView share_content;
			// 分享图片
			GridViewInScroll growth_photo_grid;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.father_growth_record_item, null);

				holder.share_content = (TextView) convertView
						.findViewById(R.id.share_content);
				holder.share_time = (TextView) convertView
						.findViewById(R.id.share_time);
				holder.share_content = (TextView) convertView
						.findViewById(R.id.share_content);
				holder.time_line_icon = (TextView) convertView
						.findViewById(R.id.time_line_icon);
				holder.growth_photo_grid = (GridViewInScroll) convertView
						.findViewById(R.id.growth_photo_grid);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			BitmapFactory.Options yearIconOption = new BitmapFactory.Options();
			BitmapFactory.Options monthIconOption = new BitmapFactory.Options();
			yearIconOption.inJustDecodeBounds = true;
			monthIconOption.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_year, yearIconOption);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_month, monthIconOption);
			// Shows month, day and time only; the year appears as text only on marker rows.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			int year;
			Calendar calendar = Calendar.getInstance();
			GrowthRecordBean growthBean = data.get(position);
			if (growthBean != null) {
				long dateLong = growthBean.getDate();
				Date date = new Date(dateLong * 1000L);
				calendar.setTime(date);
				year = calendar.get(Calendar.YEAR);
				String datePrefix = dateFormat.format(date);
				String dateString = datePrefix
						+ getString(R.string.share_time_suffix);

				int yearIconWidth = yearIconOption.outWidth;
				int yearIconHeight = yearIconOption.outHeight;
				int monthIconWidth = monthIconOption.outWidth;
				int monthIconHeight = monthIconOption.outHeight;

				holder.share_time.setText(dateString);
				if (showYearPositions.contains(position)) {
					holder.time_line_icon.setWidth(yearIconWidth);
					holder.time_line_icon.setHeight(yearIconHeight);
					holder.time_line_icon
							.setBackgroundResource(R.drawable.time_line_year);
					holder.time_line_icon.setText(year + "");
				} else {
					holder.time_line_icon.setWidth(monthIconWidth);
					holder.time_line_icon.setHeight(monthIconHeight);
					holder.time_line_icon
							.setBackgroundResource(R.drawable.time_line_month);
					// Clears the text because a recycled row may still show a year from an earlier
					// binding.
					holder.time_line_icon.setText("");
				}
				holder.share_content.setText(growthBean.getDescription());
				holder.growth_photo_grid
						.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// Each binding gets a new grid adapter, since a recycled row may now show a
				// different record's images.
				holder.growth_photo_grid.setAdapter(new GrowthGridAdapter(
						getActivity(), growthBean.getImage(), growthBean
								.getUid(), growthBean.getNickname(), datePrefix));
			}
			return convertView;
		}
	}

	/**
	 * Shows one record's images as thumbnails with praise counts. Tapping a cell opens the image
	 * viewer over all of that record's images.
	 */
	class GrowthGridAdapter extends BaseAdapter {
		List<GrowthImageBean> data;
		Context context;
		int uid, allImageId[], allPraiseNum[];
		String nickName, dateStr, allImageUrl[];

		/**
		 * Copies image ids, full-size paths and praise counts into parallel arrays in list order,
		 * so index i in each array refers to the same image. data must be non-null because its
		 * size is read here.
		 */
		public GrowthGridAdapter(Context context, List<GrowthImageBean> data,
				int uid, String nickname, String dateStr) {
			this.data = data;
			this.context = context;
			this.uid = uid;
			this.nickName = nickname;
			this.dateStr = dateStr;
			int countData = this.data.size();
			allImageId = new int[countData];
			allImageUrl = new String[countData];
			allPraiseNum = new int[countData];
			for (int i = 0; i < countData; i++) {
				allImageId[i] = this.data.get(i).getImg_id();
				allImageUrl[i] = this.data.get(i).getImg_path();
				allPraiseNum[i] = this.data.get(i).getPraise_num();
			}
		}

		@Override
		public int getCount() {
			return data != null && data.size() > 0 ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null because nothing shown reads grid items.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			final GrowthImageBean imageBean = data.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.growth_photo_item, null);
				holder.growth_photo = (ImageView) convertView
						.findViewById(R.id.growth_photo);
				holder.praise_text = (TextView) convertView
						.findViewById(R.id.praise_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.displayImage(imageBean.getThumb_path(),
					holder.growth_photo, options);
			holder.praise_text.setText(imageBean.getPraise_num() + "");

			// The whole arrays go to the viewer together with the tapped index, so it opens at
			// that image and can move to the others.
			final int currPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonShowImageActivity.class);
					intent.putExtra("uid", uid);
					intent.putExtra("img_path", imageBean.getImg_path());
					intent.putExtra("nickname", nickName);
					intent.putExtra("img_id", allImageId);
					intent.putExtra("praise_num", allPraiseNum);
					intent.putExtra("date", dateStr);
					intent.putExtra("enterType", 1);
					intent.putExtra("ImageUrls", allImageUrl);
					intent.putExtra("currPosition", currPosition);
					context.startActivity(intent);
				}

			});
			return convertView;
		}
	}

	int currentYear = 0;

}
