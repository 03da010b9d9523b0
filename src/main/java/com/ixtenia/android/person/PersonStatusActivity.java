/*
 * Lets the user choose between two statuses, highlighting the current choice from the
 * "MOTHER_STATUS" extra, where "1" marks the in_pregnant image and "2" the child_rearing image;
 * any other value, or none, leaves the layout's own images. Choosing in_pregnant passes "1"
 * straight to PersonAboutMeActivity and closes this screen, while choosing child_rearing first
 * shows a CustomMessageDialog and passes "2" to PersonAboutBabyActivity only when its ok view is
 * pressed. In both cases this screen finishes, so back navigation does not return to it.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomMessageDialog;
import com.umeng.analytics.MobclickAgent;

public class PersonStatusActivity extends Activity implements OnClickListener {
	/** 标题栏 */
	ImageView backView;
	TextView descView;
	TextView operaView;
	ImageView in_pregnant;
	ImageView child_rearing;
	String mother_status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_status);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		mother_status = getIntent().getStringExtra("MOTHER_STATUS");
		descView = (TextView) findViewById(R.id.title_desc);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(getResources().getString(R.string.person_status));
		backView = (ImageView) findViewById(R.id.title_back);
		backView.setOnClickListener(this);
		backView.setImageResource(R.drawable.left_return_btn);
		in_pregnant = (ImageView) findViewById(R.id.in_pregnant);
		child_rearing = (ImageView) findViewById(R.id.child_rearing);
		// TextUtils.equals accepts null, so a missing extra matches neither status.
		if (TextUtils.equals(mother_status, "1")) {
			in_pregnant.setImageResource(R.drawable.in_pregnant_chosen);
			child_rearing.setImageResource(R.drawable.child_rearing);
		} else if (TextUtils.equals(mother_status, "2")) {
			in_pregnant.setImageResource(R.drawable.in_pregnant);
			child_rearing.setImageResource(R.drawable.child_rearing_chosen);
		}
		in_pregnant.setOnClickListener(this);
		child_rearing.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
		if (v.getId() == R.id.in_pregnant) {
			Intent intent = new Intent(PersonStatusActivity.this, PersonAboutMeActivity.class);
			mother_status = "1";
			intent.putExtra("MOTHER_STATUS", mother_status);
			startActivity(intent);
			// Finishing after starting the next screen takes this screen off the back stack.
			finish();

		}
		if (v.getId() == R.id.child_rearing) {
			CustomMessageDialog dialog = new CustomMessageDialog(this);
			dialog.setOnDailogListener(new CustomMessageDialog.OnDailogListener() {
				@Override
				public void OnDailogListen(int code, View view) {
					// Only the dialog's ok view confirms; any other view leaves the status
					// unchanged and this screen open.
					if (view.getId() == R.id.ok) {
						mother_status = "2";
						Intent intent = new Intent(PersonStatusActivity.this, PersonAboutBabyActivity.class);
						intent.putExtra("MOTHER_STATUS", mother_status);
						startActivity(intent);
						finish();
					}
				}
			});
			dialog.show();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
