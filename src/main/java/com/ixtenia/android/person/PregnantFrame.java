/*
 * Builds and drives the profile form for a mother in the pregnancy state: nickname, avatar,
 * birthday, due date, height and weight, with a live BMI label. The constructor inflates the
 * layout and wires click handlers, loadUserInfo fills the fields from UserInfoUtils, and user
 * edits only change the on-screen text views. comitInfos later reads those text views back,
 * validates them and posts them as one profile request. Avatar changes go through a crop activity,
 * then onActivityResult and uploadImage. setHttpClient must be called before saving or uploading,
 * and setOnStatusChange before the status selector is used.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.DatePicker;
import com.ixtenia.android.customview.NumberInputer;
import com.ixtenia.android.customview.PreSetDatePicker;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.datepicker.StatusSelector;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Not a view itself: the host takes getView() for display and must pass its Context as an
 * Activity, because several handlers cast context to Activity.
 */
public class PregnantFrame implements View.OnClickListener{
	ImageView person_head;
	TextView person_save,status_text;
	RelativeLayout input_nickname,head_layout,birthday_select,duedate_select,
	hight_layout,weight_layout,person_status_layout;
	TextView nick_name,mother_birthday,mother_duedate,hight_text,weight_text;
	TextView bmi_title;
	Context context;
	UserInfoUtils uUtils;
	View rootView;
	Handler handler;
	PopupWindow inputWindow;
	HttpInteractive httpInteractive;
	File head_image;
	/**
	 * Chosen by the caller; a value of 1 makes a successful save open MainContentActivity before
	 * finishing, while any other value just finishes.
	 */
	int intentType;
	CustomeredProgressDialog pdialog;
	DisplayImageOptions m_options;
	OnStatusChange onStatusListen;
	
