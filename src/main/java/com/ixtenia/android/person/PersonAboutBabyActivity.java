/*
 * Lets the user edit baby profile fields: nickname, birthday, gender, height and weight. Each row
 * opens its own editor (a text popup, a date popup, an in-place toggle or a number picker) and
 * then calls startRequest. That call posts just that field, with mother_status 2 and the session,
 * to "/user/profile". On a reply whose code is 0, it merges the response into UserInfoUtils, flags
 * the app for refresh and updates the row text. The islock flag is shared: the name, date, height
 * and weight editors set it before a request, and every result callback clears it.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.NumberPickerWindow;
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.interfaces.NumberPickerSelectListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PersonAboutBabyActivity extends Activity implements OnClickListener {
	TextView baby_nick_name;
	TextView baby_birthday;
	TextView baby_gender;
	TextView baby_hight;
	TextView baby_weight;
	ImageView backView;
	TextView descView;
	TextView operaView;
	RelativeLayout baby_nick_layout;
	RelativeLayout baby_birthday_layout;
	RelativeLayout baby_gender_layout;
	RelativeLayout baby_hight_layout;
	RelativeLayout baby_weight_layout;
	String baby_nickString;
	String baby_birthdayString;
	/**
	 * Gender code. Only 1 and 2 are ever assigned, and the toggle in onClick swaps between them.
	 */
	int b_grander=1;
	/**
	 * True while a name, birthday, height or weight request is in flight. While it is set, taps on
	 * the nickname and birthday rows are ignored; the other rows do not check it.
	 */
	boolean islock=false;
	/**
	 * Last values picked in the number pickers, sent by flags 4 and 5 and shown with their unit
	 * once the server accepts them.
	 */
	float height,weight;

	PopupWindow inputWindow;
	PopupWindow mPopupWindow;
	PopupWindow dateWindow;
	CustomDialog customDialog;

	private HttpInteractive httpInteractive;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_about_baby);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		httpInteractive=HttpInteractive.getInstance(this);
		
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView = (TextView) findViewById(R.id.title_opera);
		descView.setText(this.getResources().getString(R.string.person_about_baby));
		backView.setOnClickListener(this);
		baby_nick_layout=(RelativeLayout)findViewById(R.id.baby_nick_layout);
		baby_nick_layout.setOnClickListener(this);
		baby_birthday_layout=(RelativeLayout)findViewById(R.id.baby_birthday_layout);
		baby_birthday_layout.setOnClickListener(this);
		baby_gender_layout=(RelativeLayout)findViewById(R.id.baby_gender_layout);
		baby_gender_layout.setOnClickListener(this);
		baby_hight_layout=(RelativeLayout)findViewById(R.id.baby_hight_layout);
		baby_hight_layout.setOnClickListener(this);
		baby_weight_layout=(RelativeLayout)findViewById(R.id.baby_weight_layout);
		baby_weight_layout.setOnClickListener(this);

		baby_nick_name=(TextView)findViewById(R.id.baby_nick_name);
		baby_birthday=(TextView)findViewById(R.id.baby_birthday);
		// The birthday row starts with today's date, not a stored birthday.
		baby_birthday.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		baby_gender=(TextView)findViewById(R.id.baby_gender);
		baby_hight=(TextView)findViewById(R.id.baby_hight);
		baby_weight=(TextView)findViewById(R.id.baby_weight);

		if(b_grander==1){
			baby_gender.setText("男孩");
		}
		if(b_grander==2){
			baby_gender.setText("女孩");
		}

	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.title_back){
			finish();
		}
		if(v.getId()==R.id.baby_nick_layout){
			// Another request is still in flight, so this tap is dropped and no popup opens.
			if(islock){
				return;
			}
			popInput(0);
		}
		if(v.getId()==R.id.baby_birthday_layout){
			if(islock){
				return;
			}

			initSelectDay();
		}

		if(v.getId()==R.id.baby_gender_layout){
			// The gender flips and its label changes before the request is sent. None of the
			// failure callbacks revert it, so a failed request leaves the new value on screen.
			if(b_grander==1){
				baby_gender.setText("女孩");
				b_grander=2;

			}else {
				baby_gender.setText("男孩");
				b_grander=1;
			}

			// Gender changes do not set islock, so they can overlap a pending request.
			startRequest(3, baby_gender_layout);
		}
		if(v.getId()==R.id.baby_hight_layout){

			NumberPickerWindow window=new NumberPickerWindow(this,baby_hight, 2,new NumberPickerSelectListener() {

				@Override
				public void selectComplete(String value) {
					if(!islock){
						islock=true;
					}
					// Float.valueOf throws NumberFormatException if the picker returns text that
					// is not a number.
					height=Float.valueOf(value);
					startRequest(4, baby_hight_layout);

				}
			});
			window.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM, 0, 0);
		}
		if(v.getId()==R.id.baby_weight_layout){

			NumberPickerWindow window=new NumberPickerWindow(this,baby_weight, 3,new NumberPickerSelectListener() {

				@Override
				public void selectComplete(String value) {
					if(!islock){
						islock=true;
					}
					weight=Float.valueOf(value);
					startRequest(5, baby_weight_layout);
				}
			});
			window.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM, 0, 0);
		}

	}

	// flag picks the profile field to send: 1 name, 2 birthday, 3 gender, 4 height, 5 weight
	public void startRequest(final int flag, final View view) {
		// Each call adds only the field chosen by flag. A flag outside 1 to 5 sends only
		// mother_status and the session.
		RequestParams params = httpInteractive.getRequestParams();
		if(flag==1){
			params.put("baby_name", baby_nickString);
		}
		if(flag==2){
			params.put("birthday", baby_birthdayString);
		}
		if(flag==3){
			params.put("baby_gender", b_grander);
		}
		if(flag==4){
			params.put("baby_height", height);
		}
		if(flag==5){
			params.put("baby_weight", weight);
		}

		params.put("mother_status", 2);
		params.put("__session", UserInfoUtils.get(this).getSession());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(data!=null){
					// Reads "code" from the JSON reply; verifyCode shows a toast only for 0.
					int  returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					verifyCode(returncode);
					if(returncode==0){
						UserInfoUtils.get(PersonAboutBabyActivity.this).updateInfos(data);
						UserInfoUtils u = UserInfoUtils.get(PersonAboutBabyActivity.this); u.setMother_status(2); u.commit();
						if(flag==2){
							// baby_birthdayString holds seconds as text, so multiplying by 1000
							// stores milliseconds; "1500000000" becomes 1500000000000.
							u.setBaby_Birthday(Long.parseLong(baby_birthdayString) * 1000l); u.commit();						}

						MedicalApplication.getApp().setStateRefresh(true);
						// The view identity picks which row label to update. Birthday passes null
						// and gender passes its own layout, so neither matches; both labels were
						// already set before the request.
						if(view==baby_nick_layout){
							baby_nick_name.setText(baby_nickString);
						}
						if(view==baby_hight_layout){
							baby_hight.setText(height+"CM");
						}
						if(view==baby_weight_layout){
							baby_weight.setText(weight+"KG");
						}

					}
				}
				// The lock is released on every success callback, even when data is null or the
				// code is not 0.
				islock=false;
			}

			@Override
			public void onCodeError(int statusCode, int code) {

				islock=false;
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {

				islock=false;
			}

			@Override
			public void onFailure(int statusCode, int code) {
				islock=false;
			}
		});
		httpInteractive.post("/user/profile", params);

	}

	Handler handler;
	private void popupInputMethodWindow(final EditText e) { 
		handler = new Handler(); 
		// Posted with no delay so the toggle runs after the popup's show call has returned.
		// toggleSoftInput flips the keyboard state instead of forcing it open.
		handler.postDelayed(new Runnable() { 
			@Override 
			public void run() { 
				InputMethodManager inputMethodManager = (InputMethodManager) e.getContext() 
						.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputMethodManager.toggleSoftInput(0, 
						InputMethodManager.HIDE_NOT_ALWAYS); 
			} 
		}, 0); 
	} 
	public void popInput(final int flag){
		final RelativeLayout view=(RelativeLayout)LayoutInflater.from(this).inflate(R.layout.pop_input, null);
		inputWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		final EditText input_content=(EditText)view.findViewById(R.id.input_content);

		final TextView comfirm=(TextView)view.findViewById(R.id.comfirm);
		input_content.setFocusable(true);
		comfirm.setFocusable(true);
		inputWindow.setBackgroundDrawable(new ColorDrawable());
		inputWindow.setOutsideTouchable(true);
		inputWindow.setAnimationStyle(R.style.AnimationPreview);
		inputWindow.update();
		inputWindow.setTouchable(true);
		inputWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The popup must be focusable for the EditText to take keyboard input; INPUT_METHOD_NEEDED
		// and ADJUST_RESIZE let the keyboard push the popup up.
		inputWindow.setFocusable(true);
		inputWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		popupInputMethodWindow(input_content);

		comfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputWindow.dismiss();
				inputtext = input_content.getText().toString();
				// toString() never returns null, so the length check alone rejects an empty entry;
				// in that case no request is sent and the lock is not touched.
				if(inputtext!=null&&inputtext.length()>=1)
				{
					if(!islock){
						islock=true;
					}
					baby_nickString=inputtext;
					startRequest(1, baby_nick_layout);
				}

			}
		});
	}
	String inputtext;
	public void initSelectDay(){
		final LinearLayout view=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.mydate_picker, null);
		dateWindow=new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		dateWindow.setBackgroundDrawable(new ColorDrawable());
		dateWindow.setOutsideTouchable(true);
		TextView show_notice = (TextView) view.findViewById(R.id.show_notice);
		final TextView comfirm_date=(TextView)view.findViewById(R.id.comfirm_date);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);    
		datePicker.setDatePicker(true);

		show_notice.setText("选择宝宝出生日期");
		comfirm_date.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Calendar starts at the current moment with only the year, month and day
				// replaced. Formatting to yyyy-MM-dd and parsing back drops the time of day, so
				// the result is local midnight of the chosen day.
				Calendar c = Calendar.getInstance();    
				c.set(Calendar.YEAR, datePicker.getYear());
				c.set(Calendar.MONTH, datePicker.getMonth());
				c.set(Calendar.DATE, datePicker.getDay());
				Date d=c.getTime();
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
				String dString=sdf.format(d);
				baby_birthday.setText(dString);
				long millionSeconds=0;

				try {
					millionSeconds=sdf.parse(dString).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The value is stored as whole seconds, the unit that startRequest later scales
				// back to milliseconds.
				int time=(int) (millionSeconds/1000);
				baby_birthdayString=time+"";
				if(!islock){
					islock=true;
				}
				// A null view means the success callback updates no label; the date text was
				// already set above.
				startRequest(2,null);
				dateWindow.dismiss();

			}
		});

		dateWindow.setAnimationStyle(R.style.AnimationPreview);
		dateWindow.update();
		dateWindow.setTouchable(true);
		dateWindow.setFocusable(true);
		dateWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	public void verifyCode(int code){
		switch(code){
		case 0: 
			Toast.makeText(this, "修改成功", 500).show(); 
			break;  

		default:
			break;
		}
	}

	public String getDateString(int time){
		// The multiplication is done in long because seconds times 1000 overflows an int;
		// 1500000000 × 1000 is far beyond Integer.MAX_VALUE.
		long tl=time*(long)1000;
		Date d=new Date(tl);
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");

		String dString=sdf.format(d);
		return dString;

	}

	public void showDialog(String title) {  
		customDialog=new CustomDialog(this).setTitle(title);
		customDialog.show();

	}



	@Override
	public void onBackPressed() {
		finish();
	}
	@Override  
	public void onResume() {  
		super.onResume();  
		// Each resume is reported to the Umeng analytics agent and paired with the onPause report
		// below.
		MobclickAgent.onResume(this);  
	}  

	@Override  
	public void onPause() {  
		super.onPause();  
		MobclickAgent.onPause(this);  
	} 
}
