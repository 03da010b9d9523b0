/*
 * Lets the user pick a status before registering: the pregnant image opens
 * TouristSelectdateActivity with MOTHER_STATUS 1, and the child-rearing image opens it with
 * MOTHER_STATUS 2. The login link starts LoginActivity for a result. After the first layout pass,
 * a one-shot listener sets the vertical spacing of the two images inside ll_content.
 */
package com.ixtenia.android.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

public class MotherSelectstatusActivity extends BaseActivity implements View.OnClickListener {
	
	ImageView backView;
	ImageView growingView;
	ImageView allreadyView;
	TextView operaView;
	TextView go_login;
	TextView descView;
	private LinearLayout ll_content;
	HttpInteractive httpInteractive;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_status);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		MedicalApplication.getApp().addActivity(this);

		httpInteractive = HttpInteractive.getInstance(this);

		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);

		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);

		descView .setText(getResources().getString(R.string.mother_title));

		growingView = (ImageView) findViewById(R.id.in_pregnant);
		growingView.setOnClickListener(this);
		
		allreadyView = (ImageView) findViewById(R.id.child_rearing);
		allreadyView.setOnClickListener(this);

		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		
		go_login = (TextView) findViewById(R.id.go_login);
		go_login.setOnClickListener(this);
		backView.setOnClickListener(this);
		
		// The back image is hidden, and the title text set from mother_title above is replaced
		// with a fixed string.
		backView.setVisibility( View.INVISIBLE);
		descView.setText("我的状态");
		
		// ww is used as the height of each image in the spacing formula below: 200dp converted to
		// pixels for this screen's density.
		int ww = Utils.dip2px(MotherSelectstatusActivity.this, 200);
		
		// 布局完成后按容器高度均分两张图片之间的上边距
		ViewTreeObserver vto = ll_content.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// 只算一次：setLayoutParams 会再次布局，不移除监听就会一直重新布局
				ll_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int height = ll_content.getMeasuredHeight();
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// The space left after two images of ww pixels is split into three; a 1500px
				// container with ww of 600px gives (1500 - 1200) / 3 = 100px above the second
				// image. A container shorter than 2 * ww yields a negative margin, and the new
				// params also replace any size or margin the second image had in the layout.
				param.topMargin = (height -   2 * ww ) / 3 ;
				allreadyView.setLayoutParams(param);
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.in_pregnant) {
			Intent intent = new Intent(this,TouristSelectdateActivity.class);
			intent.putExtra("MOTHER_STATUS", 1);
			startActivity(intent);
		}
		if (v.getId() == R.id.child_rearing) {
			Intent intent = new Intent(this,TouristSelectdateActivity.class);
			intent.putExtra("MOTHER_STATUS", 2);
			startActivity(intent);
		}
		if (v.getId() == R.id.title_back) {

			finish();
		}
		if (v.getId() == R.id.go_login) {					
			Intent i = new Intent(this,LoginActivity.class);
			// REORDER_TO_FRONT brings an existing LoginActivity forward instead of creating
			// another; INTENT_TYPE 1 and request code 1 are passed with it.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			i.putExtra("INTENT_TYPE", 1);
			startActivityForResult(i,1);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs this call paired with the one in onPause.
		MobclickAgent.onResume(this);

	}
	@Override
	public void onPause() {
		super.onPause();		
		MobclickAgent.onPause(this);
	}

}