	/**
	 * Every clickable row registers this object as its listener, so all taps are routed through
	 * the single onClick below. Both the height and the weight view share one watcher, so editing
	 * either recomputes the BMI label.
	 */
	public PregnantFrame(Context context,int intenttype) {
		super();
		this.intentType = intenttype;
		gson = new Gson();
		this.context = context;
		uUtils=UserInfoUtils.get(context);
		rootView=LayoutInflater.from(context).inflate(R.layout.person_info, null);
		nick_name = (TextView)rootView.findViewById(R.id.nick_name);
		person_save = (TextView)rootView.findViewById(R.id.person_save);
		person_save.setOnClickListener(this);
		
		hight_text = (TextView)rootView.findViewById(R.id.hight_text);
		weight_text = (TextView)rootView.findViewById(R.id.weight_text);
		mother_duedate = (TextView)rootView.findViewById(R.id.mother_duedate);
		status_text = (TextView)rootView.findViewById(R.id.status_text);
		mother_birthday = (TextView)rootView.findViewById(R.id.mother_birthday);
		
		person_head = (ImageView)rootView.findViewById(R.id.person_head);
		
		person_status_layout = (RelativeLayout)rootView.findViewById(R.id.person_status_layout);
		person_status_layout.setOnClickListener(this);
		
		input_nickname = (RelativeLayout)rootView.findViewById(R.id.input_nickname);
		input_nickname.setOnClickListener(this);
		
		birthday_select = (RelativeLayout)rootView.findViewById(R.id.birthday_select);
		birthday_select.setOnClickListener(this);
		
		duedate_select = (RelativeLayout)rootView.findViewById(R.id.duedate_select);
		duedate_select.setOnClickListener(this);
		
		hight_layout = (RelativeLayout)rootView.findViewById(R.id.hight_layout);
		hight_layout.setOnClickListener(this);
		
		weight_layout = (RelativeLayout)rootView.findViewById(R.id.weight_layout);
		weight_layout.setOnClickListener(this);
									
		head_layout = (RelativeLayout)rootView.findViewById(R.id.head_layout);
		head_layout.setOnClickListener(this);
		
		bmi_title = (TextView)rootView.findViewById(R.id.bmi_title);
		
		hight_text.addTextChangedListener(textWatcher);
		weight_text.addTextChangedListener(textWatcher);
	}
	/**
	 * Ignores the stored profile and sets the due date to now plus dayoffset. The millisecond time
	 * is divided to whole seconds, the offset is added, and the sum is scaled back, so the
	 * sub-second part is dropped.
	 */
	public void clearData(){
		Calendar calendar = Calendar.getInstance();
		long ddate = calendar.getTimeInMillis();
		long temptime = ((ddate/1000)+dayoffset)*1000;
		Date d = new Date(temptime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String dString = sdf.format(d);
		mother_duedate.setText(dString);
	}
	
	/**
	 * Written by getBmi as a side effect and read right after it by the text watcher, so getBmi
	 * must run before set_bmi_title uses it.
	 */
	String type_text;
	/**
	 * 279 days in seconds (279 × 86400 = 24,105,600), added in clearData to produce a default due
	 * date.
	 */
	long dayoffset = 279*24*3600;
	/**
	 * Renders the label, a space, the number and the type in parentheses. Colour and size spans
	 * cover characters 7 up to 7 plus the number's length, which is exactly the number only when
	 * the label and its space take seven characters.
	 */
	public void set_bmi_title(String number,String type){
		
		String text1 = context.getResources().getString(R.string.info_bmi);
		String bmitext = text1+" "+number+" ("+type+")";
		SpannableString style = new SpannableString(bmitext); 
		style.setSpan(new ForegroundColorSpan(Color.parseColor("#EE848E")),
				7, number.length()+7,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(20, true), 7, number.length()+7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bmi_title.setText(style);
	}
	
	/**
	 * Height is in centimetres, so (height/10000)*height equals metres squared. The result is
	 * rounded to one decimal. For example, 60 kg and 165 cm give 60 / 2.7225 ≈ 22.04, then
	 * round(220.4)/10 = 22.0, which falls in the 18.5–23.9 band. Returns null, leaving type_text
	 * unchanged, when either value is zero or negative.
	 */
	private String getBmi(float weight,float height){
		float number = 0;
		String string = null;
		if (weight>0&&height>0) {
			number = Math.round(weight/((height/10000)*height)*10)/10.0f;
			// After rounding to one decimal the three bands leave no gap: above 23.9, from 18.5 to
			// 23.9 inclusive, and everything below 18.5.
			if (number>23.9) {
				type_text = "偏胖";
			}else if (number>=18.5&&number<=23.9) {
				type_text = "标准";
			}else {
				type_text = "偏瘦";
			}
			string = number+"";
		}
		return string;
	}
	
	/**
	 * Reads both fields on every change, not only the edited one.
	 */
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String htext = hight_text.getText().toString();
			// An empty field becomes "0.0", which makes getBmi return null, so the plain label is
			// shown instead of a number.
			if (htext==null||htext.length()<1) {
				htext = "0.0";
			}
			String wtext = weight_text.getText().toString();
			if (wtext==null||wtext.length()<1) {
				wtext = "0.0";
			}
			try {
				float hight = Float.parseFloat(htext);
				float weight = Float.parseFloat(wtext);
				String bmitext = getBmi(weight,hight);
				if (bmitext!=null) {
					set_bmi_title(bmitext, type_text);
				}else {
					bmi_title.setText(context.getResources()
							.getString(R.string.info_bmi));
				}
			} catch (Exception e) {
				bmi_title.setText(context.getResources().getString(R.string.info_bmi));
			}
		}
	};

	public View getView(){
		return rootView;
	}
	
	public void setOnStatusChange(OnStatusChange ls){
		onStatusListen = ls;
	}
	
	public void setHttpClient(HttpInteractive hInteractive){
		httpInteractive = hInteractive;
	}
	
	/**
	 * Stored dates are milliseconds. They are cut to whole seconds as int and scaled back inside
	 * getDateString. initLoaderMother runs first so m_options exists before the avatar is
	 * displayed; uploadImage also reuses these options.
	 */
	public void loadUserInfo(){
		status_text.setText("怀孕中");
		initLoaderMother();
		String m_avater = uUtils.getAvatar();
		int ddate = (int)(uUtils.getDue_date()/1000);
		mother_duedate.setText(getDateString(ddate));
		nick_name.setText(uUtils.getNickname()+"");
		int date = (int)(uUtils.getMather_birthday()/1000);
		mother_birthday.setText(getDateString(date));
		if (m_avater!=null) {
			ImageLoader.getInstance().
			displayImage(m_avater, person_head, m_options);
		}
		hight_text.setText(uUtils.getHeight()+"");
		weight_text.setText(uUtils.getWeight()+"");
	}
	
