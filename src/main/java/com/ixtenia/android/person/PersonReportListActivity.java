/*
 * Shows a pull-to-refresh list of report entries for the current session and opens a report screen
 * when one is tapped. onCreate sets up the custom title and the list, attaches the adapter, then
 * fires the first request; each pull from the top calls startRequest again. startRequest registers
 * its callbacks on the shared HttpInteractive instance, then posts the session to the report
 * endpoint. A response is parsed with Gson into ReportBeans, and its list is handed to the inner
 * adapter. Tapping a row starts ShowReportActivity with that row's order id.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ReportBeans;
import com.ixtenia.android.beans.ReportBeans.ReportInfo;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.web.ShowReportActivity;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 检验报告列表
 */
public class PersonReportListActivity extends BaseActivity implements OnClickListener {

	ImageView backView;
	TextView operaView, descView;
	PullToRefreshListView person_report_list;

	HttpInteractive httpInteractive;
	OrdertAdapter adapter;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; the custom title
		// layout can only be applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_report_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		httpInteractive = HttpInteractive.getInstance(this);
		gson = new Gson();
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.person_report_list));
		backView.setOnClickListener(this);
		person_report_list = (PullToRefreshListView) findViewById(R.id.person_report_list);
		// Inverts whatever the current setting is rather than setting a fixed value.
		person_report_list.setScrollingWhileRefreshingEnabled(!person_report_list.isScrollingWhileRefreshingEnabled());
		person_report_list.setMode(Mode.PULL_FROM_START);
		person_report_list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				startRequest();
			}
		});
		adapter = new OrdertAdapter();
		ListView order_listListView = person_report_list.getRefreshableView();
		order_listListView.setAdapter(adapter);
		startRequest();
	}

	public void startRequest() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", this.getSession());
		// The listener is set before post so the callbacks are in place when the response for this
		// request comes back.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Every callback ends the refresh so the pull header stops its indicator, whatever
				// the outcome.
				person_report_list.onRefreshComplete();
				if (data != null) {
					try {
						ReportBeans order = gson.fromJson(data, ReportBeans.class);
						if (order != null) {
							List<ReportInfo> tInfos = order.getList();
							// Only a non-null, non-empty list replaces the adapter's data; an
							// empty or missing list leaves the rows already shown untouched.
							if (tInfos != null && tInfos.size() >= 1) {
								httpInteractive.setSaveAble(true);
								if (adapter != null) {
									adapter.setList(tInfos);
									adapter.notifyDataSetChanged();
								}
							} else {
								// Cleared when the response holds no entries, and set to true
								// above when it holds at least one.
								httpInteractive.setSaveAble(false);
							}
						}
					} catch (Exception e) {
						// A parse failure is printed and tracked, and the list keeps its previous
						// contents.
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				person_report_list.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				person_report_list.onRefreshComplete();
				if (data != null) {
					// Parses the returned data the same way as onSuccess but leaves setSaveAble
					// unchanged, and has no try/catch around the parse.
					ReportBeans order = gson.fromJson(data, ReportBeans.class);
					if (order != null) {
						List<ReportInfo> tInfos = order.getList();
						if (tInfos != null && tInfos.size() >= 1) {
							if (adapter != null) {
								adapter.setList(tInfos);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				person_report_list.onRefreshComplete();
			}
		});
		httpInteractive.post("/v1/order/report", params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	class OrdertAdapter extends BaseAdapter {

		/**
		 * One holder field serves every row: each getView call reassigns it to the holder of the
		 * view being bound.
		 */
		Holder holder;
		List<ReportInfo> data;

		@Override
		public int getCount() {
			// Before the first successful response data is null, so the list shows zero rows.
			return data == null ? 0 : data.size();
		}

		void setList(List<ReportInfo> orderInfos) {
			// Stores the given list itself; the caller must call notifyDataSetChanged for the rows
			// to redraw.
			this.data = orderInfos;
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views keep their Holder in the view tag, so findViewById runs only when
			// a row view is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(PersonReportListActivity.this.getBaseContext()).inflate(R.layout.person_report_item, null);
				holder.hospital_name = (TextView) convertView.findViewById(R.id.report_name);
				holder.report_layout = (RelativeLayout) convertView.findViewById(R.id.report_layout);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			ReportInfo info = data.get(position);
			if (info != null) {
				final String name = info.getOrder_name();
				holder.hospital_name.setText(name);
				final String order_id = info.getOrder_id();
				// The click listener is set again on every bind, so a recycled row opens the
				// current position's order. For example, a view first bound at position 0 and
				// reused for position 5 then passes position 5's order id.
				holder.report_layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(PersonReportListActivity.this, ShowReportActivity.class);
						intent.putExtra("ORDER_ID", order_id);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class Holder {
			TextView hospital_name;
			RelativeLayout report_layout;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause so the analytics library sees this
		// screen's visible time.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
