/*
 * Shows the terms and privacy text from string resources under a custom title bar; the bar's back
 * arrow closes the screen.
 */
package com.ixtenia.android.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;

/**
 * 使用条款和隐私政策
 *
 */
public class ClauseAndPrivateActivity extends Activity implements OnClickListener{
	private ImageView backView;
	private TextView descView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView and the title layout
		// set after it, which is the order used here.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_clause);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		descView.setText(getString(R.string.clause_and_private));
		((TextView) findViewById(R.id.tvClauseTitle)).setText(getString(R.string.clause_title));
		((TextView) findViewById(R.id.tvClauseContent)).setText(getString(R.string.clause_content));
		backView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow registers this listener, so other ids never arrive here.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
