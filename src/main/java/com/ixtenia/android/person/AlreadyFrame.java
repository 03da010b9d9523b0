/*
 * Runs the profile editing screen for a mother whose baby is already born. It inflates a layout
 * and gives each row its own editor: a popup text input, a number dialog, a date picker, a gender
 * toggle or a status selector. loadUserInfo copies stored values from UserInfoUtils into the
 * TextViews, the editors write straight into those TextViews, and comitInfos reads them back,
 * checks the numbers and posts them. setHttpClient must be called before saving or uploading.
 * Every request replaces the single result listener on that shared client. Avatar changes start a
 * crop activity for a result, and onActivityResult uploads the cropped file.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.customview.CustomDialog;
import com.ixtenia.android.customview.NumberInputer;
import com.ixtenia.android.customview.PreSetDatePicker;
import com.ixtenia.android.customview.PreSetDatePicker.DatePickerSelectListener;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.datepicker.StatusSelector;
import com.ixtenia.android.datepicker.StatusSelector.OnDailogListener;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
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
 * One listener serves every clickable row; onClick tells them apart by view id.
 */
public class AlreadyFrame implements OnClickListener{

	//父Activity
	Context context;
	
	//文件
	File head_image;
	
	//文本控件
	TextView nick_name;
	TextView status_text; 
	TextView person_save;
	TextView baby_birthday;
	TextView baby_nick_name;
	TextView baby_gender;
	TextView baby_hight;
	TextView baby_weight;
	ImageView person_head_already;
	TextView  baby_head_size;
	
	//布局
	RelativeLayout input_nickname;
	RelativeLayout person_status_layout;
	RelativeLayout baby_birthday_layout;
	RelativeLayout baby_nick_layout;
	RelativeLayout head_layout;
	RelativeLayout baby_hight_layout;
	RelativeLayout baby_weight_layout;
	RelativeLayout baby_head_layout;
	RelativeLayout baby_gender_layout;
	
	//视图
	private View rootView;
	
	//弹出框
	PopupWindow inputWindow;
	CustomDialog customDialog;
	
	//处理
	Handler handler;
	/**
	 * getStatus calls this with 1 or 2 and does not check it for null, so it must be set before
	 * the status row is tapped.
	 */
	OnStatusChange onStatusListen;
	
	//宝宝性别
	int gender;
	//页面状态
	int intentType;
	//用户信息记录
	UserInfoUtils uUtils;
	
	//宝宝生日
	long birthday = 0;
	
	//http交互
	HttpInteractive httpInteractive;
	
	//弹出框输入的文本内容
	String inputtext;
	
	//进度条
	private CustomeredProgressDialog pdialog;
	
	/**
	 * Turns a successful profile response into a UserInfo that is stored through uUtils.
	 */
	Gson gson;
	
