/*
 * Shows the signed-in member's growth records as a pull-to-refresh timeline, one page at a time,
 * and lets the user add a record, open a record's photos or delete a record. onCreate builds the
 * views and the shared HTTP instance; onResume, a pull-down and a successful delete all restart at
 * page 1 with a fresh list, while a pull-up asks for page_num. Every request goes through one
 * HttpInteractive, and each post replaces its result listener first, so responses go to whichever
 * listener was set last. The results are stored in growthRecordList and page_num, which
 * RecordListAdapter renders.
 */
package com.ixtenia.android.person;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.GrowthImageBean;
import com.ixtenia.android.beans.GrowthRecordBean;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.GridViewInScroll;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonRecordActivity extends BaseActivity implements
		OnClickListener {

	PullToRefreshListView record_list;
	ImageView backView;
	TextView descView, operaView;
	RecordListAdapter adapter;

	Gson gson;
	List<GrowthRecordBean> growthRecordList;
	/**
	 * Shared loader that GrowthGridAdapter uses to fill photo thumbnails with the options built in
	 * intiImageLoderOptions.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	RequestParams initRequestParams;
	HttpInteractive httpInstance;
	TextView record_upload;

	/**
	 * Next page to request; it is reset to 1 before every reload and raised by one after a
	 * successful list response reaches the adapter.
	 */
	int page_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts a custom title request before setContentView; the title layout can
		// be set only after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_record_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		gson = new Gson();
		record_list = (PullToRefreshListView) findViewById(R.id.record_list);
		initViews();
		intiImageLoderOptions();

		httpInstance = HttpInteractive.getInstance(this);
		// This params object is reused for every list request; the put calls in firstHttpVisit
		// overwrite uid, page and __session each time.
		initRequestParams = httpInstance.getRequestParams();
	}

	@Override
	protected void onResume() {
		// Returning from the upload screen also passes through here, so the timeline reloads from
		// page 1. The adapter keeps the old list until the response calls setList.
		page_num = 1;
		growthRecordList = new ArrayList<GrowthRecordBean>();
		firstHttpVisit(page_num);
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void firstHttpVisit(int page) {

		String uid = uUtils.getUid();
		// With no uid nothing is posted, so no callback runs onRefreshComplete and a started pull
		// gesture keeps showing its indicator.
		if (uid != null) {
			initRequestParams.put("uid", uid);
			initRequestParams.put("page", page);
			initRequestParams.put("__session", getSession());
			// deleteRecord installs its own listener on the same instance, so this one must be set
			// again before each list post.
			httpInstance.setOnHttpResultListener(initListener);
			httpInstance.post("/record/getmemberrecord", initRequestParams);
		}
	}

	private void initViews() {
		adapter = new RecordListAdapter();
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setVisibility(View.VISIBLE);
		operaView.setOnClickListener(this);

		operaView.setText(getString(R.string.person_record_upload));
		descView.setText(getResources().getString(R.string.person_record));
		backView.setOnClickListener(this);
		ListView acturelsitListView = record_list.getRefreshableView();

		// Inverts whatever the widget's current setting is rather than setting a fixed value.
		record_list.setScrollingWhileRefreshingEnabled(!record_list
				.isScrollingWhileRefreshingEnabled()); // 设置滑动刷新

		record_list.setMode(Mode.BOTH); // 设置上拉下拉都能刷新

		acturelsitListView.setAdapter(adapter);
		record_list
				.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull from the top starts again at page 1 with a new list. A pull from
						// the bottom sends the current page_num, which already points past the
						// last page received.
						if (refreshView.isHeaderShown()) {
							page_num = 1;

							growthRecordList = new ArrayList<GrowthRecordBean>();
							firstHttpVisit(page_num);

						} else if (refreshView.isFooterShown()) {
							firstHttpVisit(page_num);
						}

					}
				});

	}

	/**
	 * Records with no image URI or a failed load show the default icon; loaded images are cached
	 * on disk.
	 */
	private void intiImageLoderOptions() {
		// 图片加载配置
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_text_icon)
				.showImageOnFail(R.drawable.default_text_icon).cacheOnDisk(true)
				.build();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.title_opera:
			Intent uploadIntent = new Intent(PersonRecordActivity.this,
					PersonRecordPhotoActivity.class);
			uploadIntent.putExtra("req_type", 1);
			// Nothing here handles the result; the list is refreshed by onResume when this
			// activity comes back.
			startActivityForResult(uploadIntent, 200);
			break;

		default:
			break;
		}
	}

	/**
	 * Handles list responses: it ends the refresh gesture, then parses the JSON "list" into beans,
	 * and any parse error is logged while the shown list stays as it was.
	 */
	private OnHttpResultListener initListener = new OnHttpResultListener() {

		@Override
		public void onSuccess(int stateCode, int code, String result) {
			record_list.onRefreshComplete();
			try {
				if (result != null) {
					JSONTokener token = new JSONTokener(result);
					JSONObject object = (JSONObject) token.nextValue();
					// The value is not kept, but getInt throws if "code" is absent or not numeric,
					// which skips the update through the catch.
					object.getInt("code");
					List<GrowthRecordBean> temmpllist = gson.fromJson(
							object.getString("list"),
							new TypeToken<List<GrowthRecordBean>>() {
							}.getType());
					// A non-empty page is appended, and page 1 first clears the list. An empty
					// page only calls setSaveAble(false). page_num still goes up in both cases:
					// page 1 with 10 records gives 10 rows and page_num 2, and an empty page 2
					// then moves page_num to 3.
					if (temmpllist != null && temmpllist.size() > 0) {
						if (page_num == 1) {
							growthRecordList.clear();
						}
						httpInstance.setSaveAble(true);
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
			} catch (Exception e) {
				e.printStackTrace();
				CrashHandler.trackLog(e);
			}

		}

		@Override
		public void onCodeError(int stateCode, int code) {
			record_list.onRefreshComplete();

		}

		@Override
		public void onNetWorkError(int stateCode, int code, String result) {
			record_list.onRefreshComplete();
			// When the error body still parses, its list replaces the whole timeline and page_num
			// becomes 1 without being raised, so the next pull-up asks for page 1 again.
			if (result != null) {
				try {
					JSONTokener token = new JSONTokener(result);
					JSONObject object = (JSONObject) token.nextValue();
					object.getInt("code");
					List<GrowthRecordBean> temmpllist = gson.fromJson(
							object.getString("list"),
							new TypeToken<List<GrowthRecordBean>>() {
							}.getType());
					if (temmpllist != null && temmpllist.size() >= 0) {

						page_num = 1;
						growthRecordList.clear();
						growthRecordList.addAll(temmpllist);
						if (adapter != null) {
							adapter.setList(growthRecordList);
							adapter.notifyDataSetChanged();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}

			}

		}

		@Override
		public void onFailure(int stateCode, int code) {
			record_list.onRefreshComplete();
		}
	};

	/**
	 * Renders growthRecordList; data is the same list object the activity fills, handed over
	 * through setList.
	 */
	public class RecordListAdapter extends BaseAdapter {

		List<GrowthRecordBean> data;
		Holder holder;

		// year图标数组，datalist第几个元素是否显示year图标
		// 如果集合中没有，显示month图标
		ArrayList<Integer> showYearPositions = new ArrayList<Integer>();

		@Override
		public int getCount() {
			if (data == null) {
				return 0;
			}
			// Year markers are recomputed on every count query, so they match the data before
			// getView reads them.
			getYearIconPosition();
			return data.size();
		}

		public void setList(List<GrowthRecordBean> data) {
			this.data = data;
		}

		@Override
		public Object getItem(int position) {
			if (data == null) {
				return null;
			}
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/* 根据data返回，哪些position需要显示year图标 */
		private void getYearIconPosition() {
			showYearPositions.clear();

			int baseYear = 0;
			Calendar calendar = Calendar.getInstance();
			for (int i = 0; i < data.size(); i++) {
				long dateLong = data.get(i).getDate();
				// getDate is in seconds, and Date takes milliseconds.
				Date date = new Date(dateLong * 1000);

				calendar.setTime(date);

				int year = calendar.get(Calendar.YEAR);
				if (baseYear != year) {
					baseYear = year;

					showYearPositions.add(i);
				}
			}

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// holder is a field, reassigned on each call to the holder of the row being bound.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(PersonRecordActivity.this)
						.inflate(R.layout.growth_record_item, null);
				holder.share_content = (TextView) convertView
						.findViewById(R.id.share_content);
				holder.share_time = (TextView) convertView
						.findViewById(R.id.share_time);
				holder.share_content = (TextView) convertView
						.findViewById(R.id.share_content);
				holder.time_line_icon = (TextView) convertView
						.findViewById(R.id.time_line_icon);
				holder.del_record_btn = (TextView) convertView
						.findViewById(R.id.del_record_btn);
				holder.growth_photo_grid = (GridViewInScroll) convertView
						.findViewById(R.id.growth_photo_grid);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the image bounds of both icons are read, and they are decoded again on every
			// bind so the icon TextView can be sized to match its background.
			BitmapFactory.Options yearIconOption = new Options();
			BitmapFactory.Options monthIconOption = new Options();

			// These options are only read for outWidth and outHeight below; only the bounds are
			// decoded into them.
			yearIconOption.inJustDecodeBounds = true;
			monthIconOption.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_year, yearIconOption);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.time_line_month, monthIconOption);

			// The row shows month-day hour:minute followed by the localized suffix; the same
			// prefix without the suffix is passed to the photo viewer.
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
			Calendar calendar = Calendar.getInstance();

			GrowthRecordBean growthBean = data.get(position);
			if (growthBean != null) {
				long date_long = growthBean.getDate();
				Date date = new Date(date_long * 1000);

				calendar.setTime(date);
				int year = calendar.get(Calendar.YEAR);

				String datePrefix = dateFormat.format(date);
				String dateString = datePrefix
						+ getString(R.string.share_time_suffix);

				int yearIconWidth = yearIconOption.outWidth;
				int yearIconHeight = yearIconOption.outHeight;

				int monthIconWidth = monthIconOption.outWidth;
				int monthIconHeight = monthIconOption.outHeight;

				holder.share_time.setText(dateString);
				// Recycled rows can hold a year label, so the month branch clears the text as well
				// as swapping the background and size.
				if (showYearPositions.contains(position)) {
					// 显示year图标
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
					holder.time_line_icon.setText("");
				}
				holder.share_content.setText(growthBean.getDescription());
				// A transparent selector removes the grid's press highlight.
				holder.growth_photo_grid.setSelector(new ColorDrawable(0));
				// Each bind builds a new grid adapter from this record's images, uid, nickname and
				// date.
				holder.growth_photo_grid
						.setAdapter(new GrowthGridAdapter(
								PersonRecordActivity.this, growthBean
										.getImage(), growthBean.getUid(),
								growthBean.getNickname(), datePrefix));

				holder.del_record_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						CustomDeleteDialog dialog = new CustomDeleteDialog(
								PersonRecordActivity.this);
						dialog.setTitleText("删除记录", "确定要删除该记录？");
						dialog.setButtonText("确定", "取消");
						dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int button, View view) {
								// Button 0 is the confirm choice; the record id captured at bind
								// time is sent for deletion.
								if (button == 0) {
									// 删除 记录
									int id = growthBean.getId();

									deleteRecord(id);
								}
							}
						});
						dialog.show();
					}
				});

			}

			return convertView;
		}

		class Holder {

			TextView share_content;
			TextView time_line_icon;
			TextView share_time;
			GridViewInScroll growth_photo_grid;
			TextView del_record_btn;
		}
	}

	/**
	 * Shows one record's photos in a grid. The constructor copies ids, full image paths and praise
	 * counts into parallel arrays for the viewer, so data must be non-null when it is built.
	 */
	class GrowthGridAdapter extends BaseAdapter {

		List<GrowthImageBean> data;
		Context context;
		int uid;
		String nickName;
		String dateStr;
		int[] allImageId;
		String[] allImageUrl;
		int[] allPraiseNum;

		public GrowthGridAdapter(Context context, List<GrowthImageBean> data,
				int uid, String nickName, String date) {
			this.data = data;
			this.context = context;
			this.uid = uid;
			this.nickName = nickName;
			this.dateStr = date;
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

			GrowthImageBean imageBean = data.get(position);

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

			// The grid shows the thumbnail path, while the viewer receives the full img_path
			// values.
			imageLoader.displayImage(imageBean.getThumb_path(),
					holder.growth_photo, options);

			holder.praise_text.setText(imageBean.getPraise_num() + "");

			final int currPosition = position;
			// A tap opens the viewer on all of this record's images, starting at the tapped one
			// through currPosition and with enterType 1.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonShowImageActivity.class);
					intent.putExtra("uid", uid);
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

		class ViewHolder {

			ImageView growth_photo;
			TextView praise_text;
		}

	}

	/**
	 * Posts a delete and replaces the shared listener. Only a response with code 0 reloads page 1,
	 * and that reload sets initListener again. Any other outcome leaves this listener in place
	 * until the next firstHttpVisit.
	 */
	public void deleteRecord(int recordid) {

		RequestParams params = httpInstance.getRequestParams();
		params.put("record_id", recordid);
		params.put("__session", getSession());

		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int stateCode, int code, String result) {
				if (result != null) {
					JsonObject recordObject = HttpJsonParser
							.getJsonObject(result);
					int returncode = recordObject.get("code").getAsInt();
					if (returncode == 0) {
						Toast.makeText(PersonRecordActivity.this, "删除成功", 500)
								.show();
						page_num = 1;

						growthRecordList = new ArrayList<GrowthRecordBean>();
						firstHttpVisit(page_num);

					} else {
						Toast.makeText(PersonRecordActivity.this, "删除失败", 500)
								.show();

					}

				}

			}

			@Override
			public void onFailure(int stateCode, int code) {

			}

			@Override
			public void onCodeError(int stateCode, int code) {

			}

			@Override
			public void onNetWorkError(int stateCode, int code, String result) {

			}
		});
		httpInstance.post("/record/recorddel", params);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void finish() {
		// The flag is set on every exit through finish, whether or not anything changed.
		PersonFragment.NEED_REFRESH = true;
		super.finish();
	}
}
