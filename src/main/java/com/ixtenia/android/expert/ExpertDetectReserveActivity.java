/*
 * Lets the user pick one of two hospitals and passes that hospital's name, address and transit
 * note on to ExpertReserveInfoActivity. tvFlag holds the choice. It starts as NULL, and a click on
 * either hospital row swaps the two rows' icon backgrounds and sets the flag. The next button
 * moves on only after a hospital is chosen and otherwise shows a toast. Start-up order and the
 * static INSTANCE work as in ExpertDetectActivity.
 */
package com.ixtenia.android.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.umeng.analytics.MobclickAgent;

/**
 * @describe 专家检测预约
 * @class ExpertDetectReserveActivity
 */
public class ExpertDetectReserveActivity extends Activity implements OnClickListener {

	private ImageView title_back;
	private TextView title_desc;
	private TextView tvReserveNext;
	private RelativeLayout incHospital1,incHospital2;
	private TextView tvReserveIcon1,tvReserveIcon2;
	
	/**
	 * Holds NULL until a hospital row is clicked; after that it is always H1 or H2.
	 */
	private Flag tvFlag;
	
	public static ExpertDetectReserveActivity INSTANCE;
	
	/**
	 * NULL means nothing is chosen; H1 and H2 stand for the rows incHospital1 and incHospital2.
	 */
	private static enum Flag{NULL,H1,H2};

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
		// This must come before setContentView in initView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		tvFlag = Flag.NULL;
	}

	//初始化视图
	private void initView() {
		setContentView(R.layout.expert_detect_reserve);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		tvReserveNext = (TextView)findViewById(R.id.tvReserveNext);
		title_desc.setText(R.string.expert_detection_reserve);
		incHospital1 = (RelativeLayout)findViewById(R.id.incHospital1);
		incHospital2 = (RelativeLayout)findViewById(R.id.incHospital2);
		// Both rows include the same layout, so the shared child id tcReserveIcon is looked up
		// inside each row separately to get two distinct icons.
		tvReserveIcon1 = (TextView)incHospital1.findViewById(R.id.tcReserveIcon);
		tvReserveIcon2 = (TextView)incHospital2.findViewById(R.id.tcReserveIcon);
	}

	//初始化监听
	private void initListener() {
		title_back.setOnClickListener(this);
		tvReserveNext.setOnClickListener(this);
		incHospital1.setOnClickListener(this);
		incHospital2.setOnClickListener(this);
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
		case R.id.incHospital1:
			// Clicking the row that is already selected does nothing; switching rows resets the
			// other row's icon to the default background before marking this one.
			if(tvFlag != Flag.H1){
				tvReserveIcon2.setBackgroundResource(R.drawable.expert_hospital_default);
				tvReserveIcon1.setBackgroundResource(R.drawable.expert_hospital_seleted);
				tvFlag = Flag.H1;
			}
			break;
		case R.id.incHospital2:
			if(tvFlag != Flag.H2){
				tvReserveIcon1.setBackgroundResource(R.drawable.expert_hospital_default);
				tvReserveIcon2.setBackgroundResource(R.drawable.expert_hospital_seleted);
				tvFlag = Flag.H2;
			}
			break;
		case R.id.tvReserveNext:
			// Because tvFlag is not NULL here, it is H1 or H2, so all three strings are set before
			// they are added as extras.
			if(tvFlag != Flag.NULL){
				String hospital = null;
				String address = null;
				String traffic = null;
				if(tvFlag == Flag.H1){
					hospital = "上海红枫国际妇产医院OB-ONE楼";
					address = "上海市徐汇区淮海中路1209号";
					traffic = "地铁1号线常熟路站3号出口附近";
				}else if(tvFlag == Flag.H2){
					hospital = "上海市第一妇婴保健院";
					address = "上海市静安区长乐路536号";
					traffic = "地铁1号线陕西南路2号出口附近";
				}
				// The three values travel under the keys "hospital", "address" and "traffic".
				Intent intent2 = new Intent(ExpertDetectReserveActivity.this, ExpertReserveInfoActivity.class);
				intent2.putExtra("hospital", hospital);
				intent2.putExtra("address", address);
				intent2.putExtra("traffic", traffic);
				startActivity(intent2);
			}else{
				// The toast appears when no hospital row has been clicked yet.
				Toast.makeText(this, "您还未选择医院", Toast.LENGTH_LONG).show();;
			}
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
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume( this );
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause( this );
	}
}