	private void initLoaderMother(){
		// The default mother drawable stands in while loading, for a null URI and on failure, so
		// person_head always shows something.
		m_options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_mother)
		.showImageForEmptyUri(R.drawable.default_mother)
		.showImageOnFail(R.drawable.default_mother)
		.cacheOnDisk(true)
		.build();
	}
	Gson gson;
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.head_layout) {
			Activity activity = (Activity)context;
			Intent intent = new Intent(context,ChangeHomeBgActivity.class);
			// Request code 1 starts the crop activity. Its result is read by onActivityResult
			// below, which uploads the cropped image.
			activity.startActivityForResult(intent,1);
		}
		if(v.getId()==R.id.bmi_layout){
			Activity activity = (Activity)context;
			Intent intent = new Intent(context,ChangeHomeBgActivity.class);
			activity.startActivity(intent);
		}
		if (v.getId()==R.id.hight_layout){
			NumberInputer number = 
					new NumberInputer((Activity)context,
							R.style.Dialog_Fullscreen, "身高", "cm",hight_text);
			number.show();
		}
		if (v.getId()==R.id.weight_layout) {
			NumberInputer number = 
					new NumberInputer((Activity)context,
							R.style.Dialog_Fullscreen, "体重", "kg",weight_text);
			number.show();
		}
		if(v.getId()==R.id.birthday_select){
			DatePicker birthdayPicker = new DatePicker(context, DatePicker.DateType.BIRTHDAY);
			birthdayPicker.setTitleDes("选择妈妈生日");
			birthdayPicker.show();
			birthdayPicker.setOnDataPickerSelectedListener(new DatePicker.DatePickerSelectListener() {
				@Override
				public void OnConfirm(String date) {
					mother_birthday.setText(date);
				}
			});
		}
		if(v.getId()==R.id.duedate_select){
			duedateSelect();
		}
		if (v.getId()==R.id.input_nickname) {
			popInput();
		}
		if (v.getId()==R.id.person_status_layout) {
			getStatus();
		}
		if (v.getId()==R.id.person_save) {
			comitInfos();
			// Set after comitInfos returns, so it is set even when validation stops the save
			// early.
			MainContentActivity.needRefreshCalendar = true;
		}
	}
	
	public void duedateSelect(){
		// Opens on the current time; the confirmed string replaces the due-date text, which
		// comitInfos later parses.
		PreSetDatePicker chooseDateDialog = new PreSetDatePicker(context, PreSetDatePicker.DateType.PREGNANCY,System.currentTimeMillis());
		chooseDateDialog.setTitleDes("选择预产期");
		chooseDateDialog.show();
		chooseDateDialog.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {
			@Override
			public void OnConfirm(String date) {
				mother_duedate.setText(date);
			}
		});
	}
	/**
	 * Fields are added only when their text is non-empty. Height and weight must parse to values
	 * above zero, otherwise a toast is shown and nothing is sent. A due date is required: without
	 * it no request is made at all. Dates are sent as whole seconds.
	 */
	public void comitInfos(){
		RequestParams params = httpInteractive.getRequestParams();
		String nickString = nick_name.getText().toString();
		if (nickString!=null&&nickString.length()>0) {
			params.put("nickname",nickString);
		}
		String mather_birthday = mother_birthday.getText().toString();
		if (mather_birthday!=null&&mather_birthday.length()>0) {
			params.put("mother_birthday",(int)(Utils.getStringToDate(mather_birthday)/1000));
		}
		String height = hight_text.getText().toString();
		if (height!=null&&height.length()>0) {
			if (!(Float.parseFloat(height)>0)) {
				Toast.makeText(context, "请输入正确身高值", 500).show();
				return;
			}
			params.put("height",height);
		}
		String weight = weight_text.getText().toString();
		if (weight!=null&&weight.length()>0) {
			if (!(Float.parseFloat(weight)>0)) {
				Toast.makeText(context, "请输入正确体重值", 500).show();
				return;
			}
			params.put("weight",weight);
		}
		String due_date = mother_duedate.getText().toString();
		if (due_date!=null&&due_date.length()>0) {
			params.put("due_date",(int)(Utils.getStringToDate(due_date)/1000));
			// The status is fixed at 1 here, matching the pregnancy state this form represents.
			params.put("mother_status",1);
			params.put("__session", uUtils.getSession());
			pdialog = CustomeredProgressDialog.createDialog(new Handler(), context,true);
			// The listener is set on the shared httpInteractive just before the post. Every
			// callback dismisses the progress dialog, so it never stays up after a reply or an
			// error.
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if(pdialog!=null&&pdialog.isShowing()){
						pdialog.dismiss();
					}
					if (data!=null) {
						try {
							int returncode = HttpJsonParser.getJsonObject(data)
									.get("code").getAsInt();
							// Runs before the success check so the server message or an error
							// dialog appears for every response code.
							verifyCode(returncode, data);
							// Only code 0 saves the returned data locally and closes the activity;
							// with any other code the form stays open.
							if (returncode==0) {
								MedicalApplication.getApp().setStateRefresh(true);
								uUtils.updateInfos(data);
								Activity activity= (Activity)context;
								if (intentType==1) {
									Intent intent = new Intent(activity,MainContentActivity.class);
									activity.startActivity(intent);
									activity.finish();
								}else{
									activity.finish();
								}
							}
						} catch(Exception e){
							e.printStackTrace();
							CrashHandler.trackLog(e);
						}
					}
				}
				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
					if(pdialog!=null&&pdialog.isShowing()){
						pdialog.dismiss();
					}
				}
				@Override
				public void onFailure(int statusCode, int code) {
					if(pdialog!=null&&pdialog.isShowing()){
						pdialog.dismiss();
					}
				}
				@Override
				public void onCodeError(int statusCode, int code) {
					if(pdialog!=null&&pdialog.isShowing()){
						pdialog.dismiss();
					}
				}
			});
			httpInteractive.post("/v4/user/profile", params);
		}else{
			Toast.makeText(context, "请输入正确的预产期", 500).show();
		}
	
	}
	
	/**
	 * Does nothing when path is null or the file is missing. On a reply with code 0, the returned
	 * url becomes the stored avatar and is committed, then shown in person_head. Every callback
	 * re-enables person_head, whatever the outcome.
	 */
	public void uploadImage(String path){
		if (path!=null) {
			head_image = new File(path);
			RequestParams params = httpInteractive.getRequestParams();
			if (head_image!=null&&head_image.exists()) {
				try {
					// If the file cannot be opened, the exception is only printed and the request
					// is still posted without the file.
					params.put("upfile1", head_image, "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.put("__session",uUtils.getSession());
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String result) {
						if (result!=null) {
							try {
								int returncode = HttpJsonParser.getJsonObject(result)
										.get("code").getAsInt();
								if (returncode==0) {
									Toast.makeText(context, "上传成功", 500).show();
									String urlString = HttpJsonParser.getJsonObject(result)
											.get("url").getAsString();
									uUtils.setAvatar(urlString);
									uUtils.commit();
									Log.e("SPFXX","xxxxx  urlString-->"+urlString);
									Log.e("SPFXX","xxxxx  person_head-->"+person_head);
									ImageLoader.getInstance().displayImage(urlString, person_head, m_options);
									}
							} catch(Exception e){
								e.printStackTrace();
								CrashHandler.trackLog(e);
							}
						}
						person_head.setEnabled(true);
						}
					@Override
					public void onNetWorkError(int statusCode, int code,
							String errorMsg) {
						person_head.setEnabled(true);
					}
					@Override
					public void onFailure(int statusCode, int errorCode) {
						person_head.setEnabled(true);
					}
					
					@Override
					public void onCodeError(int statusCode, int code) {
						person_head.setEnabled(true);
					}
				});
				httpInteractive.post("/user/avatar", params);
			}
		}
	}
	
	/**
	 * Posting with a zero delay defers the toggle until after the current message, so it runs
	 * after the popup has been shown. toggleSoftInput flips the keyboard's state rather than
	 * forcing it open.
	 */
	private void popupInputMethodWindow(final EditText e) {
		handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) e.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * The popup edits a separate EditText, and nick_name only changes when confirm is tapped with
	 * non-empty text.
	 */
	public void popInput() {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context)
				.inflate(R.layout.pop_input, null);
		inputWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final EditText input_content = (EditText) view
				.findViewById(R.id.input_content);
		input_content.setHint(R.string.nick_hint);
		input_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Caps the nickname at 20 bytes in gb2312, where ASCII characters take one byte
				// and Chinese characters two, so about 10 Chinese characters fit. Going over drops
				// the last character. setText fires this callback again, so trimming repeats until
				// the text fits. The cursor is then moved to the end.
				try {
					byte[] strBytes;
						strBytes = s.toString().getBytes("gb2312");
						int num =  strBytes.length;
				        if(num>20){
				            String custStr = s.subSequence(0, s.length()-1).toString();
				            if(custStr!=s){
				            	input_content.setText(custStr);
				            	input_content.setSelection(input_content.getText().length());
				            }
				          }
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		TextView comfirm = (TextView) view.findViewById(R.id.comfirm);
		input_content.setFocusable(true);
		comfirm.setFocusable(true);
		// On many Android versions a non-null background is needed for setOutsideTouchable to
		// dismiss the window on outside taps.
		inputWindow.setBackgroundDrawable(new ColorDrawable());
		inputWindow.setOutsideTouchable(true);
		inputWindow.setAnimationStyle(R.style.AnimationPreview);
		inputWindow.update();
		inputWindow.setTouchable(true);
		inputWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		inputWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputWindow.setFocusable(true);
		// Anchored to the root layout's main view at bottom centre. The keyboard request comes
		// after showAtLocation so it applies to the visible popup.
		inputWindow.showAtLocation((View) rootView.findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupInputMethodWindow(input_content);
		comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputWindow.dismiss();
				String inputtext = input_content.getText().toString();
				if (inputtext!=null&& inputtext.length()>=1) {
					nick_name.setText(inputtext+"");
				}
			}
		});
	}
	
	public void setName(String name){
		if (name!=null&&nick_name!=null) {
			nick_name.setText(name);
		}
	}
	
	public String getName(){
		if (nick_name!=null) {
			return nick_name.getText().toString();
		}else {
			return null;
		}
	}
	
	/**
	 * Codes 1 and 2 are forwarded to onStatusListen and any other code is ignored. The listener
	 * must be set through setOnStatusChange before this runs.
	 */
	public void getStatus() {
		StatusSelector selector = new StatusSelector(context, 1);
		selector.show();
		selector.setOnDailogListener(new StatusSelector.OnDailogListener() {
			@Override
			public void OnDailogListen(int code,View view) {
				if (code==1){
					onStatusListen.OnStatusChangeListen(1);					
				}
				if (code==2) {
					onStatusListen.OnStatusChangeListen(2);
					}
			}
		});
	}
	
	/**
	 * For code 0, any non-empty msg from the server is shown as a toast. Codes 1–6, 11 and 12 each
	 * open a dialog with a fixed message, and any other code shows nothing.
	 */
	public void verifyCode(int code,String data){
		switch (code) {
		case 0:
			JsonObject jsObj = HttpJsonParser.getJsonObject(data)
			.getAsJsonObject();  
			JsonElement msgElement = jsObj.get("msg");
			if (msgElement != null) {
				String msg = msgElement.getAsString();
				if (!TextUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, 0).show();
				}
			}
			break;
		case 1:
			showDialog("昵称不合法");
			break;
		case 2:
			showDialog("妈妈状态不合法");
			break;
		case 3:
			showDialog("孕期格式错误");
			break;
		case 4:
			showDialog("孕期必须在将来的280天内");
			break;
		case 5:
			showDialog("妈妈生日格式错误");
			break;
		case 6:
			showDialog("妈妈生日不能大于现在");
			break;
		case 11:
			showDialog("没有需要更新的字段");
			break;
		case 12:
			showDialog("更新失败，请输入有效值");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Takes seconds and formats them in the default time zone as "yyyy-M-d", so months and days
	 * have no leading zero. This is the same pattern that comitInfos parses back through
	 * Utils.getStringToDate.
	 */
	public String getDateString(int time){
		
		long tl = time*1000l; 
		Date d = new Date(tl);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String dString = sdf.format(d); 
		return dString;
	}
	
	CustomDialog customDialog;
	/**
	 * A new dialog is made for each call and kept in customDialog, replacing the earlier
	 * reference.
	 */
	public void showDialog(String title){
		customDialog = new CustomDialog(context).setTitle(title);	
		customDialog.show();
	}
	
	/**
	 * Returns null for a null intent. Otherwise it decodes the image at the "crop_image_uri"
	 * extra.
	 */
	private Bitmap readCropImage(Intent intent) {
		Bitmap bitmap = null;
		if (intent == null)
			return bitmap;
		Uri uri = intent.getParcelableExtra("crop_image_uri");
		bitmap = getBitmap(uri);
		return bitmap;
	}

	/**
	 * 裁剪后的图片解析成bitmap
	 * 
	 * @param uri
	 * @return 裁剪后的图片bitmap
	 */
	private Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			is = getInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * A file scheme is opened as a plain path; any other scheme goes through the ContentResolver.
	 * A missing file yields null instead of throwing.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream inputStream = null;
		boolean isFile = mUri.getScheme().equals("file");

		try {
			inputStream = isFile ? new FileInputStream(mUri.getPath())
					: context.getContentResolver().openInputStream(mUri);
		} catch (FileNotFoundException e) {
		}
		return inputStream;
	}
	
	/**
	 * Only RESULT_OK is handled. The decoded bitmap serves only as a check that the crop is
	 * readable; the upload uses the same URI's path.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Bitmap bitmap = readCropImage(data);
			if (bitmap != null) {
				Uri uri = data
						.getParcelableExtra("crop_image_uri");
				try {
					uploadImage(uri.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
