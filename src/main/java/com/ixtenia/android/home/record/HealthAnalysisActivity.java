/*
 * Shows a health analysis screen for one kind of record, chosen by the RECORD_TYPE intent extra.
 * onCreate reads the extra and calls initView, which binds the title and list views and then calls
 * setContent. setContent turns the record type into the server's type code, a unit, a label prefix
 * and a title, then calls getHealthAnalysisData. That method posts the session and type code and,
 * on a reply with code 0, fills the current-value line, the total-increase line and the list
 * adapter. unit and des are set in setContent before the request, and the success callback reads
 * them.
 */
package com.ixtenia.android.home.record;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.home.bean.HealthAnalysis;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HealthAnalysisActivity extends BaseActivity implements
		OnClickListener {
	private ImageView title_back;
	private TextView title_desc, title_opera, tv_curValue, tv_curAdd;
	private ListView lv;
	private Gson gson;
	private HttpInteractive httpInteractive;
	private int recordType;
	private String unit;
	private String des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.record_health_analysis);
		httpInteractive = HttpInteractive.getInstance(this);
		gson = new Gson();
		// A missing extra gives 0, which hits the default branch: the server type stays 1, no
		// title is set, and unit and des stay null.
		recordType = this.getIntent().getIntExtra("RECORD_TYPE", 0);
		initView();
	}

	void initView() {
		// 标题
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_opera = (TextView) findViewById(R.id.title_opera);
		title_opera.setVisibility(View.GONE);

		tv_curValue = (TextView) findViewById(R.id.tv_curValue);
		tv_curAdd = (TextView) findViewById(R.id.tv_curAdd);

		lv = (ListView) findViewById(R.id.lv);
		lv.setDividerHeight(0);
		setContent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void setContent() {
		// Record type maps to server type as 1→1, 2 and 3→2, 4→5, 5→4, 6→3; this is the value sent
		// in the "type" parameter.
		int type = 1;
		switch (recordType) {
		case 1:// 体重
			type = 1;
			unit = getString(R.string.kg);
			des = getString(R.string.curWeight);
			title_desc.setText(getString(R.string.mother_weight_analysis));
			break;
		case 2:// 收缩压
		case 3:// 舒张压
			type = 2;
			unit = getString(R.string.mmhg);
			des = getString(R.string.curBloodPressure);
			title_desc.setText(getString(R.string.mother_bp_analysis));
			break;
		case 4:// 体重
			type = 5;
			unit = getString(R.string.kg);
			des = getString(R.string.curWeight);
			title_desc.setText(getString(R.string.baby_weight_analysis));
			break;
		case 5:// 身高
			type = 4;
			unit = getString(R.string.cm);
			des = getString(R.string.curHeight);
			title_desc.setText(getString(R.string.baby_height_analysis));
			break;
		case 6:// 头围
			type = 3;
			unit = getString(R.string.cm);
			des = getString(R.string.curHead);
			title_desc.setText(getString(R.string.baby_head_analysis));
			break;
		default:
			break;
		}
		getHealthAnalysisData(type);
	}

	// 获取健康分析列表
	private void getHealthAnalysisData(int type) {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("type", type);
		// The listener is placed on the shared HttpInteractive instance before post is called. The
		// failure, code-error and network-error callbacks are empty, so on those outcomes the
		// views keep their layout defaults.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int requestCode, int resultCode, String data) {
				Log.v("devtag", "健康分析列表:" + data);
				try {
					if (data != null) {
						JSONTokener token = new JSONTokener(data);
						// The reply must be a top-level JSON object; anything else throws a
						// ClassCastException that the catch below handles.
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							// The "data" value is parsed as an object holding the "list" array,
							// which Gson turns into HealthAnalysis beans, plus the
							// "curDescription" and "curAdd" strings.
							String info = object.getString("data");
							JSONObject jsonObject = new JSONObject(info);
							JSONArray jsonArray = new JSONArray(
									jsonObject.getString("list"));
							Type t = new TypeToken<List<HealthAnalysis>>() {
							}.getType();
							List<HealthAnalysis> list = gson.fromJson(
									jsonArray.toString(), t);
							tv_curValue.setText(des
									+ jsonObject.getString("curDescription"));

							if (recordType == 2 || recordType == 3) {// 血压没有增长值
								tv_curAdd.setVisibility(View.GONE);
							} else {
								tv_curAdd
										.setText(getString(R.string.totalAdd)
												+ jsonObject.getString("curAdd")
												+ unit);
							}
							// The adapter gets recordType, not the server type code, and picks its
							// row label from it.
							lv.setAdapter(new HealthAnalysisAdapter(
									HealthAnalysisActivity.this, list,
									recordType, unit));
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// A missing key or bad JSON ends up here. Steps that already ran keep their
					// effect, so the current-value line may be set while the list stays empty.
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onFailure(int requestCode, int resultCode) {
			}

			@Override
			public void onCodeError(int requestCode, int resultCode) {
			}

			@Override
			public void onNetWorkError(int requestCode, int resultCode,
					String msg) {
			}
		});
		httpInteractive.post("/v4/health/healthAnalyze", params);
	}

}
