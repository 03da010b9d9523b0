/*
 * Shows one order's details from the server and lets the user open or download the order's report
 * PDF, start the hospital check-in screen, or cancel a hospital arrival. onCreate builds the
 * views, then initData posts the session and order id to the order-detail endpoint; its listener
 * parses the "detail" JSON and fills the labels and buttons. The same filling also runs on the
 * info string passed to onNetWorkError. The response sets downloadPath, which the download click
 * later passes to DownLoadDialog. cancleHospital sets its own listener on the same httpInstance
 * before posting, and onActivityResult updates the hospital row after OrderHospitalActivity
 * returns with request code 100.
 */
package com.ixtenia.android.person.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.download.DownLoadDialog;
import com.ixtenia.android.download.PdfUtils;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.bean.OrderDetailBean;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @Description 定单详情
 */

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTitleDesc;
	private ImageView mTitleBack;
	private TextView tv_od_number_content;
	private TextView tv_od_money_content;
	private TextView tv_od_time_content;
	private TextView tv_od_state_content;
	private TextView tv_od_result;
	private TextView tv_od_download;
	private TextView tv_no_report;
	
	private TextView tv_order_opera;
	private String mOrderId;
	private Gson gson;
	private HttpInteractive httpInstance;
	private CustomeredProgressDialog pdialog;
	/**
	 * Stays null until a detail response with code 0 is parsed, so a download click before then
	 * hands DownLoadDialog a null URL.
	 */
	private String downloadPath;//下载路径
	/**
	 * Combined with the order id and a trailing slash under the external storage directory; for
	 * order id "A1" the report file is <external>/ilove/Report/A1/电子报告单.pdf.
	 */
	public static final String REPORTPATH="/ilove/Report/";
	private Resources mResources;

	private TextView tv_od_cancle;

	private Context mContext;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set through setFeatureInt after the content view exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		initVariable();
		initView();
		initListener();
		
		// Created before initData because every request callback dismisses it; the null checks in
		// those callbacks cover the case where it is missing.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);

		initData();
	}
	
	private void initVariable() {
		mContext = this;
		gson = new Gson();
		httpInstance = HttpInteractive.getInstance(this);
		// May be null if the caller omitted the extra; it is then used as-is in the report path,
		// the preference key and the detail request, and only cancleHospital checks it for
		// emptiness.
		mOrderId=getIntent().getStringExtra("orderId");
		mResources=getResources();
	}

	private void initView() {
		mTitleDesc = (TextView) findViewById(R.id.title_desc);
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mTitleDesc.setText(R.string.order_detail);
		mTitleBack.setImageResource(R.drawable.title_back_red);
		
		tv_od_number_content = (TextView) findViewById(R.id.tv_od_number_content);
		tv_od_money_content = (TextView) findViewById(R.id.tv_od_money_content);
		tv_od_time_content = (TextView) findViewById(R.id.tv_od_time_content);
		tv_od_state_content = (TextView) findViewById(R.id.tv_od_state_content);
		tv_od_result = (TextView) findViewById(R.id.tv_od_result);
		tv_od_download = (TextView) findViewById(R.id.tv_od_download);
		tv_no_report = (TextView) findViewById(R.id.tv_no_report);
		tv_order_opera = (TextView) findViewById(R.id.tv_order_opera);
		tv_od_cancle = (TextView) findViewById(R.id.tv_od_cancle);
	}

	private void initListener() {
		mTitleBack.setOnClickListener(this);
		tv_od_download.setOnClickListener(this);
		tv_order_opera.setOnClickListener(this);
		tv_od_cancle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.tv_od_download://下载按钮

			String filePath = REPORTPATH + mOrderId + "/";
			String tempfile = Environment.getExternalStorageDirectory() + filePath;
			File file=new File (tempfile,"电子报告单.pdf");
			
			// The "reportdownload" preferences hold one int per order id. A status of 0, which is
			// also the default for an order never written, makes any existing file be deleted so
			// the dialog fetches it again. A non-zero status keeps the file, and if present it
			// opens in the PDF viewer.
			SharedPreferences preferences = getSharedPreferences("reportdownload", Context.MODE_PRIVATE);
			int tempDownloadStatus=preferences.getInt(mOrderId, 0);
			if (tempDownloadStatus==0) {
				if (file.exists()) {
					file.delete();
				}
			}
			if (file.exists()) {//查看报告单
				PdfUtils utils=new PdfUtils(OrderDetailActivity.this);
				utils.openPdfBrower(file);
			}else {//下载
				// Receives the server URL in downloadPath and the path relative to external
				// storage, so the file lands where the exists() check above looks.
				DownLoadDialog download=new DownLoadDialog(OrderDetailActivity.this, downloadPath, filePath, mOrderId);
				download.show();
			}
			break;
		case R.id.tv_order_opera://到检查医院的流程
			Intent intent=new Intent(OrderDetailActivity.this, OrderHospitalActivity.class);
			intent.putExtra("orderId", mOrderId);
			// Request code 100 is the only one onActivityResult reacts to.
			startActivityForResult(intent, 100);
			break;
		case R.id.tv_od_cancle://从检查医院到未开始检查的流程
			// Checks the application-wide connectivity flag before asking for confirmation;
			// offline, only a network-error toast appears and no request is made.
			if (MedicalApplication.NETWORKCONTECTION) {
				CustomDeleteDialog customDeleteDialog=new CustomDeleteDialog(OrderDetailActivity.this);
				customDeleteDialog.setTitleText(mResources.getString(R.string.order_cancle_dialog), "");
				customDeleteDialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {
					@Override
					public void OnDailogListen(int tag, View view) {
						// Tag 0 is the confirming choice and triggers the cancel request; any
						// other tag closes without action.
						switch (tag) {
						case 0:
							cancleHospital();
							break;

						default:
							break;
						}
					}
				});
			    customDeleteDialog.show();
			}else {
				Toast.makeText(OrderDetailActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取订单详情
	 */
	private void initData() {
		
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("id", mOrderId);
		// The order id is set as the tag of the request before the listener and post are
		// configured.
		httpInstance.setTag(mOrderId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				try {
					if (null != data) {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Only code 0 changes the screen; any other code leaves the layout
						// defaults. A parse failure, a missing key or a non-object top-level value
						// lands in the catch and is only logged.
						switch (returnCode) {
						case 0:
							String info = object.getString("detail");
							OrderDetailBean orderDetailBean = gson.fromJson(info, OrderDetailBean.class);
							if (orderDetailBean == null) {
								// A null bean marks the response as not saveable, and a parsed one
								// as saveable; no views change in the null case.
								httpInstance.setSaveAble(false);
							} else {
			                    httpInstance.setSaveAble(true);
			                    
			                    tv_od_number_content.setText(String.valueOf(orderDetailBean.getOrder_id()));
			                    tv_od_money_content.setText(String.valueOf(orderDetailBean.getOrder_price())+" 百爱币 ");
			                    tv_od_time_content.setText(String.valueOf(Utils.changTime(orderDetailBean.getOrder_time())));
			                    int isOrderFinish=orderDetailBean.getExamine_status();
			                    // examine_status 1 shows the in-progress text and every other
			                    // value shows finished, so an unexpected value such as 0 or 2
			                    // reads as finished.
			                    if (isOrderFinish==1) {//1 订单未结束
			                    	tv_od_state_content.setText(R.string.order_go_on);
								}else {//其他都显示  订单已完成
									tv_od_state_content.setText(R.string.order_finish);
								}
			                    int isHealthy=orderDetailBean.getResult_status();
			                    // result_status 1 means a normal result and hides both the cancel
			                    // and hospital buttons. The hospital check below runs afterwards
			                    // and sets the cancel button's visibility again, while nothing
			                    // there resets tv_order_opera's visibility.
			                    if (isHealthy==1) {//检查结果 1正常
			                    	tv_od_result.setText(R.string.order_result_ok);
			                    	tv_od_result.setTextColor(mResources.getColor(R.color.green_background));
			                    	
			                    	tv_od_cancle.setVisibility(View.GONE);
			                    	tv_order_opera.setVisibility(View.GONE);
								}else {
									tv_od_result.setText(R.string.order_result_failure);	
									tv_od_result.setTextColor(mResources.getColor(R.color.light_red_background));
								}
			                    String hospitalName=orderDetailBean.getHospital_name();
			                    // An empty or null hospital name means the user has not checked
			                    // in: the hospital button is enabled in blue. Otherwise the button
			                    // shows the success text around the hospital name and is disabled,
			                    // with cancel visible.
			                    if (TextUtils.isEmpty(hospitalName)) {//没有到检查医院
			                    	tv_od_cancle.setVisibility(View.GONE);
			                    	tv_order_opera.setText(R.string.order_test_continue);//显示到检查医院按钮
			                    	tv_order_opera.setTextColor(mResources.getColor(R.color.blue_background));
			                    	tv_order_opera.setEnabled(true);
								}else {
									tv_od_cancle.setVisibility(View.VISIBLE);
									tv_order_opera.setText(mResources.getString(R.string.order_success_info1)+hospitalName+mResources.getString(R.string.order_success_info2));//显示成功到检查医院
									tv_order_opera.setTextColor(mResources.getColor(R.color.light_little_gray_font));
									tv_order_opera.setEnabled(false);
								}
			                     downloadPath=orderDetailBean.getDown_path();
			                     // Without a URL the no-report note replaces the download button;
			                     // a non-empty URL leaves both views in their layout state.
			                     if (downloadPath==null ||downloadPath.equals("")) {//==null||isEmpty，没有下载地址的话
			                    	 tv_no_report.setVisibility(View.VISIBLE);//不能下载也不能查看
			                    	 tv_od_download.setVisibility(View.GONE);
								}
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					// Exceptions go both to the log and to CrashHandler, and nothing is shown to
					// the user.
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String info) {
				if (pdialog != null) {
					pdialog.dismiss();
				}
				try {
					if (null != info) {
						JSONTokener token = new JSONTokener(info);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
						case 0:
							String orderInfo = object.getString("detail");
							OrderDetailBean orderDetailBean = gson.fromJson(orderInfo, OrderDetailBean.class);
							if (orderDetailBean != null) {
								tv_od_number_content.setText(String.valueOf(orderDetailBean.getOrder_id()));
			                    tv_od_money_content.setText("￥ "+orderDetailBean.getOrder_price());
			                    tv_od_time_content.setText(String.valueOf(Utils.changTime(orderDetailBean.getOrder_time())));
			                    int isHealthy=orderDetailBean.getResult_status();
			                    if (isHealthy==1) {//检查结果 1正常
			                    	tv_od_result.setText(R.string.order_result_ok);
			                    	tv_od_result.setTextColor(mResources.getColor(R.color.green_background));
			                    	
			                    	tv_od_cancle.setVisibility(View.GONE);
			                    	tv_order_opera.setVisibility(View.GONE);
								}else {
									tv_od_result.setText(R.string.order_result_failure);
									tv_od_result.setTextColor(mResources.getColor(R.color.light_red_background));
								}
			                    String hospitalName=orderDetailBean.getHospital_name();
			                    if (TextUtils.isEmpty(hospitalName)) {//没有到检查医院
			                    	tv_od_cancle.setVisibility(View.GONE);
			                    	tv_order_opera.setText(R.string.order_test_continue);//显示到检查医院按钮
			                    	tv_order_opera.setTextColor(mResources.getColor(R.color.blue_background));
			                    	tv_order_opera.setEnabled(true);
								}else {
									tv_od_cancle.setVisibility(View.VISIBLE);
									tv_order_opera.setText(mResources.getString(R.string.order_success_info1)+hospitalName+mResources.getString(R.string.order_success_info2));//显示成功到检查医院
			                    	tv_order_opera.setTextColor(mResources.getColor(R.color.light_little_gray_font));
			                    	tv_order_opera.setEnabled(false);
								}
			                    downloadPath=orderDetailBean.getDown_path();
							}
							break;
						default:
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onFailure(int statusCode, int code) {
				// onCodeError and onFailure only close the progress dialog, leaving the screen as
				// laid out.
				if (pdialog != null) {
					pdialog.dismiss();
				}
			}
		});
		httpInstance.post("/v3/order/orderdetail", params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so any non-null result intent switches the screen to the
		// arrived state; a missing orderHospital extra is concatenated as the text "null".
		if(requestCode==100&&data!=null){//到达检查医院
			String orderHospital=data.getStringExtra("orderHospital");
			tv_od_cancle.setVisibility(View.VISIBLE);
			tv_order_opera.setText(mResources.getString(R.string.order_success_info1)+orderHospital+mResources.getString(R.string.order_success_info2));//显示成功到检查医院
			tv_order_opera.setTextColor(mResources.getColor(R.color.light_little_gray_font));
			tv_order_opera.setEnabled(false);
		}
	}
	
	/**
	 *取消到检查医院
	 */
	private void cancleHospital() {
		
		// With an empty or null order id nothing is sent and the user gets no feedback.
		if (!TextUtils.isEmpty(mOrderId)) {
			RequestParams params = httpInstance.getRequestParams();
			params.put("__session", UserInfoUtils.get(this).getSession());
			params.put("id", mOrderId);
			// Replaces the listener set in initData on the same httpInstance, so this request's
			// responses are handled here.
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (pdialog != null) {
						pdialog.dismiss();
					}
					if (null != data) {
						try {
							JSONTokener token = new JSONTokener(data);
							JSONObject object = (JSONObject) token.nextValue();
							int returnCode = object.getInt("code");
							Resources resources = getResources();
							// Code 0 reverts the buttons to the not-arrived state initData uses
							// for an empty hospital name. Codes 1 and 2 show the no-id and
							// not-logged-in toasts, and any other code is ignored.
							switch (returnCode) {
							case 0:
								Toast.makeText(mContext, resources.getString(R.string.order_hospital_cancle_success), Toast.LENGTH_LONG).show();
								tv_od_cancle.setVisibility(View.GONE);
								tv_order_opera.setText(R.string.order_test_continue);
								tv_order_opera.setTextColor(mResources.getColor(R.color.blue_background));
								tv_order_opera.setEnabled(true);
								break;
							case 1:
								Toast.makeText(mContext,resources.getString(R.string.order_hospital_no_id),Toast.LENGTH_LONG).show();
								break;
							case 2:
								Toast.makeText(mContext,resources.getString(R.string.order_hospital_no_login),Toast.LENGTH_LONG).show();
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}
				}

				@Override
				public void onCodeError(int statusCode, int code) {
					if (pdialog != null) {
						pdialog.dismiss();
					}
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String info) {
					// Unlike initData's handler, the info string is not parsed here; the dialog is
					// only dismissed.
					if (pdialog != null) {
						pdialog.dismiss();
					}

				}

				@Override
				public void onFailure(int statusCode, int code) {
					if (pdialog != null) {
						pdialog.dismiss();
					}
				}
			});
			httpInstance.post("/v3/order/cancelhospital", params);
		}
		
	}
}
