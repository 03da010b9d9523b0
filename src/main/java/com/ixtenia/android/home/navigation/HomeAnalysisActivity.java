/*
 * Shows the results of a symptom analysis. The JSON array passed in the "info" extra is parsed
 * with Gson into AnalysisBean objects and handed to an AnalysisAdapter that backs a list, and the
 * back arrow closes the screen. onCreate runs the init steps in a fixed order: the adapter is
 * built before initView attaches it to the list, and the custom title is requested before
 * setContentView.
 */
package com.ixtenia.android.home.navigation;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.adapter.AnalysisAdapter;
import com.ixtenia.android.home.bean.AnalysisBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeAnalysisActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_desc;
	private ImageView title_back;
	private ListView analysis_listview;
	private Gson gson;
	private CustomeredProgressDialog pdialog;
	private String info;
	private AnalysisAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the window
		// rejects the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.home_analysis);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title_white);
		initVaribale();
		initView();
		initListener();
		initData();
	}

	private void initVaribale() {
		gson = new Gson();
		adapter = new AnalysisAdapter(getBaseContext());
		info = getIntent().getStringExtra("info");
	}

	private void initView() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_desc.setText(R.string.home_symptom_result);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.title_back_red);
		analysis_listview = (ListView) findViewById(R.id.analysis_listview);
		analysis_listview.setAdapter(adapter);
	}

	private void initListener() {
		title_back.setOnClickListener(this);
	}

	/**
	 * The TypeToken subclass keeps the generic element type so Gson builds AnalysisBean objects
	 * rather than maps. A missing or empty info string parses to null, and that null is passed to
	 * the adapter as it is.
	 */
	private void initData() {
		List<AnalysisBean> analysisBeans = gson.fromJson(info,
				new TypeToken<List<AnalysisBean>>() {
				}.getType());
		adapter.setData(analysisBeans);
		adapter.notifyDataSetChanged();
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

}