	/**
	 * Built by initLoaderMother, which loadUserInfo calls. Used both for the stored avatar and for
	 * the avatar returned after an upload.
	 */
	DisplayImageOptions m_options;
	
	
	public AlreadyFrame(Context context,int intenttype) {
		this.context = context;
		this.intentType = intenttype;
		// The layout is inflated with no parent; the caller attaches it through getView.
		rootView = LayoutInflater.from(context).inflate(R.layout.person_already_info,null);
		gson = new Gson();
		
		uUtils = UserInfoUtils.get(context);
		
		nick_name = (TextView)rootView.findViewById(R.id.nick_name);
		input_nickname = (RelativeLayout)rootView.findViewById(R.id.input_nickname);
		input_nickname.setOnClickListener(this);
		
		status_text = (TextView)rootView.findViewById(R.id.status_text);
		person_status_layout = (RelativeLayout)rootView.findViewById(R.id.person_status_layout);
		person_status_layout.setOnClickListener(this);
		
		person_save = (TextView)rootView.findViewById(R.id.person_save);
		// The save button is made visible in code rather than by the layout.
		person_save.setVisibility(View.VISIBLE);
		person_save.setOnClickListener(this);
		baby_birthday = (TextView)rootView.findViewById(R.id.baby_birthday);
		baby_birthday_layout = (RelativeLayout)rootView.findViewById(R.id.baby_birthday_layout);
		baby_birthday_layout.setOnClickListener(this);
		baby_nick_name = (TextView)rootView.findViewById(R.id.baby_nick_name);
		baby_nick_layout = (RelativeLayout)rootView.findViewById(R.id.baby_nick_layout);
		baby_nick_layout.setOnClickListener(this);
		baby_gender = (TextView)rootView.findViewById(R.id.baby_gender);
		baby_hight = (TextView)rootView.findViewById(R.id.baby_hight);
		baby_weight = (TextView)rootView.findViewById(R.id.baby_weight);
		person_head_already = (ImageView)rootView.findViewById(R.id.person_head_already);
		
		head_layout  = (RelativeLayout)rootView.findViewById(R.id.head_layout);
		head_layout.setOnClickListener(this);
		baby_hight_layout = (RelativeLayout)rootView.findViewById(R.id.baby_hight_layout);
		baby_hight_layout.setOnClickListener(this);
		baby_weight_layout = (RelativeLayout)rootView.findViewById(R.id.baby_weight_layout);
		baby_weight_layout.setOnClickListener(this);
		baby_head_layout = (RelativeLayout)rootView.findViewById(R.id.baby_head_layout);
		baby_head_layout.setOnClickListener(this);
		baby_gender_layout = (RelativeLayout)rootView.findViewById(R.id.baby_gender_layout);
		baby_gender_layout.setOnClickListener(this);
		baby_head_size = (TextView)rootView.findViewById(R.id.baby_head_size);
		
		baby_gender_layout.setOnClickListener(this);
		
	}
	
	/**
	 * Resets the baby fields to placeholders and sets the birthday to today in yyyy-M-d form, with
	 * month and day not zero-padded. Saving right after this fails: weight "0.0" parses to 0,
	 * fails the greater-than-zero check in comitInfos, and nothing is sent.
	 */
	public void clearData(){
		baby_nick_name.setText("");
		baby_hight.setText("0");
		baby_weight.setText("0.0");
		baby_head_size.setText("0");
		
		Calendar calendar  = Calendar.getInstance();
        long ddate = calendar.getTimeInMillis();//当前时间对应的毫秒
        Date d = new Date(ddate);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String dString = sdf.format(d);
		baby_birthday.setText(dString);
	}
	
	/**
	 * A null name is ignored, so the current label stays.
	 */
	public void setName(String name){
		if(name!=null&&nick_name!=null){
			nick_name.setText(name);
		}
	}
	
	public String getName(){
		return nick_name!=null?nick_name.getText().toString():null;
	}
	
	public View getView(){
		return rootView;
	}
	
	public void setOnStatusChange(OnStatusChange ls){
		this.onStatusListen = ls;
	}
	
	public void setHttpClient(HttpInteractive hInteractive){
		this.httpInteractive = hInteractive;
	}
	
	/**
	 * Fills every row from stored values. Floats are turned into text by concatenation, so a
	 * stored height of 50 shows as "50.0".
	 */
	public void loadUserInfo(){
		//设置宝妈头像
		initLoaderMother();
		
		// The status label is fixed for this screen, whatever status is stored.
		status_text.setText("已生宝宝");
		String m_avater = uUtils.getAvatar();
		String babyname = uUtils.getBaby_name();
		long babybirth = uUtils.getBaby_Birthday();
		float head_size =  uUtils.getBaby_head();
		baby_head_size.setText(""+head_size);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
		String dString = sdf.format(babybirth);
		baby_birthday.setText(dString);
		
		baby_nick_name.setText(babyname);
		gender = uUtils.getBaby_gender();
		// A stored gender other than 1 or 2 leaves the layout's label in place. The field still
		// holds that value, so the first tap on the gender row sets it to 1.
		if(gender==1){
			baby_gender.setText("男孩");
		}
		if(gender==2){
			baby_gender.setText("女孩");
		}
		
		float hight = uUtils.getBaby_height();
		float weight = uUtils.getBaby_weight();
		baby_hight.setText(hight+"");
		baby_weight.setText(weight+"");
		
		nick_name.setText(uUtils.getNickname());
		// Without an avatar URL the ImageView keeps its layout image.
		if(m_avater!=null){
			ImageLoader.getInstance().displayImage(m_avater,person_head_already,m_options); 
        }
		
	}
	
