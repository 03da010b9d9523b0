/*
 * Shows and edits the profile of a mother who already has a baby: her nickname and avatar, plus
 * the baby's name, birthday, gender, height and weight. onResume reloads every value from
 * UserInfoUtils, or hands off to PersonInfoActivity when the stored mother status is "1". Each
 * edit comes from a popup (text input, date picker, number picker) or a toggle. The new value is
 * kept in a field, and startRequest posts that one field to /user/profile. The avatar goes through
 * ChangeHomeBgActivity for cropping, then uploadImage posts it to /user/avatar. The islock flag is
 * set by every edit except the gender toggle and cleared in the profile request's callbacks; while
 * it is true, the birthday and nickname rows ignore clicks.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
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
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfo.Detail;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.NumberPickerWindow;
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.interfaces.NumberPickerSelectListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 已经有小孩的个人信息界面
 */
public class PersonAlreadyInfoActivity extends Activity implements OnClickListener {

	ImageView backView,person_head,person_status_row;
	Handler handler;
	TextView descView,nick_name,operaView;
	CustomDialog customDialog;
	//父亲or母亲的图片选项设置
	DisplayImageOptions m_options,f_options;
	HttpInteractive httpInteractive;
	PopupWindow mPopupWindow,dateWindow,inputWindow;
	Gson gson;
	TextView baby_gender, baby_hight, baby_weight, baby_nick_name,
	baby_birthday;
	File head_image;
	RelativeLayout input_nickname;
	RelativeLayout baby_nick_layout, baby_hight_layout, baby_weight_layout,
	baby_birthday_layout, person_status_layout,baby_gender_layout;

	/**
	 * Values waiting to be sent: startRequest reads these fields according to its flag, so each
	 * caller must assign the field before it calls startRequest.
	 */
	String nickString;//宝妈昵称 
	String baby_nickString;//宝宝昵称
	String baby_birthdayString;//宝宝出生日期
	String inputtext;
	/**
	 * Kept in sync with the label: the gender toggle and loadUserInfo set both the label and this
	 * field, and startRequest sends the field when its flag is 3.
	 */
	int gender;//宝宝性别 1男孩 2女孩
	float height,weight;
	UserInfoUtils userInfo;
	private String mother_status; //母亲状态
	/**
	 * True from the moment an edit request is started until one of the startRequest callbacks
	 * runs. The birthday and nickname click handlers return early while it is set.
	 */
	boolean islock=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// can only be installed after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	    setContentView(R.layout.person_already_info);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

