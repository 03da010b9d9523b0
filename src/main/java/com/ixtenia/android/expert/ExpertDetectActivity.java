/*
 * Shows a detail screen whose top image comes from the "operaUrl" extra, with a button that opens
 * the reservation screen. onCreate runs initVariable, initView, initListener and initData in that
 * order; initVariable has to request the custom title feature before initView calls
 * setContentView. The image is loaded again each time the activity resumes. The static INSTANCE
 * points at this activity from the end of onCreate until finish clears it.
 */
package com.ixtenia.android.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * @describe 专家检测
 * @class ExpertDetectActivity
 */
public class ExpertDetectActivity extends Activity implements OnClickListener {

	private ImageView title_back;
	private TextView title_desc;
	private TextView vtReserve;
	private ImageView ivDetectTop;

	private DisplayImageOptions options;
	private String imgUrl;
	
	public static ExpertDetectActivity INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
		INSTANCE = this;
	}
	
	//初始化变量
	private void initVariable(){
		// The same placeholder drawable is shown while loading, for an empty URI and on failure;
		// images are cached on disk but not in memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.speek_default_icon).showImageForEmptyUri(R.drawable.speek_default_icon).showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true).build();
		// Android requires window features to be requested before setContentView, which runs later
		// in initView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The launching intent must carry extras; ExpertFragment puts the clicked banner's image
		// URL here under "operaUrl".
		imgUrl = getIntent().getExtras().getString("operaUrl");
	}

	//初始化视图
	private void initView() {
		setContentView(R.layout.expert_detect);
		// The custom title layout is installed after the content is set, and only then can
		// title_desc and title_back be found.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		vtReserve = (TextView)findViewById(R.id.vtReserve);
		title_desc.setText(R.string.expert_noninvasive_detection);
		ivDetectTop = (ImageView)findViewById(R.id.ivDetectTop);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Displaying in onResume reloads the image each time the activity returns to the
		// foreground.
		ImageLoader.getInstance().displayImage(imgUrl, ivDetectTop, options);
		MobclickAgent.onResume( this );
	}
	//初始化监听
	private void initListener() {
		title_back.setOnClickListener(this);
		vtReserve.setOnClickListener(this);
	}

	//初始化数据
	private void initData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.vtReserve:
			Intent intent = new Intent(this,ExpertDetectReserveActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void finish() {
		// Clearing the static reference before finishing stops other code from reaching an
		// activity that is closing.
		INSTANCE = null;
		super.finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}

}