	/**
	 * One default drawable is used while loading, for an empty URI and on failure, so the avatar
	 * slot is never blank; downloaded images are cached on disk.
	 */
	public void initLoaderMother() {
		m_options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_mother)
			.showImageForEmptyUri(R.drawable.default_mother) 
			.showImageOnFail(R.drawable.default_mother)
			.cacheOnDisk(true) 
			.build();
	}

	/**
	 * The ids are checked in separate ifs, but a view has one id, so at most one branch runs per
	 * click.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.baby_gender_layout){
			// The toggle maps 2 or any other value to 1, and 1 to 2.
			if(gender==1){
				baby_gender.setText("女孩");
				gender = 2;
			}
			else{
				baby_gender.setText("男孩");
				gender = 1;
			}
		}
		if(v.getId()==R.id.head_layout){
			Activity activity = (Activity)context;
			Intent intent = new Intent(context,ChangeHomeBgActivity.class);
			// Request code 1 is sent, but onActivityResult only checks the result code.
			activity.startActivityForResult(intent, 1);
		}
		if(v.getId()==R.id.baby_head_layout){
			// The NumberInputer gets the TextView itself and writes the entered value into it;
			// comitInfos later reads that text.
			new NumberInputer((Activity)context,R.style.Dialog_Fullscreen,"头围","cm",baby_head_size).show();
		}
		if(v.getId()==R.id.baby_hight_layout){
			new NumberInputer((Activity)context,R.style.Dialog_Fullscreen,"宝宝身高","cm",baby_hight).show();
		}
		if(v.getId()==R.id.baby_weight_layout){
			new NumberInputer((Activity)context,R.style.Dialog_Fullscreen,"宝宝体重","kg",baby_weight).show();
		}
		
		if(v.getId()==R.id.baby_birthday_layout){
			birthdaySelect();
		}
		
		if(v.getId()==R.id.input_nickname){
			popInput(nick_name);
		}
		if(v.getId()==R.id.baby_nick_layout){
			popInput(baby_nick_name);
		}
		if(v.getId()==R.id.person_status_layout){
			getStatus();
		}
		if(v.getId()==R.id.person_save){
			// The calendar refresh flag is set even when comitInfos stops at a failed check or the
			// request fails.
			comitInfos();
			//修改数据后标记mainContentActivity需要刷新
			MainContentActivity.needRefreshCalendar = true;
		}
	}
	
	//弹出状态选择框
	public void getStatus() {
		// The 2 passed here is the same value comitInfos always posts as mother_status.
		StatusSelector selector = new StatusSelector(context, 2);
		selector.show();
		selector.setOnDailogListener(new OnDailogListener() {

			@Override
			public void OnDailogListen(int code, View view) {
				// Selector codes other than 1 and 2 are ignored; the status listener decides what
				// a switch does.
				if (code == 1) {
					onStatusListen.OnStatusChangeListen(1);
				}
				if (code == 2) {
					onStatusListen.OnStatusChangeListen(2);
				}
			}
		});
	}
	
	//弹出宝宝生日选择框
	public void birthdaySelect() {
		// The picker opens at the current time. The string it confirms goes straight into
		// baby_birthday, so its format must be one Utils.getStringToDate can parse when saving.
		PreSetDatePicker babyBirthdataDialog = new PreSetDatePicker(context, PreSetDatePicker.DateType.BIRTHDAY,
				System.currentTimeMillis());
		babyBirthdataDialog.setTitleDes("选择宝宝生日");
		babyBirthdataDialog.show();
		babyBirthdataDialog.setOnDataPickerSelectedListener(new DatePickerSelectListener(){

			@Override
			public void OnConfirm(String date) {
				baby_birthday.setText(date);
			}
		});
	}
	
	//弹出框输入
	public void popInput(final TextView nameview){
		// A new PopupWindow is built on every call and replaces the earlier reference in
		// inputWindow.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pop_input, null);
		inputWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		final EditText input_content = (EditText)view.findViewById(R.id.input_content);
		input_content.setHint(R.string.nick_hint);
		input_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				byte[] strBytes;
				try {
					// 按gb2312编码计算长度，汉字占两个字节
					strBytes = s.toString().getBytes("gb2312");
					// Length is counted in GB2312 bytes, where a Chinese character takes two bytes
					// and ASCII one. Ten Chinese characters make 20 bytes and pass; an eleventh
					// makes 22, so the last character is removed.
					if (strBytes.length > 20) {
					

						String custStr = s.subSequence(0, s.length() - 1).toString();// 超长时删除最后一个字符
						if (custStr != s) {
							// setText fires onTextChanged again, so pasted text that is still too
							// long is trimmed one character per pass until it fits in 20 bytes.
							input_content.setText(custStr);
							// The cursor is moved to the end because setText would otherwise leave
							// it at the start.
							input_content.setSelection(input_content.getText().length());// 光标移到末尾
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		final TextView comfirm = (TextView)view.findViewById(R.id.comfirm);
		input_content.setFocusable(true);
		comfirm.setFocusable(true);
		// A background drawable is set so that outside touches can dismiss the popup.
		inputWindow.setBackgroundDrawable(new ColorDrawable());
		inputWindow.setOutsideTouchable(true);
		inputWindow.setAnimationStyle(R.style.AnimationPreview);
		inputWindow.update();
		inputWindow.setTouchable(true);
		// The popup needs the keyboard and is resized around it, so the input row stays visible
		// above it.
		inputWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		inputWindow.setFocusable(true);
		// The popup is anchored to the view with id main inside rootView, so rootView must already
		// be attached to a window.
		inputWindow.showAtLocation((View) rootView.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		popupInputMethodWindow(input_content);

		comfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any text is accepted, including an empty string, and copied into the target
				// TextView.
				inputWindow.dismiss();
				nameview.setText(input_content.getText().toString());
				if(inputtext!=null){
					if(inputtext.length()<1){
						
					}
				}
			}
		});
	}
	
	private void popupInputMethodWindow(final EditText e) {

		handler = new Handler();
		// A zero delay still posts the toggle to the message queue, so it runs after the popup is
		// shown. toggleSoftInput shows the keyboard when it is hidden.
		handler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) e.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}
	
	//提交资料
	public void comitInfos(){
		//2.姓名
		String nickString = nick_name.getText().toString();
		//3.宝宝姓名
		String baby_nickString = baby_nick_name.getText().toString();
		//4.体重
		String weight = baby_weight.getText().toString();
		//5.身高
		String height = baby_hight.getText().toString();
		//6.生日
		String baby_birthday_string = baby_birthday.getText().toString();
		//7.头围
		String head_size = baby_head_size.getText().toString();
		
		// httpInteractive comes from setHttpClient; saving before that is called throws a
		// NullPointerException here.
		RequestParams params = httpInteractive.getRequestParams();
		
		// getText().toString() does not return null, so the birthday, weight and height checks
		// always run.
		if(baby_birthday_string!=null){
			birthday = Utils.getStringToDate(baby_birthday_string);
			// Milliseconds become whole seconds sent as an int, for example 86,400,000 ms becomes
			// 86,400.
			params.put("birthday", (int) (birthday/1000));
		} 
		if(nickString!=null&&nickString.length()>0){
			params.put("nickname",nickString);
		}
		if(baby_nickString!=null&&baby_nickString.length()>0){
			params.put("baby_name",baby_nickString);
		}
		if((gender==1)||(gender==2)){
			params.put("baby_gender",gender);
		}
		if(weight!=null){
			// Weight and height are parsed with no length check, unlike head size. An empty or
			// non-numeric string makes parseFloat throw NumberFormatException. The checks run in
			// the order weight, height, head size; the first failure shows a toast and returns
			// before any request is made.
			if(Float.parseFloat(weight)>0)
				params.put("baby_weight",weight);
			else{
				Toast.makeText(context, "请输入正确体重值", 500).show();
				return;
			}
		}
		if(height!=null){
			if(Float.parseFloat(height)>0)
				params.put("baby_height",height);
			else{
				Toast.makeText(context, "请输入正确身长值", 500).show();
				return;
			}
		}
		if(head_size!=null&&head_size.length()>0){
			if(Float.parseFloat(head_size)>0)
				params.put("baby_head",head_size);
			else{
				Toast.makeText(context, "请输入正确头围值", 500).show();
				return;
			}
		}
		// mother_status is always 2 from this screen.
		params.put("mother_status",2);
		params.put("__session",uUtils.getSession());
		
		// The progress dialog is dismissed in every one of the four callbacks, so it closes on any
		// outcome.
		pdialog = CustomeredProgressDialog.createDialog(new Handler(), context,true);
		// Setting this listener replaces any earlier one on the shared client, including one set
		// by uploadImage.
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
				}
				if(data!=null){
					try {
						int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						// verifyCode runs for every return code: on 0 it shows the server's
						// message, and on known error codes it shows a dialog.
						verifyCode(returncode,data);
						if(returncode == 0){
							(MedicalApplication.getApp()).setStateRefresh(true);
							// The whole response body is parsed as a UserInfo before it is stored.
							UserInfo uinfo = gson.fromJson(data, UserInfo.class);
							uUtils.updateInfos(uinfo);
							Activity activity = (Activity)context;
							// intentType 1 opens the main screen and closes this one; any other
							// value only closes this one.
							if(intentType == 1){
								Intent intent = new Intent(activity,MainContentActivity.class);
								activity.startActivity(intent);
								activity.finish();
							}
							else{
								activity.finish();
							}							
						}
					} catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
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
		});
		httpInteractive.post("/v4/user/profile", params);
	}
	
	//上传头像
	public void uploadImage(String path){
		// A null path, or a path whose file does not exist, sends nothing.
		if(path==null){
			return;
		}else{
			head_image = new File(path);
			RequestParams params = httpInteractive.getRequestParams();
			if(head_image!=null&&head_image.exists()){
				try {
					// If the file cannot be opened, the error is logged and the request is still
					// posted, carrying only the session.
					params.put("upfile1",head_image,"image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
				params.put("__session", uUtils.getSession());
                httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
                    public void onSuccess(int statusCode, int code, String data) {
                        if (data != null) {
                            try {
                                int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
                                if (returncode == 0) {
                                    // The URL is read from the response, saved as the avatar and
                                    // committed, then shown in the header image.
                                    String urlString = HttpJsonParser.getJsonObject(data).get("url").getAsString();
                                    uUtils.setAvatar(urlString);
                                    uUtils.commit();
                                    ImageLoader.getInstance().displayImage(urlString, person_head_already, m_options);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                CrashHandler.trackLog(e);
                            }
                        }
                        // The avatar view is enabled again in every callback, whether the upload
                        // succeeded or not.
                        person_head_already.setEnabled(true);
                    }

                    @Override
                    public void onCodeError(int statusCode, int code) {
                        person_head_already.setEnabled(true);
                    }

                    @Override
                    public void onNetWorkError(int statusCode, int code, String info) {
                        person_head_already.setEnabled(true);
                    }

                    @Override
                    public void onFailure(int statusCode, int code) {
                        person_head_already.setEnabled(true);
                    }
                });
				// This endpoint has no version prefix, unlike the profile save.
				httpInteractive.post("/user/avatar", params);
			}
		}
	}	
	
	/**
	 * Code 0 shows the server's non-empty msg as a short toast. Codes 1, 2 and 7 to 12 open a
	 * dialog with their text. Any other code, such as 3 to 6, shows nothing.
	 */
	public void verifyCode(int code,String data){
		switch (code) {
			case 0:
				JsonElement msgElement = HttpJsonParser.getJsonObject(data).getAsJsonObject().get("msg");
				if(msgElement!=null){
					String msg = msgElement.getAsString();
					if(!TextUtils.isEmpty(msg))
						Toast.makeText(context, msg, 0).show();
				}
				break;
			case 1:
				showDialog("昵称不合法");
			break;
			case 2:
				showDialog("妈妈状态不合法");
			break;
			case 7:
				showDialog("宝宝生日格式错误");
			break;
			case 8:
				showDialog("宝宝生日不能大于现在");
			break;
			case 9:
				showDialog("宝宝昵称不合法");
			break;
			case 10:
				showDialog("宝宝性别不合法");
			break;
			case 11:
				showDialog("没有需要更新的字段");
			break;
			case 12:
				showDialog("更新失败，请输入有效值");
			break;
		}
	}
	
	public String getDateString(int time) {
		// The time is cast to long before multiplying so the product cannot overflow: 3,000,000
		// seconds times 1000 is 3,000,000,000, which is more than int can hold.
		long tl = (long) time * 1000;
		Date d = new Date(tl);
		// This format zero-pads month and day, unlike the yyyy-M-d used for the birthday row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dString = sdf.format(d);
		return dString;
	}
	
	public void showDialog(String title){
		// Each call replaces the reference to the last dialog; earlier dialogs are not dismissed
		// here.
		customDialog = new CustomDialog(context).setTitle(title);
		customDialog.show();
	}
	
	// 读取裁剪后的头像
	private Bitmap readCropImage(Intent paramIntent) {
		// A result without data gives null, so no upload follows.
		if (paramIntent == null) {
			return null;
		}
		// The cropped image's URI is read from the extra crop_image_uri.
		Uri localUri = (Uri) paramIntent.getParcelableExtra("crop_image_uri");
		Bitmap localBitmap = getBitmap(localUri);
		return localBitmap;
	}

	/**
	 * Returns null when the stream cannot be opened or decoded, and closes the stream in every
	 * case.
	 */
	@SuppressWarnings("resource")
	private Bitmap getBitmap(Uri paramUri) {
		Bitmap localBitmap = null;
		InputStream localInputStream = null;
		try {
			localInputStream =	getInputStream(paramUri);
		    localBitmap = BitmapFactory.decodeStream(localInputStream);
		} catch (IOException localIOException) {
				        localIOException.printStackTrace();
				        CrashHandler.trackLog(localIOException);
		  }
		finally{
			if(localInputStream!=null){
				try {
					localInputStream.close();
				} catch (IOException exception) {
					exception.printStackTrace();
					CrashHandler.trackLog(exception);
				}
			}
		}
		return localBitmap;
	}
	
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream stream = null;
		try {
			// file URIs are opened directly by path, and any other scheme goes through the
			// ContentResolver. A missing file is logged and gives a null stream. A URI with no
			// scheme makes getScheme().equals throw.
			stream = mUri.getScheme().equals("file") ? new FileInputStream(mUri.getPath()) : context.getContentResolver().openInputStream(mUri);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
			CrashHandler.trackLog(ex);
		}
		return stream;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (resultCode == Activity.RESULT_OK) {		
			// The bitmap is decoded only to check that the cropped image is readable. It is then
			// dropped, and the file at the URI's path is uploaded.
			Bitmap bitmap = readCropImage(data);
			if(bitmap!=null){
				Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");
				try {
					uploadImage(uri.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			} 
		}
	}
}
