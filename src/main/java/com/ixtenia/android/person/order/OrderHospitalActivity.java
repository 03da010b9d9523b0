/*
 * Lets the user pick an examination hospital for one order and returns the chosen name to the
 * caller. onCreate loads the grouped hospital list from the server into OrderHospitalAdapter;
 * tapping a hospital row records its position in the adapter, and the title button saves that
 * choice to the server. Both requests go through the shared httpInteractive with a Result
 * subclass, which passes only replies whose code is 0 to onResult; on a successful save the
 * activity sets RESULT_OK with the name and finishes.
 */
package com.ixtenia.android.person.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.adapter.OrderHospitalAdapter;
import com.ixtenia.android.person.bean.HospitalBean;
import com.ixtenia.android.person.bean.OrderHospitalBean;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 选择到检查的医院，返回医院名称 orderHospital
 */
public class OrderHospitalActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv_order_hospital;
	private OrderHospitalAdapter adapter;
	/**
	 * Read from the "orderId" extra and sent as id in both requests; a missing extra sends null.
	 */
	private String mOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_hospital);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		// Must be read before getHospitals runs at the end of onCreate, which sends it.
		mOrderId = getIntent().getStringExtra("orderId");
		ImageView backView = (ImageView) findViewById(R.id.title_back);
		backView.setImageResource(R.drawable.title_back_red);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_desc)).setText(R.string.order_hospital_title);
		TextView operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setText(R.string.order_hospital_ok);
		operaView.setVisibility(View.VISIBLE);
		operaView.setOnClickListener(this);
		adapter = new OrderHospitalAdapter(this);
		lv_order_hospital = (ListView) findViewById(R.id.lv_order_hospital);
		lv_order_hospital.setAdapter(adapter);
		// Only item clicks are handled here; the header rows' type check happens inside.
		lv_order_hospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 省份标题行不能选
				if (adapter.getItemViewType(position) == OrderHospitalAdapter.TYPE_HOPSITAL) {
					// The adapter keeps the chosen position and the refresh redraws rows to show
					// it; a new tap replaces the previous choice.
					adapter.setCurrPosition(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
		getHospitals();
	}

	/**
	 * Posts the session and order id, then fills the adapter with the provinces parsed from the
	 * reply's "list" field.
	 */
	private void getHospitals() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", getSession());
		params.put("id", mOrderId);
		// The listener is set on httpInteractive before each post, so this reply goes to this
		// handler.
		httpInteractive.setOnHttpResultListener(new Result() {
			@Override
			void onResult(JSONObject object) throws Exception {
				// Gson needs a TypeToken to build a generic List of OrderHospitalBean; a missing
				// or malformed "list" throws, and Result then shows the failure toast.
				List<OrderHospitalBean> datas = new Gson().fromJson(object.getString("list"),
						new TypeToken<List<OrderHospitalBean>>() {}.getType());
				adapter.setData(datas);
				adapter.notifyDataSetChanged();
			}
		});
		// The response arrives later, so the list stays empty until then.
		httpInteractive.post("/v3/order/gethospital", params);
	}

	/**
	 * Sends the chosen hospital for this order and returns its name only after the server
	 * confirms.
	 */
	private void saveHospital() {
		// -1 means no hospital row was tapped yet, so nothing is sent.
		if (adapter.getCurrPosition() == -1) {
			Toast.makeText(this, R.string.order_hospital_choose, Toast.LENGTH_SHORT).show();
			return;
		}
		// Final so the anonymous result handler can read the hospital's name when the reply
		// arrives.
		final HospitalBean hospital = (HospitalBean) adapter.getItem(adapter.getCurrPosition());
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", getSession());
		params.put("id", mOrderId);
		// Sends the hospital's own id, not its list position.
		params.put("h_id", hospital.getId());
		httpInteractive.setOnHttpResultListener(new Result() {
			@Override
			void onResult(JSONObject object) {
				// The reply body is not read; reaching here with code 0 is enough to return the
				// name under "orderHospital".
				Intent intent = new Intent();
				intent.putExtra("orderHospital", hospital.getHospital_name());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		httpInteractive.post("/v3/order/savehospital", params);
	}

	/** 只处理 code 为 0 的应答，其他提示失败 */
	abstract class Result implements OnHttpResultListener {
		/**
		 * May throw; Result catches the exception and treats it as a failed reply.
		 */
		abstract void onResult(JSONObject object) throws Exception;

		@Override
		public void onSuccess(int statusCode, int code, String data) {
			// Non-JSON data, a missing "code", a non-zero code or an exception in onResult all
			// fall through to the same failure toast.
			try {
				JSONObject object = new JSONObject(data);
				// The early return keeps a successful reply from also showing the failure toast.
				if (object.getInt("code") == 0) {
					onResult(object);
					return;
				}
			} catch (Exception e) {
				// Exceptions are only logged; the toast below still runs.
				CrashHandler.trackLog(e);
			}
			Toast.makeText(OrderHospitalActivity.this, R.string.opreation_fail, Toast.LENGTH_SHORT).show();
		}

		/**
		 * Code, network and general failures do nothing here, so the user sees no message for
		 * them.
		 */
		@Override
		public void onCodeError(int statusCode, int code) {
		}

		@Override
		public void onNetWorkError(int statusCode, int code, String data) {
		}

		@Override
		public void onFailure(int statusCode, int code) {
		}
	}

	@Override
	public void onClick(View v) {
		// Back closes without a result; the title button saves the choice.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_opera:
			saveHospital();
			break;
		default:
			break;
		}
	}
}
