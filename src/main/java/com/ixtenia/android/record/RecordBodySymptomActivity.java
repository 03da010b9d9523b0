/*
 * Shows a list of tips for one date. onCreate takes the date from the intent, and getSymptomInfo
 * posts it with the stored session to /v1/article/remind. It parses the list field of the JSON
 * reply into ArticleTipsList items and hands them to a new RecordSymptomAdapter on the ListView.
 * The error callbacks do nothing, so the list stays empty when the request fails.
 */
package com.ixtenia.android.record;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.home.bean.ArticleTipsList;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class RecordBodySymptomActivity extends Activity {

	private ImageView backView;
	private TextView descView;
	private ListView lv;
	private String date;
	private Context context;
	private HttpInteractive httpInstance;
	private Gson gson;
	RecordSymptomAdapter recordSymptomAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_record_body_symptom);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Kept so the anonymous HTTP callback can reach the activity, since this inside it refers
		// to the callback.
		this.context = this;
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		date = getIntent().getStringExtra("date");
		initViews();
	}

	private void initViews() {
		descView = (TextView) findViewById(R.id.title_desc);
		backView = (ImageView) findViewById(R.id.title_back);
		backView.setImageResource(R.drawable.left_return_btn);
		descView.setText(getString(R.string.body_analysis));
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv = (ListView) findViewById(R.id.lv);
		// The request starts as soon as the views are bound, with no cached data shown first.
		getSymptomInfo();
	}

	private void getSymptomInfo() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(context).getSession());
		params.put("date", date);
		Log.i("params", "date=" + date);
		// The listener is set before post so that this request's reply reaches this callback.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int status, int codeCode, String response) {
				Log.i("getIndexInfo", "getIndexInfo" + response);
				if (response != null) {
					JSONTokener jsonParser = new JSONTokener(response);
					try {
						// The reply has to be a JSON object whose list member holds the array as a
						// string; a missing list member throws JSONException, which is only
						// printed.
						JSONObject content = (JSONObject) jsonParser
								.nextValue();
						List<ArticleTipsList> listRecordSymptom = gson
								.fromJson(
										content.getString("list"),
										new TypeToken<List<ArticleTipsList>>() {
										}.getType());
						// A new adapter is built for each successful reply and attached to the
						// ListView before its data is set.
						recordSymptomAdapter = new RecordSymptomAdapter(context);
						lv.setAdapter(recordSymptomAdapter);
						recordSymptomAdapter
								.setRecordSymptom(listRecordSymptom);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetWorkError(int status, int codeCode, String response) {
			}

			@Override
			public void onCodeError(int status, int codeCode) {
			}

			@Override
			public void onFailure(int status, int codeCode) {
			}
		});
		httpInstance.post("/v1/article/remind", params);
	}
}
