/*
 * Collects and stores base measurements for either the mother (weight, height, birth date) or the
 * baby (weight, height, head size), as chosen by the MOTHER_STATUS extra; any value other than 1
 * takes the baby branches. The ENTERTYPE extra decides whether the screen follows registration (1,
 * the default) or is opened from the user's own area. onCreate runs initVariable, initView,
 * initListener and initData in that order, because the views depend on the extras and the
 * listeners depend on the views. Each row opens an input dialog aimed at that row's value
 * TextView. Next checks those texts in savaData, saves them through UserInfoUtils, then either
 * goes to MainContentActivity or posts the profile with comitInfos and returns RESULT_OK.
 */
package com.ixtenia.android.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.NumberInputer;
import com.ixtenia.android.customview.PreSetDatePicker;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 母婴基本信息
 *
 */
public class MotherBaseDataActivity extends BaseActivity implements
		View.OnClickListener {

	// 标题
	private TextView tv_title;
	// 下一个
	private TextView tv_next;
	// item布局
	private RelativeLayout rl_item1, rl_item2, rl_item3;
	// item 名字
	private TextView tv_item1_name, tv_item2_name, tv_item3_name;
	// item 值
	private TextView tv_item1_value, tv_item2_value, tv_item3_value;

	private ImageView backView;

	private TextView descView;

	private TextView operaView;

	private int enterType;// 1：注册(登录)进入 2：我中进入的 默认为注册
							// (登录)
	private int mother_status = -1;// 1：妈妈 2：宝宝 默认是未知

	private HttpInteractive httpInteractive;
	private CustomeredProgressDialog pdialog;
	Gson gson;
	UserInfoUtils uUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mother_basedata);
		uUtils = UserInfoUtils.get(this);
		gson = new Gson();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		// Order matters: initView reads mother_status and enterType, which initVariable sets, and
		// initListener needs the views that initView finds.
		initVariable();
		initView();
		initListener();
		initData();
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		mother_status = getIntent().getIntExtra("MOTHER_STATUS", -1);
		enterType = getIntent().getIntExtra("ENTERTYPE", 1);
		httpInteractive = HttpInteractive.getInstance(this);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		operaView = (TextView) findViewById(R.id.title_opera);

		backView.setImageResource(R.drawable.title_back_red);

		if (mother_status == 1) {// 妈妈
			descView.setText(R.string.mother_base_data);
		} else {// 宝宝
			descView.setText(R.string.baby_base_data);
		}

		// The skip button shows only when the screen follows registration.
		if (enterType == 1) {
			operaView.setVisibility(View.VISIBLE);
			operaView.setText(R.string.info_ignore);
		}

		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_item1 = (RelativeLayout) findViewById(R.id.rl_item1);
		rl_item2 = (RelativeLayout) findViewById(R.id.rl_item2);
		rl_item3 = (RelativeLayout) findViewById(R.id.rl_item3);
		tv_item1_name = (TextView) findViewById(R.id.tv_item1_name);
		tv_item2_name = (TextView) findViewById(R.id.tv_item2_name);
		tv_item3_name = (TextView) findViewById(R.id.tv_item3_name);
		tv_item1_value = (TextView) findViewById(R.id.tv_item1_value);
		tv_item2_value = (TextView) findViewById(R.id.tv_item2_value);
		tv_item3_value = (TextView) findViewById(R.id.tv_item3_value);
		//设定默认值
		String session = uUtils.getSession();
		// Fields are prefilled only for a logged-in session; a float is turned into text by string
		// concatenation, so a stored weight of 52 shows as "52.0".
		if (!TextUtils.isEmpty(session)) {
			if (mother_status == 1){
				tv_item1_value.setText(uUtils.getWeight()+"");
				tv_item2_value.setText(uUtils.getHeight()+"");
				// The stored birthday is in milliseconds and is shown as yyyy-MM-dd, the same
				// pattern savaData parses back.
				long motherBirth = uUtils.getMather_birthday();
				Date date = new Date(motherBirth);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String motherBirthStr = format.format(date);
				tv_item3_value.setText(motherBirthStr);
			}else{
				tv_item1_value.setText(uUtils.getBaby_weight()+"");
				tv_item2_value.setText(uUtils.getBaby_height()+"");
				tv_item3_value.setText(uUtils.getBaby_head()+"");
			}
		}
		tv_next = (TextView) findViewById(R.id.tv_next);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		backView.setOnClickListener(this);
		operaView.setOnClickListener(this);
		rl_item1.setOnClickListener(this);
		rl_item2.setOnClickListener(this);
		rl_item3.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		if (mother_status == 1) {// 妈妈
			tv_title.setText(R.string.mother_base_data_notice);
			tv_item1_name.setText(R.string.base_data_weight);
			tv_item2_name.setText(R.string.base_data_height);
			tv_item3_name.setText(R.string.base_data_birthday);
			Drawable drawable = getResources().getDrawable(
					R.drawable.base_data_birthday);
			// setCompoundDrawables draws with the drawable's current bounds, so they are set to
			// its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_item3_name.setCompoundDrawables(drawable, null, null, null);
		} else {// 宝宝
			tv_title.setText(R.string.baby_base_data_notice);
			tv_item1_name.setText(R.string.base_data_weight);
			tv_item2_name.setText(R.string.base_data_height);
			tv_item3_name.setText(R.string.base_data_head);
			Drawable drawable = getResources().getDrawable(
					R.drawable.base_data_head);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			tv_item3_name.setCompoundDrawables(drawable, null, null, null);
		}
	}

	// 获取当前日期
	@SuppressLint("SimpleDateFormat")
	private String getCurrentTime() {
		Calendar c = Calendar.getInstance();
		Date d = c.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dString = sdf.format(d);
		return dString;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 返回
		case R.id.title_back:
			finish();
			break;

		// 跳过按钮
		case R.id.title_opera:
			Intent intent = new Intent(this, MainContentActivity.class);
			startActivity(intent);
			finish();
			// Also closes the date-selection screen held in the static
			// TouristSelectdateActivity.instace, and clears that reference.
			TouristSelectdateActivity.instace.finish();
			TouristSelectdateActivity.instace = null;
			finish();
			break;
			
		// 下一步 ，保存基础数据
		case R.id.tv_next:
			// On a false result the screen stays open; savaData has already shown a toast naming
			// the missing field.
			if (savaData()) {
				if (enterType == 1) {// 注册(登录)进入
					Intent intent1 = new Intent(this, MainContentActivity.class);
					finish();
					TouristSelectdateActivity.instace.finish();
					TouristSelectdateActivity.instace = null;
					startActivity(intent1);
				} else {// 我中进入
					// The request is asynchronous, so RESULT_OK is returned and the screen closes
					// without waiting for the server's answer.
					comitInfos();//发送请求
					setResult(RESULT_OK);
				}
				finish();
			}
			break;

		// 体重 内容的点击
		case R.id.rl_item1:
			// The dialog is given tv_item1_value as its target; savaData later reads that
			// TextView's text.
			NumberInputer weightDialog = new NumberInputer(this,
					R.style.Dialog_Fullscreen, "体重", "kg", tv_item1_value);
			weightDialog.show();
			break;

		// 身高的点击
		case R.id.rl_item2:
			NumberInputer heightDialog = new NumberInputer(this,
					R.style.Dialog_Fullscreen, "身高", "cm", tv_item2_value);
			heightDialog.show();
			break;

		// 妈妈时选择出生日期，宝宝时输入头围
		case R.id.rl_item3:
			if (mother_status == 1) {// 妈妈
				PreSetDatePicker caculateDialog = new PreSetDatePicker(
						this,
						PreSetDatePicker.DateType.RECORD,
						System.currentTimeMillis(),
						18250,
						System.currentTimeMillis());

				caculateDialog.show();
				// The listener is attached after show(); a confirmed date string replaces the row
				// text, which savaData must be able to parse as yyyy-MM-dd.
				caculateDialog
						.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {
							@Override
							public void OnConfirm(String date) {
								tv_item3_value.setText(date);
							}
						});
			} else {// 宝宝
				NumberInputer headDialog = new NumberInputer(this,
						R.style.Dialog_Fullscreen, "头围", "cm", tv_item3_value);
				headDialog.show();
			}
			break;
		}
	}

	/**
	 * 存储数据
	 * 
	 * @return
	 */
	private boolean savaData() {
		// Fields are checked in the order weight, height, third item; only the first empty one
		// gets a toast.
		if (tv_item1_value.getText().toString().equals("")) {
			Toast.makeText(getBaseContext(),getResources().getString(R.string.base_data_weight_isnull), Toast.LENGTH_SHORT).show();
			return false;
		} else if (tv_item2_value.getText().toString().equals("")) {
			Toast.makeText(getBaseContext(),getResources().getString(R.string.base_data_height_isnull), Toast.LENGTH_SHORT).show();
			return false;
		} else if (tv_item3_value.getText().toString().equals("")) {
			if (mother_status == 1) {// 妈妈
				Toast.makeText(getBaseContext(), getResources().getString(R.string.base_data_birthday_isnull),
						Toast.LENGTH_SHORT).show();
			} else {// 宝宝
				Toast.makeText(getBaseContext(), getResources().getString(R.string.base_data_head_isnull),
						Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		// Text that is not a number makes parseFloat throw NumberFormatException, which this
		// method does not catch.
		float weight = Float.parseFloat(tv_item1_value.getText().toString());
		float hight = Float.parseFloat(tv_item2_value.getText().toString());

		if (mother_status == 1) {// 妈妈
			// If the date fails to parse, for example "1990/05/01", nothing for the mother is
			// stored or committed, yet the method still returns true.
			try {
				//计算出输入时间
				String dataValue = tv_item3_value.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// The parse gives midnight in the device's time zone, in milliseconds, which is
				// the unit getMather_birthday returns later.
				long millionSeconds = sdf.parse(dataValue).getTime();
				uUtils.setMather_birthday(millionSeconds);
				uUtils.setHeight(hight);
				uUtils.setWeight(weight);				
				uUtils.commit();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {// 宝宝
			// The third field holds the head size only in baby mode; in mother mode it holds the
			// date.
			float head = Float.parseFloat(tv_item3_value.getText().toString());
			uUtils.setBaby_head(head);
			Log.e("SPFXX", "setBaby_head(head)-->" + head);
			uUtils.setBaby_height(hight);
			Log.e("SPFXX", "setBaby_height(hight)-->" + hight);
			uUtils.setBaby_weight(weight);
			Log.e("SPFXX", "setBaby_weight(weight)-->" + weight);
			uUtils.commit();
		}
		return true;

	}
	
	/**
	 * 提交成长信息
	 */
	public void comitInfos() {
		String session = uUtils.getSession();
		// Without a session, no request is sent and nothing happens.
		if (!TextUtils.isEmpty(session)) {
			RequestParams params = httpInteractive.getRequestParams();
			// 如果是宝宝时，
			if (mother_status == 2) {
				if (uUtils.getBaby_Birthday() > 0) {
					// The server takes seconds, so milliseconds are divided by 1000:
					// 1,000,000,000,000 ms becomes 1,000,000,000.
					params.put("birthday", uUtils.getBaby_Birthday() / 1000);
				}
				if (uUtils.getBaby_gender() == 1
						|| uUtils.getBaby_gender() == 2) {
					params.put("baby_gender", uUtils.getBaby_gender());
				}

				if (uUtils.getBaby_weight() <= 0) {
					Toast.makeText(this, "请输入正确体重值", 500).show();
					return;
				}
				params.put("baby_weight", uUtils.getBaby_weight());
				if (uUtils.getBaby_height() <= 0) {
					Toast.makeText(this, "请输入正确身长值", 500).show();
					return;
				}
				params.put("baby_height", uUtils.getBaby_height());
				if (uUtils.getBaby_head() <= 0) {
					Toast.makeText(this, "请输入正确头围值", 500).show();
					return;
				}
				params.put("baby_head", uUtils.getBaby_head());
			}
			// 如果是母亲时，
			if (mother_status == 1) {
				// Both dates are sent as int seconds; height is checked before weight, so a bad
				// height is reported first.
				params.put("mother_birthday",
						(int) (uUtils.getMather_birthday() / 1000));
				if (uUtils.getHeight() <= 0) {
					Toast.makeText(this, "请输入正确身长值", 500).show();
					return;
				}
				params.put("height", uUtils.getHeight());
				if (uUtils.getWeight() <= 0) {
					Toast.makeText(this, "请输入正确体重值", 500).show();
					return;
				}
				params.put("weight", uUtils.getWeight());

				params.put("due_date", (int) (uUtils.getDue_date() / 1000));
			}

			// The status and session are always added, even when neither branch above ran.
			params.put("mother_status", mother_status);
			params.put("__session", session);
			pdialog = CustomeredProgressDialog.createDialog(new Handler(), this, true);

			// Every callback closes the progress dialog. Only onSuccess with a JSON code of 0 maps
			// the whole response onto UserInfo and stores it; any other code is ignored, and parse
			// exceptions go to CrashHandler.trackLog.
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
					if (data != null) {
						try {
							int returncode = HttpJsonParser.getJsonObject(data)
									.get("code").getAsInt();
							if (returncode == 0) {
								UserInfo info = gson.fromJson(data,
										UserInfo.class);
								uUtils.updateInfos(info);
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}

				}

				@Override
				public void onCodeError(int statusCode, int code) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}

				@Override
				public void onFailure(int statusCode, int code) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
			});

			// onClick finishes the activity right after this call, so these callbacks may run
			// after the screen has already closed.
			httpInteractive.post("/v4/user/profile", params);
		}
	}

}