	    gson=new Gson();
	    backView=(ImageView)findViewById(R.id.title_back);
	    descView=(TextView)findViewById(R.id.title_desc);
	    nick_name=(TextView)findViewById(R.id.nick_name);
	    backView.setImageResource(R.drawable.left_return_btn);
	    operaView=(TextView)findViewById(R.id.title_opera);
	    operaView.setVisibility(View.VISIBLE);
	    operaView.setText("保存");
	    baby_gender=(TextView)findViewById(R.id.baby_gender);
	    baby_hight=(TextView)findViewById(R.id.baby_hight);
	    baby_weight=(TextView)findViewById(R.id.baby_weight);
	    baby_nick_name=(TextView)findViewById(R.id.baby_nick_name);
	    baby_birthday=(TextView)findViewById(R.id.baby_birthday);
	    descView.setText(getResources().getString(R.string.person_my_info));
	    backView.setOnClickListener(this);
	    person_status_row=(ImageView)findViewById(R.id.person_status_row);
	    person_status_row.setOnClickListener(this);
	    input_nickname=(RelativeLayout)findViewById(R.id.input_nickname);
	    input_nickname.setOnClickListener(this);
	    person_head=(ImageView)findViewById(R.id.person_head);
	    person_head.setOnClickListener(this);
	    baby_nick_layout=(RelativeLayout)findViewById(R.id.baby_nick_layout);
	    baby_nick_layout.setOnClickListener(this);
	    baby_hight_layout=(RelativeLayout)findViewById(R.id.baby_hight_layout);
	    baby_hight_layout.setOnClickListener(this);
	    baby_weight_layout=(RelativeLayout)findViewById(R.id.baby_weight_layout);
	    baby_weight_layout.setOnClickListener(this);
	    baby_birthday_layout=(RelativeLayout)findViewById(R.id.baby_birthday_layout);
	    baby_birthday_layout.setOnClickListener(this);
	    person_status_layout=(RelativeLayout)findViewById(R.id.person_status_layout);
	    person_status_layout.setOnClickListener(this);
	    baby_gender_layout=(RelativeLayout)findViewById(R.id.baby_gender_layout);
	    baby_gender_layout.setOnClickListener(this);
	}

	/**
	 * Fills every profile view from the locally stored UserInfoUtils. It runs from onResume, so
	 * the screen also refreshes after returning from PersonStatusActivity or another screen that
	 * changed the stored info.
	 */
	private void loadUserInfo() {
		httpInteractive=HttpInteractive.getInstance(this);
		userInfo=UserInfoUtils.get(this);
		String m_avater=userInfo.getAvatar();
		if(userInfo!=null){
			{
				UserInfoUtils detail = userInfo;
				mother_status=String.valueOf(detail.getMother_status());
				// A status of "1" belongs to the other profile screen, so this one starts
				// PersonInfoActivity and finishes. The code below still fills the views before the
				// activity closes.
				if(TextUtils.equals(mother_status, "1")){
					Intent intent=new Intent(this,PersonInfoActivity.class);
					startActivity(intent);
					finish();
				}
				String babyname=detail.getBaby_name();
				// The stored birthday is treated as milliseconds and cut to whole seconds, then
				// widened back with a long multiply. For example, 1400000000123 becomes 1400000000
				// and then 1400000000000 before it is formatted as yyyy-MM-dd.
				int babybirth = (int) (detail.getBaby_Birthday() / 1000);
				long b = babybirth*1000l;
				Date d = new Date(b);
				SimpleDateFormat sdf =new java.text.SimpleDateFormat("yyyy-MM-dd");
				String dString = sdf.format(d);
				baby_nick_name.setText(babyname);
				baby_birthday.setText(dString);
				gender=detail.getBaby_gender();
				// Only 1 and 2 set a label, so any other stored gender leaves the layout's default
				// text in place.
				if(gender==1){
					baby_gender.setText("男孩");
				}
				if(gender==2){
					baby_gender.setText("女孩");
				}
				
				float hight=detail.getBaby_height();
				float weight=detail.getBaby_weight();
				baby_hight.setText(hight+"CM");
				baby_weight.setText(weight+"KG");
				nick_name.setText(userInfo.getNickname());
				if(m_avater!=null){
					ImageLoader.getInstance().displayImage(m_avater,person_head,m_options);//加载头像
				}
			}
		}
	}
	
	@Override
	protected void onResume() {
		// loadUserInfo also creates httpInteractive, which the click handlers need. Every request
		// therefore depends on onResume having run first.
		loadUserInfo();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Builds the image options for the mother avatar: the default mother drawable stands in while
	 * the image loads, when the URI is empty and when loading fails, and downloaded images are
	 * cached on disk.
	 */
	public void initLoaderMother(){
		m_options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_mother)
		.showImageForEmptyUri(R.drawable.default_mother)
		.showImageOnFail(R.drawable.default_mother)
		.cacheOnDisk(true)
		.build();
	}
	
	public void initLoaderFather(){
		f_options=new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.peron_default_father)
		.showImageForEmptyUri(R.drawable.peron_default_father)
		.showImageOnFail(R.drawable.peron_default_father)
		.cacheOnDisk(true)
		.build();
	}

	
	
	/**
	 * Handles every clickable row with separate ifs on the view id. Only one id can match, so at
	 * most one branch runs per click.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			PersonFragment.NEED_REFRESH=true;
			finish();
		}
		if (v.getId() == R.id.baby_gender_layout) {
			// Flips between boy (1) and girl (2). Any other value, including the initial 0,
			// becomes 1. The label is updated before the request, so a failed request leaves the
			// shown value changed.
			if (gender==0x01) {
				baby_gender.setText("女孩");
				gender=0x02;
			}
			else{				
				baby_gender.setText("男孩");
				gender=0x01;
			}
			startRequest(3, baby_gender_layout);
		}
		if (v.getId() == R.id.person_head) {
			Intent intent = new Intent(this, ChangeHomeBgActivity.class);
			startActivityForResult(intent, 1);
		}
		if (v.getId() == R.id.baby_hight_layout) {
			// The numeric argument appears to pick the picker mode, 2 for height and 3 for weight.
			// The picker also receives the label it works with.
			NumberPickerWindow window = new NumberPickerWindow(this,baby_hight,2, new NumberPickerSelectListener() {
				@Override
				public void selectComplete(String value) {
					if(!islock){
						islock=true;
					}
					// Float.valueOf throws NumberFormatException if the picker hands back text
					// that is not a number.
					height=Float.valueOf(value);
					startRequest(4,baby_hight_layout);
				}
			});
			window.showAtLocation((View) findViewById(R.id.main),	Gravity.BOTTOM, 0, 0);
		}
		if (v.getId() == R.id.baby_weight_layout) {
			NumberPickerWindow window = new NumberPickerWindow(this,baby_weight,3, new NumberPickerSelectListener() {
				@Override
				public void selectComplete(String value) {
					if(!islock){
						islock=true;
					}
					weight=Float.valueOf(value);
					startRequest(5,baby_weight_layout);
				}
			});
			window.showAtLocation((View) findViewById(R.id.main),Gravity.BOTTOM, 0, 0);
		}
		if (v.getId() == R.id.baby_birthday_layout) {
			// A pending profile request blocks these popups. Height, weight and gender do not
			// check the lock.
			if(islock){
				return;
			}
			initSelectDay();
		}
		if (v.getId() == R.id.input_nickname) {
			if(islock){
				return;
			}
			popInput(0);
		}
		if (v.getId() == R.id.baby_nick_layout) {
			if(islock){
				return;
			}
			popInput(1);
		}

		if (v.getId() == R.id.person_status_layout) {
			Intent intent = new Intent(this, PersonStatusActivity.class);
			intent.putExtra("MOTHER_STATUS",mother_status);
			startActivity(intent);
		}
	}

	/**
	 * Sends a single profile field chosen by flag: 0 nickname, 1 baby name, 2 birthday in seconds,
	 * 3 gender, 4 height, 5 weight. The session is always added. A flag outside 0 to 5 posts only
	 * the session. view names the row that was edited, so the success handler knows which label to
	 * update.
	 */
	public void startRequest(int flag,final View view){
		RequestParams params =httpInteractive.getRequestParams();
		//昵称
		if(flag==0){
			params.put("nickname", nickString);
		}
		//宝宝昵称
		if(flag==1){
			params.put("baby_name", baby_nickString);
		}
		//宝宝出生日期
		if(flag==2){
			params.put("birthday", baby_birthdayString);
		}
		//宝宝性别
		if(flag==3){
			params.put("baby_gender", gender);
		}
		//宝宝身高
		if(flag==4){
			params.put("baby_height", height);
		}
		//宝宝体重
		if(flag==5){
			params.put("baby_weight", weight);
		}
		
		params.put("__session", UserInfoUtils.get(this).getSession());
		Log.i("param", "flag=" + flag);
		// The listener is set right before post so that this request's response lands in these
		// callbacks. Every callback clears islock, so the lock is released whether the request
		// succeeds, fails or hits a network error.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					//json解析
					int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					// verifyCode already shows a toast for code 0, and the branch below shows
					// another. The stored info is updated from the response whatever the code is.
					verifyCode(returncode);
					UserInfoUtils.get(PersonAlreadyInfoActivity.this).updateInfos(data);
					if(returncode==0){
						Toast.makeText(PersonAlreadyInfoActivity.this, "修改成功", 500).show();
						// Views are compared by reference. Birthday sends a null view and gender
						// has already updated its label, so neither changes a label here.
						if(view==input_nickname){
							nick_name.setText(nickString);
						}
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
		httpInteractive.post("/user/profile",params);
	}
	
	/**
	 * Uploads the cropped image as upfile1 with an image/jpeg type. It only posts when the path is
	 * non-null and the file exists. On code 0, the returned url is saved as the avatar in
	 * UserInfoUtils and shown in person_head.
	 */
	public void uploadImage(String path) {
		if (path != null) {
			head_image = new File(path);
			RequestParams params =httpInteractive.getRequestParams();
			if (head_image != null && head_image.exists()) {
				try {
					params.put("upfile1", head_image, "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.put("__session", UserInfoUtils.get(this).getSession());
				httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					
					@Override
					public void onSuccess(int statusCode, int code, String data) {
						if (data != null) {
							int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
							if(returncode==0){
								String urlString=HttpJsonParser.getJsonObject(data).get("url").getAsString();
								UserInfoUtils u = UserInfoUtils.get(PersonAlreadyInfoActivity.this); u.setAvatar(urlString); u.commit();
								ImageLoader.getInstance().displayImage(urlString,person_head,m_options);//加载头像	
							}
						}
						// Each of the four callbacks re-enables the head image, so the avatar can
						// be tapped again after any outcome.
						person_head.setEnabled(true);
					}
					
					@Override
					public void onNetWorkError(int statusCode, int code, String data) {
						person_head.setEnabled(true);	
					}
					
					@Override
					public void onFailure(int statusCode, int code) {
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
	 * 弹出键盘
	 */
	private void popupInputMethodWindow(final EditText e) {
		// Posting with a zero delay runs the toggle on a later pass of the main loop, after the
		// popup has been shown and can take focus. toggleSoftInput opens the keyboard if it is
		// hidden.
		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) e
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * Shows a bottom text-input popup. Flag 0 edits the mother's nickname and flag 1 the baby's
	 * name. Other flags show the popup without the length limit, and their confirm does nothing.
	 */
	public void popInput(final int flag) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.pop_input, null);
		inputWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		final EditText input_content = (EditText) view
				.findViewById(R.id.input_content);
		if(flag==0||flag==1){
			input_content.setHint(R.string.nick_hint);
			input_content.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	                try {
	                    // Caps input at 20 bytes in GB2312, so about 10 Chinese characters or 20
	                    // ASCII characters fit. Typing an 11th Chinese character gives 22 bytes,
	                    // and the last character is dropped. setText fires this watcher again, so
	                    // it keeps trimming one character at a time until the text fits.
	                    byte[] strBytes = s.toString().getBytes("gb2312");
	                    if(strBytes.length > 20){
	                        String custStr = s.subSequence(0, s.length() - 1).toString();
	                        if(custStr != s){
	                            input_content.setText(custStr);
	                            input_content.setSelection(input_content.getText().length());
	                        }
	                    }
	                } catch (UnsupportedEncodingException e) {
	                    e.printStackTrace();
	                }
	            }
	            
	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count,
	                    int after) {
	            }
	            
	            @Override
	            public void afterTextChanged(Editable s) {
	            }
			});
		}
		TextView comfirm = (TextView) view.findViewById(R.id.comfirm);
		input_content.setFocusable(true);
		comfirm.setFocusable(true);

		inputWindow.setBackgroundDrawable(new ColorDrawable());
		inputWindow.setOutsideTouchable(true);
		inputWindow.setAnimationStyle(R.style.AnimationPreview);
		inputWindow.update();
		inputWindow.setTouchable(true);
		// The popup needs the input method, and resize mode keeps the input row above the
		// keyboard.
		inputWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputWindow.setFocusable(true);
		inputWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupInputMethodWindow(input_content);
		comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputWindow.dismiss();
				inputtext = input_content.getText().toString();
				// An empty entry just closes the popup without sending anything or taking the
				// lock.
				if(inputtext!=null&&inputtext.length()>=1){
					if(flag==0){
						if(!islock){
							islock=true;
						}
						nickString = inputtext;
						startRequest(flag,input_nickname);
					}
					if(flag==1){
						if(!islock){
							islock=true;
						}
						baby_nickString=inputtext;
						startRequest(flag,baby_nick_layout);
					}
				}
				
			}
		});

	}

	/**
	 * Shows a bottom date-picker popup for the baby's birthday. On confirm it updates the label at
	 * once, stores the date as a seconds string in baby_birthdayString, and posts it with flag 2.
	 */
	@SuppressWarnings("deprecation")
	public void initSelectDay() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.mydate_picker, null);
		dateWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		dateWindow.setBackgroundDrawable(new ColorDrawable());
		dateWindow.setOutsideTouchable(true);
		TextView show_notice = (TextView) view.findViewById(R.id.show_notice);
		TextView comfirm_date = (TextView) view
				.findViewById(R.id.comfirm_date);
		final DatePicker datePicker = (DatePicker) view
				.findViewById(R.id.datePicker);
		datePicker.setDatePicker(true);
		show_notice.setText("选择宝宝出生日期");
			comfirm_date.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// getInstance carries the current time of day. Formatting to yyyy-MM-dd and
					// parsing back drops it, so the value sent is local midnight of the chosen
					// day.
					Calendar c = Calendar.getInstance();
					c.set(Calendar.YEAR, datePicker.getYear());
					c.set(Calendar.MONTH, datePicker.getMonth());
					c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
					Date d = c.getTime();
					SimpleDateFormat sdf =new java.text.SimpleDateFormat("yyyy-MM-dd");  
					String dString = sdf.format(d);
					baby_birthday.setText(dString);
					// If parsing failed, the value sent would be "0".
					long millionSeconds = 0;
					try {
						millionSeconds = sdf.parse(dString).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// Seconds since the epoch fit in an int for present-day dates. For example,
					// midnight near 1.5e12 ms becomes about 1500000000.
					int time=(int)(millionSeconds/1000);
					baby_birthdayString=time+"";
					if(!islock){
						islock=true;
					}
					startRequest(2, null);
					dateWindow.dismiss();
				}
			});
		dateWindow.setAnimationStyle(R.style.AnimationPreview);
		dateWindow.update();
		dateWindow.setTouchable(true);
		dateWindow.setFocusable(true);
		dateWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Only code 0 gives feedback, a success toast. Every other code is silent here.
	 */
	public void verifyCode(int code){
		switch (code) {
		case 0:			
			Toast.makeText(this, "修改成功", 500).show();
			break;
		default:
			break;
		}
	}
	
	
	public String getDateString(int time){
		// The 1000l literal makes the multiply happen in long. 1500000000 times 1000 in int
		// arithmetic would overflow, but in long it gives the correct 1500000000000 ms.
		long tl=time*1000l;
		Date d = new Date(tl);
		SimpleDateFormat sdf =new java.text.SimpleDateFormat("yyyy-MM-dd");  
		String dString = sdf.format(d);
		return dString;
	}
	
	/**
	 * 自定义Dialog
	 */
	public void showDialog(String title) {
		customDialog = new CustomDialog(this).setTitle(title);
		customDialog.show();
	}
	

	/**
	 * The crop screen returns the image URI under "crop_image_uri". A null intent gives a null
	 * bitmap.
	 */
	private Bitmap readCropImage(Intent data) {
		Bitmap bitmap;
		if (data == null)
			bitmap = null;
		else {
			Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");
			bitmap = getBitmap(uri);
		}
		return bitmap;
	}

	private Bitmap getBitmap(Uri uri) {
		// 从指定的URI中获取Bitmap
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			try {
				is = getInputStream(uri);
				// When getInputStream returns null because the file is missing, decoding produces
				// no bitmap, and the caller treats that as no image.
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream stream = null;
		try {
			// Plain file URIs are opened directly by path. Any other scheme goes through the
			// ContentResolver.
			stream = mUri.getScheme().equals("file") ? new FileInputStream(
					mUri.getPath()) : getContentResolver().openInputStream(mUri);
		} catch (FileNotFoundException e) {
			return null;
		}
		return stream;
	}

	/**
	 * The request code is not checked, so any RESULT_OK result is treated as a crop. The bitmap is
	 * decoded only to confirm the image can be read, and then the file at the URI's path is
	 * uploaded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bitmap bitmap = readCropImage(data);
			if (bitmap == null) {
				return;
			}
			Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");

			try {
				uploadImage(uri.getPath());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		PersonFragment.NEED_REFRESH=true;
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
