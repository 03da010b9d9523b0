/*
 * Displays a fixed content screen under the shared custom title bar; tapping the title's back
 * image finishes the activity.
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
 * 中国妇基会
 *
 */
public class WumanMeetActivity extends Activity implements OnClickListener{
	private ImageView backView;
	private TextView descView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView or Android throws; setFeatureInt
		// then puts the custom_title layout into the title area.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_wuman_meet);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		
		descView.setText("中国妇基会");
		backView.setOnClickListener(this);
	
	}

	@Override
	public void onClick(View v) {
		// Only backView registers this listener, so the back id is the only case reached.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
