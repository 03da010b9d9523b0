/*
 * Introductory screen for baby records, with a custom title bar whose back arrow closes it. Its
 * record button opens PersonRecordPhotoActivity with req_type 2.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;

public class PersonRecordGuide extends BaseActivity implements OnClickListener {

	private TextView title_desc;
	private ImageView title_back;
	private Button btn_record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_baby_record_guide);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		init();
	}

	private void init() {
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc.setText(R.string.baby_record);
		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);

		btn_record = (Button) findViewById(R.id.btn_record);
		btn_record.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_back :
				finish();
				break;
			case R.id.btn_record :
				Intent uploadIntent = new Intent(
						PersonRecordGuide.this,
						PersonRecordPhotoActivity.class);
				uploadIntent.putExtra("req_type", 2);
				// Finishing right after the launch removes this guide from the back stack, so
				// leaving the upload screen does not come back here.
				startActivity(uploadIntent);
				finish();
				break;
		}
	}
}
