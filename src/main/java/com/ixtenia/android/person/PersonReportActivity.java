/*
 * Shows a report screen where the user picks one of five reasons and submits it to a server
 * endpoint. The endpoint name, the target ID parameter name and value, and the key for the reason
 * all come from intent extras, so one screen serves different kinds of targets. onCreate runs
 * setup in a fixed order: initVariable requests the custom title before initView calls
 * setContentView. Tapping a row stores its reason number and highlights only that row; submit
 * sends nothing until a row is chosen. The server's result code decides the toast and whether the
 * screen closes.
 */
package com.ixtenia.android.person;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 举报的页面
 */
public class PersonReportActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView title_desc;//头标题
	private ImageView title_back;//头部左侧返回按钮
	
	private TextView title_opera;//头部右侧提交按钮
	private TextView vtReserve;//返回--空
	private RelativeLayout rlReport1,rlReport2,rlReport3,rlReport4,rlReport5;//5种不同的选择项
	
	private HttpInteractive httpInstance;
	/**
	 * -1 means no reason has been chosen yet; rows set 1 to 5.
	 */
	private int reportType=-1;//举报类型
	private String interName;// 需要进行举报的接口名称
	private int paramValue;// 被举报对象的ID值
	private String paramName;// 被举报者ID名称
	private String keyType;// 举报类型名称
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: the window feature requested in initVariable must come before
		// setContentView in initView, and initListener needs the views found there.
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化变量
	 * 
	 */ 
	private void initVariable(){
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		httpInstance =HttpInteractive.getInstance(this);
		
		// The extras bundle is read directly; a missing "paramValue" reads as 0 through
		// Bundle.getInt.
		Bundle bundle =getIntent().getExtras();
		interName = bundle.getString("interName");
		paramValue = bundle.getInt("paramValue");
		paramName = bundle.getString("paramName");
		keyType = bundle.getString("keyType");
		
	}
	
	/**
	 * 初始化view
	 * 
	 */
	private void initView(){
		setContentView(R.layout.person_report);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_opera = (TextView) findViewById(R.id.title_opera);
		
		title_opera.setVisibility(View.VISIBLE);
		title_opera.setText(getResources().getString(R.string.posts_add_ok));
		
		title_desc.setText(getResources().getString(R.string.expert_report));
		title_back.setImageResource(R.drawable.title_back_red);
		
		vtReserve = (TextView) findViewById(R.id.vtReserve);
		rlReport1 = (RelativeLayout) findViewById(R.id.rlReport1);
		rlReport2 = (RelativeLayout) findViewById(R.id.rlReport2);
		rlReport3 = (RelativeLayout) findViewById(R.id.rlReport3);
		rlReport4 = (RelativeLayout) findViewById(R.id.rlReport4);
		rlReport5 = (RelativeLayout) findViewById(R.id.rlReport5);
	}
	
	/**
	 * 初始化监听
	 * 
	 */
	private void initListener(){
		title_back.setOnClickListener(this);
		title_opera.setOnClickListener(this);
		vtReserve.setOnClickListener(this);
		
		rlReport1.setOnClickListener(this);
		rlReport2.setOnClickListener(this);
		rlReport3.setOnClickListener(this);
		rlReport4.setOnClickListener(this);
		rlReport5.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 * 
	 */
	private void initData(){
	}
	
	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			//返回按钮
			finish();
			break;
		case R.id.title_opera:
			//提交按钮
			reportDone();
			break;
		case R.id.vtReserve:
			//保留
			finish();
			break;
		case R.id.rlReport1:
			// Each row case stores its number and resets the other four backgrounds, so exactly
			// one row looks selected.
			reportType=1;
			rlReport1.setBackgroundResource(R.color.calendar_gray_text);
			rlReport2.setBackgroundResource(R.color.white);
			rlReport3.setBackgroundResource(R.color.white);
			rlReport4.setBackgroundResource(R.color.white);
			rlReport5.setBackgroundResource(R.color.white);
			
			break;
		case R.id.rlReport2:
			reportType=2;
			rlReport1.setBackgroundResource(R.color.white);
			rlReport2.setBackgroundResource(R.color.calendar_gray_text);
			rlReport3.setBackgroundResource(R.color.white);
			rlReport4.setBackgroundResource(R.color.white);
			rlReport5.setBackgroundResource(R.color.white);
			break;
		case R.id.rlReport3:
			reportType=3;
			rlReport1.setBackgroundResource(R.color.white);
			rlReport2.setBackgroundResource(R.color.white);
			rlReport3.setBackgroundResource(R.color.calendar_gray_text);
			rlReport4.setBackgroundResource(R.color.white);
			rlReport5.setBackgroundResource(R.color.white);
			break;
		case R.id.rlReport4:
			reportType=4;
			rlReport1.setBackgroundResource(R.color.white);
			rlReport2.setBackgroundResource(R.color.white);
			rlReport3.setBackgroundResource(R.color.white);
			rlReport4.setBackgroundResource(R.color.calendar_gray_text);
			rlReport5.setBackgroundResource(R.color.white);
			break;
		case R.id.rlReport5:
			reportType=5;
			rlReport1.setBackgroundResource(R.color.white);
			rlReport2.setBackgroundResource(R.color.white);
			rlReport3.setBackgroundResource(R.color.white);
			rlReport4.setBackgroundResource(R.color.white);
			rlReport5.setBackgroundResource(R.color.calendar_gray_text);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 举报
	 */
	private void reportDone(){
		// With no row chosen, pressing submit sends nothing and shows nothing.
		if(reportType !=-1){
			RequestParams params =httpInstance.getRequestParams();
			params.put("__session", getSession());
			// The reason goes under the caller-given key and the target ID under the caller-given
			// name; for example, choosing the third row sends keyType=3.
			params.put(keyType, reportType);
			params.put(paramName, paramValue);

			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						JSONTokener token = new JSONTokener(data);
						try {
							// The code is read from the top-level JSON object; codes other than 0
							// to 3 and parse errors show nothing.
							int returnCode = ((JSONObject) token.nextValue()).getInt("code");
							switch (returnCode) {
							case 0:
								// 0:举报成功
								Toast.makeText(PersonReportActivity.this, "举报成功!", Toast.LENGTH_SHORT).show();
								// Only a successful report closes the screen; the other codes
								// leave it open so the user can see the message.
								finish();
								break;
							case 1:
								// 1：须传入被举报用户ID
								Toast.makeText(PersonReportActivity.this, "须传入被举报用户ID!", Toast.LENGTH_SHORT).show();
								break;
							case 2:
								// 2:不能重复举报
								Toast.makeText(PersonReportActivity.this, "不能重复举报", Toast.LENGTH_SHORT).show();
								break;
							case 3:
								// 3:举报出错
								Toast.makeText(PersonReportActivity.this, "举报出错", Toast.LENGTH_SHORT).show();
								break;

							default:
								break;
							}
						} catch (JSONException e) {

						}
					}

				}
				
				// Failure, code-error and network-error callbacks do nothing, so the user gets no
				// message in those cases.
				@Override
				public void onFailure(int statusCode, int code) {

				}

				@Override
				public void onCodeError(int statusCode, int code) {

				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {

				}
			});
			// interName is used as the endpoint name passed to post, with the parameters built
			// above.
			httpInstance.post(interName, params);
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
