/*
 * Shows a fixed explanation page with a red back arrow in a custom title bar that closes the
 * screen.
 */
package com.ixtenia.android.person;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;

/**
 * 爱心码兑换说明
 */
public class PersonCodeChangeActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout set
		// with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_codechange);
		// custom_title supplies the title_back and title_desc views used below.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		ImageView backView = (ImageView) findViewById(R.id.title_back);
		backView.setImageResource(R.drawable.title_back_red);
		backView.setOnClickListener(this);
		((TextView) findViewById(R.id.title_desc)).setText(R.string.code_change_title);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has this listener, so this check is the only branch.
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
