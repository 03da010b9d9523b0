/*
 * Shows a paged, pull-to-refresh list of hospitals for the province, city and district ids passed
 * in the launching intent, and lets the user mark one and save it to the server. Row 0 of the
 * shared list is a local placeholder meaning "my prenatal (& delivery) hospital isn't listed".
 * Each page fetched is appended behind it. The title's confirm button posts the marked row. On a
 * success code it finishes with result code 20. All requests go through the single HttpInteractive
 * instance, so each call sets its result listener right before posting.
 */
package com.ixtenia.android.experts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.GetHospitalBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ExpertsChooseHospitalActivity extends BaseActivity implements View.OnClickListener {

	private ImageView title_back;
	private TextView title_desc;
	private TextView title_opera;

	private PullToRefreshListView lvHospital;
	private HospitalDataAdapter adapter;

	/**
	 * Next page number to request; starts at 1 and grows by one only after a page that returned at
	 * least one hospital.
	 */
	private int currPage;
	private String p_id, c_id, d_id;
	UserInfoUtils uUtils;
	private Gson gson;
	private HttpInteractive httpInstance;
	private CustomeredProgressDialog pdialog;
	/**
	 * Owned by the activity and handed by reference to the adapter in setData, so clearing or
	 * appending here changes what the list shows once notifyDataSetChanged runs.
	 */
	private List<GetHospitalBean> hospitalBeans = new ArrayList<GetHospitalBean>();
	private final int TOAST_TIME = Toast.LENGTH_LONG;
	/**
	 * Index into hospitalBeans of the marked row; -1 means nothing is marked, 0 means the
	 * placeholder row.
	 */
	private int choosePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expers_choose_hospital);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		uUtils = UserInfoUtils.get(this);
		initVariable();
		initView();
		initListener();
		// The placeholder must be added before any page arrives so that fetched hospitals start at
		// index 1.
		GetHospitalBean bean = new GetHospitalBean();
		bean.setHospital_name("没有我的孕检（&分娩）医院");
		hospitalBeans.add(bean);
		pdialog = CustomeredProgressDialog
				.createDialog(new Handler(), this, true);
		initData();
	}

	/**
	 * 成员变量初始化
	 */
	private void initVariable() {
		currPage = 1;
		adapter = new HospitalDataAdapter(this);
		Bundle bundle = getIntent().getExtras();
		// Assumes the intent carries extras; a missing bundle would throw here.
		p_id = bundle.getString("p_id");
		c_id = bundle.getString("c_id");
		d_id = bundle.getString("d_id");
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
	}

	private void initView() {
		lvHospital = (PullToRefreshListView) findViewById(R.id.lvHospital);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_desc.setText("选择医院");
		title_back.setImageResource(R.drawable.title_back_red);
		title_opera.setText("确定");
		title_opera.setVisibility(View.VISIBLE);
		lvHospital.setAdapter(adapter);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		title_opera.setOnClickListener(this);
		lvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				choosePosition = position - 1;
				adapter.setPositionChoose(choosePosition);
				adapter.notifyDataSetChanged();
			}
		});

		lvHospital.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
				// A pull from the top resets to page 1, rebuilds the list with only the
				// placeholder and clears the mark; a pull from the bottom just asks for the next
				// page.
				if (lvHospital.isHeaderShown()) {
					currPage = 1;
					hospitalBeans.clear();
					GetHospitalBean bean = new GetHospitalBean();
					bean.setHospital_name("没有我的孕检（&分娩）医院");
					hospitalBeans.add(bean);
					choosePosition = -1;
					adapter.setPositionChoose(choosePosition);
					adapter.notifyDataSetChanged();
					initData();
				} else {
					initData();
				}
			}
		});
	}

	private void initData() {
		getHosptialData();
	}
	
	/**
	 * Builds the page request from the session, the three area ids and currPage. The tag is their
	 * string concatenation, e.g. ids "1", "2", "3" on page 1 give "1231". Every outcome dismisses
	 * the dialog and ends the refresh animation so the list never stays stuck in the refreshing
	 * state.
	 */
	private void getHosptialData(){
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("p_id", p_id);
		params.put("c_id", c_id);
		params.put("d_id", d_id);
		params.put("page", currPage);
		httpInstance.setTag(p_id+c_id+d_id+currPage);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvHospital.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int retCode = object.getInt("code");
						// Only code 0 is handled; any other code leaves the list and page number
						// unchanged without telling the user.
						switch (retCode) {
						case 0:
							String info = object.getString("list");
							List<GetHospitalBean> datas = gson.fromJson(info,
									new TypeToken<List<GetHospitalBean>>() {
									}.getType());
							// An empty or missing page keeps currPage as it is, so the next bottom
							// pull asks for the same page again.
							if (datas != null && datas.size() > 0) {
								httpInstance.setSaveAble(true);
								hospitalBeans.addAll(datas);
								adapter.setData(hospitalBeans);
								adapter.notifyDataSetChanged();
								currPage++;
							} else {
								httpInstance.setSaveAble(false);
								Toast.makeText(ExpertsChooseHospitalActivity.this,
										"没有更多数据", TOAST_TIME).show();
							}
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvHospital.onRefreshComplete();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvHospital.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				lvHospital.onRefreshComplete();
			}
		});
		httpInstance.post("/v1/angelexperts/gethospital", params);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			chooseHospistal();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always finishes; every other key returns false without reaching the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 选择医院并提交数据
	 */
	private void chooseHospistal() {
		// With no mark the user is only prompted and nothing is sent.
		if (choosePosition==-1) {
			Toast.makeText(this, "请选择一家医院", TOAST_TIME).show();
			return;
		}
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		String h_id = "";
		// Index 0 is the placeholder, so no h_id is sent and an empty hospital name is stored; any
		// other index takes the id and name from that row.
		if (choosePosition != 0) {
			h_id = ((GetHospitalBean)adapter.getItem(choosePosition)).getId();
			String hospitalName =((GetHospitalBean)adapter.getItem(choosePosition)).getHospital_name();
			uUtils.storeHospitalName(hospitalName);
			params.put("h_id", h_id);
			// The flag and the stored name are set before the server answers, so they stay changed
			// even if the save later fails.
			ExpertsFragment.HOSPITAL_CHANGED = true;
		} else {
			String hospitalName = "";
			uUtils.storeHospitalName(hospitalName);
			ExpertsFragment.HOSPITAL_CHANGED = true;
		}
		
		params.put("p_id", p_id);
		params.put("c_id", c_id);
		params.put("d_id", d_id);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				lvHospital.onRefreshComplete();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int retCode = object.getInt("code");
						String msg = object.getString("msg");
						// Any non-empty server message is shown whatever the code, so error text
						// from the server still reaches the user.
						if (!TextUtils.isEmpty(msg)) {
							Toast.makeText(ExpertsChooseHospitalActivity.this, msg,
									TOAST_TIME).show();
						}
						switch (retCode) {
						case 0:
							//更新用户信息
							httpInstance.refreshUserInfo(ExpertsChooseHospitalActivity.this);
							Intent intent = new Intent();
				            setResult(20, intent);
				            finish();
							break;
						default:
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			// Code, network and transport failures are ignored here, leaving the screen open with
			// the mark kept.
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
		httpInstance.post("/v1/angelexperts/savehospital", params);
	}

	/**
	 * Binds each GetHospitalBean to a row and shows a check mark on the row whose index equals
	 * mPosition.
	 */
	public class HospitalDataAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<GetHospitalBean> mData = new ArrayList<GetHospitalBean>();
		private int mPosition = -1;

		public HospitalDataAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		/**
		 * Keeps the given list itself rather than a copy, so the caller's later changes are seen.
		 */
		public void setData(List<GetHospitalBean> infos) {
			this.mData = infos;
		}

		public void setPositionChoose(int index) {
			this.mPosition = index;
		}

		@Override
		public int getCount() {
			// Guards against a null list passed to setData; getItem and getView still assume a
			// non-null list.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Reuses a recycled row by reading its ViewHolder from the tag, avoiding repeated
			// findViewById calls.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.expers_hospital_item,
						null);
				viewHolder.ivHopsitalChoose = (ImageView) convertView
						.findViewById(R.id.ivHopsitalChoose);
				viewHolder.tvHopsitalName = (TextView) convertView
						.findViewById(R.id.tvHopsitalName);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The mark must be set on both branches, since a recycled row may still show the mark
			// from its previous position; INVISIBLE keeps the row width the same.
			if (position == mPosition) {
				viewHolder.ivHopsitalChoose.setVisibility(View.VISIBLE);
			} else {
				viewHolder.ivHopsitalChoose.setVisibility(View.INVISIBLE);
			}
			viewHolder.tvHopsitalName.setText(mData.get(position)
					.getHospital_name());
			return convertView;
		}

		public class ViewHolder {
			ImageView ivHopsitalChoose;
			TextView tvHopsitalName;
		}
	}

}
