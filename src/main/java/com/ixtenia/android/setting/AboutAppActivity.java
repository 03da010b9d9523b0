/*
 * Shows the about screen. onCreate installs the custom title layout, sets the title text, and
 * sends clicks on the back arrow and the WumanMeet link to onClick, which either closes the screen
 * or opens that activity. Resume and pause are forwarded to MobclickAgent for analytics.
 */
package com.ixtenia.android.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Static "about" screen with a custom title bar and a link to WumanMeetActivity.
 */
public class AboutAppActivity extends BaseActivity implements OnClickListener{

	ImageView backView;
	TextView descView;
	TextView operaView;
	TextView tvWumanMeet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it, or the title views looked up below will not be in the window.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.about_app);  
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		tvWumanMeet = (TextView) findViewById(R.id.wuman_meet);
		backView = (ImageView)findViewById(R.id.title_back);
		descView = (TextView)findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView)findViewById(R.id.title_opera);
		descView.setText("关于百爱妈妈");
		backView.setOnClickListener(this);
		tvWumanMeet.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow and the link are given this listener; any other id falls through
		// with no effect.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.wuman_meet:
			Intent intent2 = new Intent(this, WumanMeetActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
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
