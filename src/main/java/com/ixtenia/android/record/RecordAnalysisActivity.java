/*
 * Shows an analysis menu under a custom title bar. The body entry opens RecordBodySymptomActivity
 * with the date passed in, and the weight entry opens RecordLineChartActivity with the passed url,
 * or shows a toast when no url was given.
 */
package com.ixtenia.android.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;

/**
 * 档案分析页面
 *
 */
public class RecordAnalysisActivity extends Activity implements View.OnClickListener {
	private ImageView backView;
	private TextView descView;
	private RelativeLayout rl_body_analysis, rl_weight_analysis;
	private String url = "";
	private String date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_record_analysis);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		// Either extra may be null; a null or empty url is what turns the weight entry into a
		// toast.
		url = getIntent().getStringExtra("url");
		date = getIntent().getStringExtra("date");
		initViews();
	}

	private void initViews() {
		descView = (TextView) findViewById(R.id.title_desc);
		backView = (ImageView) findViewById(R.id.title_back);
		backView.setImageResource(R.drawable.left_return_btn);
		descView.setText(getString(R.string.child_analysis));
		backView.setOnClickListener(this);

		rl_body_analysis = (RelativeLayout) findViewById(R.id.rl_body_analysis);
		rl_body_analysis.setOnClickListener(this);

		rl_weight_analysis = (RelativeLayout) findViewById(R.id.rl_weight_analysis);
		rl_weight_analysis.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			this.finish();
			break;
		case R.id.rl_body_analysis:
			startActivity(new Intent(RecordAnalysisActivity.this,
					RecordBodySymptomActivity.class).putExtra("date", date));
			break;
		case R.id.rl_weight_analysis:
			if (!TextUtils.isEmpty(url)) {
				startActivity(new Intent(RecordAnalysisActivity.this,
						RecordLineChartActivity.class).putExtra("url", url));
			} else {
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(this, "暂无数据分析", 0).show();
			}
			break;
		default:
			break;
		}
	}
}
