/*
 * Lets the user pick symptoms and submit them for analysis. On start it posts either the session
 * or, when there is none, the mother status and a due date or baby birthday to /v4/record/self.
 * The returned "list" is parsed into SymptomBean groups and shown through a SymptomAdapter, and an
 * empty first result swaps in a no-content panel. Chosen ids gather in the static chooseData list;
 * the result button joins them with commas and posts them to /v4/record/analysis, and a code-0
 * reply opens HomeAnalysisActivity with its list. Both requests fall back to cached data on
 * network errors, and chooseData is cleared when the activity is destroyed.
 */
package com.ixtenia.android.home.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.adapter.SymptomAdapter;
import com.ixtenia.android.home.bean.SymptomBean;
import com.ixtenia.android.home.bean.SymptomContentBean;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class HomeAutognosisActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_desc, tv_show_result;
	private ImageView title_back;
	private Gson gson;
	private CustomeredProgressDialog pdialog;
	private ListView lv_show_content;
	private SymptomAdapter adapter;
	private HttpInteractive httpInstance;
	/**
	 * Display groups built by showData. It is only appended to, so each showData call adds its
	 * groups after the earlier ones.
	 */
	private List<SymptomBean> symptomContentBeans = new ArrayList<SymptomBean>();
	/**
	 * Static, so every instance shares it and it lasts until onDestroy clears it; onClick reads it
	 * to build the tips_ids value.
	 */
	public static List<String> chooseData = new ArrayList<String>();
	private RelativeLayout rl_content, rl_no_content;
	/**
	 * Mother status from the user info: 1 picks the mother title, and any other value picks the
	 * baby title.
	 */
	private int type;
    UserInfoUtils uUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_autognosis);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_white);
        // uUtils must be set before initVaribale, which reads the mother status from it.
        uUtils = UserInfoUtils.get(this);
		initVaribale();
		initView();
		initListener();
		initData(true);
	}

	private void initVaribale() {
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		adapter = new SymptomAdapter(getBaseContext());
		type = uUtils.getMother_status();
	}

	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);

		if (type == 1) {
			title_desc.setText(R.string.home_symptom_auto_mother);
		} else {
			title_desc.setText(R.string.home_symptom_auto_baby);
		}
		lv_show_content = (ListView) findViewById(R.id.lv_show_content);
		lv_show_content.setAdapter(adapter);
		tv_show_result = (TextView) findViewById(R.id.tv_show_result);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		rl_no_content = (RelativeLayout) findViewById(R.id.rl_no_content);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
		tv_show_result.setOnClickListener(this);
	}

	/**
	 * 初始化症状标签
	 * 
	 * @param isFirst
	 *            是否首次加载
	 */
	private void initData(boolean isFirst) {
		// The dialog is created before the request and dismissed in each listener callback.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		// Without a session the server gets the profile fields directly. Status 1 sends the due
		// date and any other status sends the baby birthday, both divided by 1000; for example,
		// 1700000000000 is sent as 1700000000.
		if (uUtils.getSession() == null) {
			params.put("mother_status", uUtils.getMother_status());
			if (uUtils.getMother_status() == 1) {
				params.put("object_date", uUtils.getDue_date() / 1000);
			} else {
				params.put("object_date",
						uUtils.getBaby_Birthday() / 1000);
			}
		}
		// The listener is set on httpInstance just before post; analysisData sets its own listener
		// before its own request.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null)
					pdialog.dismiss();
				if (data != null) {
					// Saving is enabled for a non-null reply and disabled for a null one. Only
					// return code 0 is acted on; other codes are ignored, and JSON errors are
					// printed and logged through CrashHandler with nothing shown.
					httpInstance.setSaveAble(true);
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							showData(info, isFirst);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				} else {
					httpInstance.setSaveAble(false);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String cachedata) {
				if (pdialog != null)
					pdialog.dismiss();
				// On a network error the cached copy, if there is one, is parsed the same way as a
				// live reply.
				if (cachedata != null) {
					try {
						JSONTokener token = new JSONTokener(cachedata);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							showData(info, isFirst);
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				if (pdialog != null)
					pdialog.dismiss();
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null)
					pdialog.dismiss();
			}
		});
		httpInstance.post("/v4/record/self", params);
	}

	/**
	 * 显示症状选项标签
	 * 
	 * @param pData
	 *            症状列表数据
	 */
	private void showData(String pData, boolean isFirst) {
		List<SymptomBean> contentBeans = gson.fromJson(pData,
				new TypeToken<List<SymptomBean>>() {
				}.getType());
		SymptomContentBean object;
		List<SymptomContentBean> beans = new ArrayList<SymptomContentBean>();
		if (isFirst) {
			// Only the first load switches to the no-content panel when the list is null or empty;
			// later empty loads leave the current view as it is.
			if (contentBeans == null || contentBeans.size() < 1) {
				rl_content.setVisibility(View.GONE);
				rl_no_content.setVisibility(View.VISIBLE);
			}
		}
		if (contentBeans != null && contentBeans.size() > 0) {
			// 没有子项的症状合并为一组，放在最前面
			for (int i = 0; i < contentBeans.size(); i++) {
				SymptomBean bean = contentBeans.get(i);
				// getChild() must be non-null for every parsed symptom; its size decides whether
				// the symptom joins the merged group or stays a group of its own.
				if (bean.getChild().size() < 1) {
					object = new SymptomContentBean();
					object.setId(bean.getId());
					object.setName(bean.getName());
					beans.add(object);
				}
			}
			// The merged group has an empty name and is added even when no symptom lacks children,
			// in which case its child list is empty. For input A (no children), B (children), C
			// (no children), the adapter gets [group(A, C), B].
			SymptomBean noChildBean = new SymptomBean();
			noChildBean.setName("");
			noChildBean.setChild(beans);
			symptomContentBeans.add(noChildBean);
			for (int i = 0; i < contentBeans.size(); i++) {
				SymptomBean bean = contentBeans.get(i);
				if (bean.getChild().size() > 0) {
					symptomContentBeans.add(bean);
				}
			}
			adapter.setData(symptomContentBeans);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.tv_show_result:
			// Ids are joined with commas and no trailing comma, so [3, 7, 12] gives "3,7,12". With
			// nothing chosen, a toast asks for at least one choice.
			int count = chooseData.size();
			if (count > 0) {
				StringBuffer tips_ids = new StringBuffer();
				for (int i = 0; i < chooseData.size(); i++) {
					if (i == chooseData.size() - 1) {
						tips_ids.append(chooseData.get(i));
					} else {
						tips_ids.append(chooseData.get(i) + ",");
					}

				}
				analysisData(tips_ids);
			} else {
				Toast.makeText(this, "至少选择一项！", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 提交所选症状进行分析
	 * 
	 * @param pData
	 *            以逗号分隔的症状id
	 */
	private void analysisData(StringBuffer pData) {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("tips_ids", pData);
		// Uses the same fallback profile fields as initData when there is no session.
		if (uUtils.getSession() == null) {
			params.put("mother_status", uUtils.getMother_status());
			if (uUtils.getMother_status() == 1) {
				params.put("object_date", uUtils.getDue_date() / 1000);
			} else {
				params.put("object_date",
						uUtils.getBaby_Birthday() / 1000);
			}
		}
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// Unlike initData, no dialog is shown for this request, and the failure and
				// code-error callbacks do nothing.
				if (data != null) {
					httpInstance.setSaveAble(true);
					analysisDone(data);
				} else {
					httpInstance.setSaveAble(false);
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String cachedata) {
				if (cachedata != null) {
					analysisDone(cachedata);
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {

			}

			@Override
			public void onCodeError(int statusCode, int code) {

			}
		});
		httpInstance.post("/v4/record/analysis", params);
	}

	/**
	 * On code 0 the raw "list" JSON string is passed unparsed as the "info" extra, which
	 * HomeAnalysisActivity turns into AnalysisBean objects. Other codes are ignored, and JSON
	 * errors are only logged.
	 */
	private void analysisDone(String pData) {
		try {
			JSONTokener token = new JSONTokener(pData);
			JSONObject object = (JSONObject) token.nextValue();
			int returnCode = object.getInt("code");
			switch (returnCode) {
			case 0:
				String info = object.getString("list");
				Intent intent = new Intent(this, HomeAnalysisActivity.class);
				intent.putExtra("info", info);
				startActivity(intent);
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			CrashHandler.trackLog(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static selection keeps chosen ids from carrying over into the next time
		// this screen opens.
		chooseData.clear();
	}
}
