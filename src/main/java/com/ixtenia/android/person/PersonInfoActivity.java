/*
 * Shows the stored user profile (nickname, avatar, birthday, due date, height and weight) and lets
 * each item be edited in a popup before it is posted to the server. Each onResume copies the
 * stored profile into the views and into the number and date fields that startRequest sends.
 * Editing a row changes only those fields and labels until the save action posts them to
 * /user/profile. Tapping the avatar opens a crop screen; its result comes back through
 * onActivityResult, is decoded as a check and then uploaded to /user/avatar. The shared islock
 * flag is set by any edit and cleared when the save request finishes, and while it is set the date
 * and nickname rows ignore taps.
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

public class PersonInfoActivity extends Activity implements OnClickListener {

	ImageView backView;
	TextView descView;
	TextView operaView;
	CustomDialog customDialog;
	RelativeLayout hight_layout;
	RelativeLayout weight_layout;
	HttpInteractive httpInteractive;
	RelativeLayout birthday_select;
	RelativeLayout duedate_select;
	RelativeLayout input_nickname;
	RelativeLayout person_status_layout;
	
	
	Handler handler;
	File head_image;
	/**
	 * Set by every edit path and cleared by every outcome of the save request; only the birthday,
	 * due-date and nickname rows check it.
	 */
	boolean islock=false;
	String nickString;
	PopupWindow dateWindow;
	PopupWindow inputWindow;
	ImageView person_head;
	/**
	 * Text from the most recent confirm in the input popup; it is copied to nickString only in
	 * nickname mode.
	 */
	String inputtext;
	/**
	 * Seconds since the epoch as text, set only by the birthday picker; stays null until a date is
	 * picked.
	 */
	String mather_birthday;
	/**
	 * Seconds since the epoch as text, set only by the due-date picker; stays null until a date is
	 * picked.
	 */
	String due_date;
	/**
	 * Loaded from the stored profile and overwritten by the picker, so the save always has a value
	 * to send.
	 */
	float height;
	float weight;
	
	Gson gson;
	UserInfoUtils userInfo;
	TextView mother_duedate;
	TextView mother_birthday;
	
	TextView nick_name;
	TextView hight_text;
	TextView weight_text;
	
	/**
	 * Stored status as text; "2" sends the user to PersonAlreadyInfoActivity, and the value is
	 * handed to the status screen as an extra.
	 */
	String mother_status;
	
	
	DisplayImageOptions m_options;
	DisplayImageOptions f_options;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout is set right
		// after, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.person_info);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,   
				  R.layout.custom_title);  
		gson=new Gson();
		backView=(ImageView)findViewById(R.id.title_back);
		descView=(TextView)findViewById(R.id.title_desc); 
		nick_name=(TextView)findViewById(R.id.nick_name);
		hight_text=(TextView)findViewById(R.id.hight_text);
		weight_text=(TextView)findViewById(R.id.weight_text);
		mother_duedate=(TextView)findViewById(R.id.mother_duedate);
		backView.setImageResource(R.drawable.left_return_btn);
		operaView=(TextView)findViewById(R.id.title_opera);
		// The title's action view serves as the save button and routes to startRequest through
		// onClick.
		operaView.setVisibility(View.VISIBLE);
		operaView.setText("保存");
		operaView.setOnClickListener(this);
		mother_birthday=(TextView)findViewById(R.id.mother_birthday);
	 	descView.setText(getResources().getString(R.string.person_my_info));
		backView.setOnClickListener(this);		
        
		person_status_layout=(RelativeLayout)findViewById(R.id.person_status_layout);
		person_status_layout.setOnClickListener(this);
        	
		input_nickname=(RelativeLayout)findViewById(R.id.input_nickname);
        input_nickname.setOnClickListener(this);
        
        
        	
    	birthday_select=(RelativeLayout)findViewById(R.id.birthday_select);
    	birthday_select.setOnClickListener(this);
    	duedate_select=(RelativeLayout)findViewById(R.id.duedate_select);
    	duedate_select.setOnClickListener(this);
    	
    	
    	hight_layout=(RelativeLayout)findViewById(R.id.hight_layout);
    	hight_layout.setOnClickListener(this);
    	
    	
    	weight_layout=(RelativeLayout)findViewById(R.id.weight_layout);
    	weight_layout.setOnClickListener(this);
    
        person_head=(ImageView)findViewById(R.id.person_head);
        person_head.setOnClickListener(this);
        
   
		
	}
	
	
	 /**
	  * Rebuilds the image options and copies the stored profile into the views and fields; because
	  * it runs on every resume, changes made on other screens show up after returning.
	  */
	 private void loadUserInfo()
	 {
		    initLoaderMother();
	        initLoaderFather();
		    httpInteractive=HttpInteractive.getInstance(this);
	        userInfo=UserInfoUtils.get(this);
	        String m_avater=userInfo.getAvatar();
	          
	          if(userInfo!=null)
	          {
	        		UserInfoUtils detail=userInfo;
	        	
	        		if(detail!=null)
	        		  {
	        			mother_status=String.valueOf(detail.getMother_status());
	        			  
	        			// Stored dates are in milliseconds. Dividing by 1000 gives seconds for
	        			// getDateString, which multiplies back: 90061500 ms becomes 90061 s, then
	        			// 90061000 ms, which drops the sub-second part.
	        			String duedate=String.valueOf(detail.getDue_date() / 1000);
	        			mother_duedate.setText(getDateString(Integer.parseInt(duedate)));
	        			  
	        			// Status "2" hands off to PersonAlreadyInfoActivity and closes this
	        			// screen; the lines below still run before the finish takes effect.
	        			if(TextUtils.equals(mother_status, "2"))
	        			  {
	        				  startActivity(new Intent(PersonInfoActivity.this,PersonAlreadyInfoActivity.class));
	        				  finish();
	        			  }
	        				
	        			    
	        			  
					    	    int date=(int) (detail.getMather_birthday() / 1000);
					    	    nick_name.setText(detail.getNickname()+"");
					    	    mother_birthday.setText(getDateString(date));
					    	    // Without an avatar URL the view keeps the image from its layout.
					    	    if(m_avater!=null)
					    	    	ImageLoader.getInstance().displayImage(m_avater, person_head, m_options);
					    	   
								hight_text.setText(detail.getHeight()+"CM");
								weight_text.setText(detail.getWeight()+"KG");
								// Copying the stored numbers into the fields lets startRequest
								// send them even when the user never opens a picker.
								height=detail.getHeight();
								weight=detail.getWeight();
							
								
	        		  }
	          
	          }
	 }
	
	 @Override 
	 protected void onResume(){ 
		// Loading before super.onResume refreshes the screen each time it returns to the
		// foreground, including after the status and crop screens.
		loadUserInfo();
	    super.onResume(); 
	    // Starts the Umeng analytics session; onPause ends it.
	    MobclickAgent.onResume(this);
	 }

	
    public void initLoaderMother()
    {
    	
    	    // The same default image appears while loading, for an empty URI and on failure, and
    	    // downloaded images are cached on disk.
    	    m_options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.default_mother) 
    		.showImageForEmptyUri(R.drawable.default_mother)
    		.showImageOnFail(R.drawable.default_mother) 
    		.cacheOnDisk(true) 
    		.build(); 
    }
    
    public void initLoaderFather()
    {
    	    // Built the same way as the mother options, but with the father default image.
    	    f_options = new DisplayImageOptions.Builder()
    		.showImageOnLoading(R.drawable.peron_default_father) 
    		.showImageForEmptyUri(R.drawable.peron_default_father)
    		.showImageOnFail(R.drawable.peron_default_father) 
    		.cacheOnDisk(true) 
    		.build(); 
    }
	
	@Override
	public void onClick(View v) 
	{
		// Each branch below tests a different view id, so one click runs at most one of them.
		if(v.getId()==R.id.title_back)
		{
			// Raises the static refresh flag before closing, the same as onBackPressed.
			PersonFragment.NEED_REFRESH=true;
			finish();
			
			
		}	
		
		if(v.getId()==R.id.title_opera)
		{
			startRequest();
		}
		
		if(v.getId()==R.id.person_head)
		{
			// Request code 1; onActivityResult reads the cropped image URI from the returned
			// intent.
			startActivityForResult(new Intent(PersonInfoActivity.this,ChangeHomeBgActivity.class), 1);
		}
		
		
		if(v.getId()==R.id.hight_layout)
		{
			// The picker gets the label and a mode argument of 0 here (1 for weight). The callback
			// parses the chosen string as a float, so "165" becomes 165.0 and is shown as
			// "165.0CM".
			NumberPickerWindow window=new NumberPickerWindow(PersonInfoActivity.this, hight_text,0, new NumberPickerSelectListener() {
				
				@Override
				public void selectComplete(String value) 
				{
					// Both number pickers set the lock but never check it, so they stay usable
					// after an edit.
					if(!islock)
						islock=true;
					
					height=Float.valueOf(value);
					hight_text.setText(height+"CM");
				}
			});
			// Shown anchored to the bottom of the root view R.id.main, like every popup on this
			// screen.
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		
		}
		
		if(v.getId()==R.id.weight_layout)
		{
			NumberPickerWindow window=new NumberPickerWindow(PersonInfoActivity.this, weight_text,1, new NumberPickerSelectListener() {
				
				@Override
				public void selectComplete(String value) {
					if(!islock)
						islock=true;
					
					weight=Float.valueOf(value);
					weight_text.setText(weight+"KG");
					
					
				}
			});
			window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
		}
		
		
		if(v.getId()==R.id.birthday_select)
		{
			// After any edit this row does nothing until the save request finishes and clears the
			// lock.
			if(islock)
				return;
			
			// Mode 1 selects the birthday branches in initSelectDay; mode 5 selects the due-date
			// branches.
			initSelectDay(1);
			
		}
		
		if(v.getId()==R.id.duedate_select)
		{
			if(islock)
				return;
			
			initSelectDay(5);
		}
		
		
		if(v.getId()==R.id.input_nickname)
		{
			if(islock)
				return;
			
			popInput(0);
		}
		
		
		if(v.getId()==R.id.person_status_layout)
		{
			Intent intent=new Intent(PersonInfoActivity.this,PersonStatusActivity.class);
			intent.putExtra("MOTHER_STATUS", mother_status);
			// Request code 200. The stored status is reread in onResume, so the screen shows the
			// new status after returning.
			startActivityForResult(intent,200);
		}
		
			
	}
	
	
	/**
	 * Sends the edited profile. Only the nickname is skipped when it is empty. Height and weight
	 * go out as shown (the stored values unless picked), and dates never picked go out as null.
	 */
	public void startRequest()
	{	

		   
		      RequestParams params = httpInteractive.getRequestParams();
		     
		      // nickString is null until a nickname is confirmed, so an untouched nickname is not
		      // sent.
		      if(nickString!=null&&nickString.length()>0)
		         params.put("nickname",nickString);
		      
		      params.put("mather_birthday", mather_birthday);
		      params.put("height", height);
		      params.put("weight", weight);
		      params.put("due_date", due_date);
		    
		      // The session token is read fresh from the stored profile for each request.
		      params.put("__session", UserInfoUtils.get(PersonInfoActivity.this).getSession());
		      
		
		      
			  // The listener must be installed before post so that the response reaches these
			  // callbacks.
			  httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data)
					{
						 if(data!=null)
						 {
							 // The JSON code field decides the outcome. Only 0 shows the success
							 // toast and writes the response back into the stored profile.
							 int returncode=HttpJsonParser.getJsonObject(data).get("code").getAsInt();
					  
						 		verifyCode(returncode);
									
								if(returncode==0)
								{
									
								 	UserInfoUtils.get(PersonInfoActivity.this).updateInfos(data);
								
								}
						 }
						 
						   // The lock is cleared on success and in each error callback, so the
						   // date and nickname rows work again.
						   islock=false;
				           
						
					}
					
					public void onCodeError(int statusCode, int code)
					{
						islock=false;
					}
					
					public void onNetWorkError(int statusCode, int code, String data)
					{
						islock=false;
					};
					
					 public void onFailure(int statusCode, int code)
					 {
						 islock=false;
					 }
					
					 
					
				  });
			  
		      httpInteractive.post("/user/profile", params);
	}
	
	
	
	 /**
	  * Called from onActivityResult with the local path of the cropped image.
	  */
	 public void uploadImage(String path)
	 {

		
		if(path!=null)
		{
			 head_image=new File(path);
				
			 RequestParams params = httpInteractive.getRequestParams();
			        
			    // Nothing is sent when the file does not exist.
			    if (head_image != null && head_image.exists()) 
				 {
					
					try {
						// Attached as the multipart part upfile1 with a JPEG content type.
						params.put("upfile1",head_image, "image/jpeg");
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					
			   
		        // Sends the session token from the stored profile, as startRequest does.
		        params.put("__session", UserInfoUtils.get(PersonInfoActivity.this).getSession());
		        
		        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
					@Override
					public void onSuccess(int statusCode, int code, String data) 
					{
						 if(data!=null)
						 {
							 int returncode=HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						 		
						 		if(returncode==0)
								{
						 		   
								    Toast.makeText(PersonInfoActivity.this, "上传成功", 500).show();
								    // On success the returned url is saved as the avatar and
								    // committed, so the next loadUserInfo shows the same image.
								    String urlString=HttpJsonParser.getJsonObject(data).get("url").getAsString();
								    UserInfoUtils u = UserInfoUtils.get(PersonInfoActivity.this); u.setAvatar(urlString); u.commit();
							        ImageLoader.getInstance().displayImage(urlString, person_head, m_options);
								
								}  
						 }	 
						 // The avatar view is re-enabled in this callback and in each error
						 // callback.
						 person_head.setEnabled(true);
						
					}
					
					public void onCodeError(int statusCode, int code)
					{	
						     person_head.setEnabled(true);
					};
					
					public void onNetWorkError(int statusCode, int code, String data)
					{
						person_head.setEnabled(true);
						
					};
					
				    public void onFailure(int statusCode, int code)
				    {
				    	person_head.setEnabled(true);
						
				    }
					
			    });
		        httpInteractive.post("/user/avatar", params);

				 }
		}        
	 }
	 
	 
	 private void popupInputMethodWindow(final EditText e) 
	 {
	        // Posting with zero delay defers the toggle until the current click handling returns,
	        // after the popup is already on screen.
	        handler = new Handler();
	                handler.postDelayed(new Runnable() {
	                        @Override
	                        public void run() 
	                        {
	                                InputMethodManager imm = (InputMethodManager) e.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                                imm.toggleSoftInput(0,InputMethodManager.RESULT_SHOWN);
	                        }
	                },0);
	 }
	 
	 /**
	  * Mode 0 is nickname entry. Other modes get no hint and no length watcher, and confirming in
	  * them stores nothing.
	  */
	 public void popInput(final int flag)
	 {
		 RelativeLayout view=(RelativeLayout)LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.pop_input, null);
		 inputWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		 final EditText   input_content=(EditText)view.findViewById(R.id.input_content);
		    
		 if(flag==0)
		 {
			 input_content.setHint(R.string.nick_hint);
		    
		     input_content.addTextChangedListener(new TextWatcher(){
			    public void onTextChanged(CharSequence s, int start, int before,
			            int count)
			    {
			        try
			        {
			        	// Length is measured in GB2312 bytes: a Chinese character takes two bytes
			        	// and ASCII takes one, so 11 Chinese characters (22 bytes) exceed the
			        	// 20-byte limit while 20 ASCII letters do not.
			        	byte[] strBytes=s.toString().getBytes("gb2312");
			        	if(strBytes.length>20)
			        	{
			        		
			        		
			        		
			        		
			        		// Drops the last character. setText fires this watcher again, so
			        		// pasted text that is too long is cut one character per pass until it
			        		// fits.
			        		String custStr=s.subSequence(0, s.length()- 1).toString();
			        		if(custStr!=s)
			        		{
			        			input_content.setText(custStr);
			        			// Keeps the cursor at the end after the text is replaced.
			        			input_content.setSelection(input_content.getText().length());
			        		}
			        		
			        		
			        	}
			        		
			            
			        }
			        catch(UnsupportedEncodingException e)
			        {
			            e.printStackTrace();
			        }
			    }

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,
			            int after)
			    {
			    }

			    @Override
			    public void afterTextChanged(Editable s)
			    {
			    }
			});

		 }
		    
		  
		    TextView comfirm=(TextView)view.findViewById(R.id.comfirm);
		   
		    input_content.setFocusable(true);
		    comfirm.setFocusable(true);
		    // A background drawable together with outside-touchable lets a tap outside the popup
		    // dismiss it.
		    inputWindow.setBackgroundDrawable(new ColorDrawable());
		    inputWindow.setOutsideTouchable(true);
		    inputWindow.setAnimationStyle(R.style.AnimationPreview);
		    inputWindow.update();
		    inputWindow.setTouchable(true);
		    // Needing the input method and resizing for it keeps the popup above the soft
		    // keyboard.
		    inputWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED); 
		    inputWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		    inputWindow.setFocusable(true);
		    // Shown before the keyboard request below, which needs the input field on screen.
		    inputWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		   
		    
		    popupInputMethodWindow(input_content);
		    
		    comfirm.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) 
				{
					inputWindow.dismiss();
					// Empty input is ignored, and only nickname mode keeps the text and sets the
					// lock.
					inputtext=input_content.getText().toString();
					
					if(inputtext!=null&&inputtext.length()>=1)
					{
						if(flag==0){
							if(!islock)
								islock=true;
							nickString=inputtext;
							nick_name.setText(nickString+"");
					       }
					
					}
					
				}
		    	
		    	
		    });
		   
	 }
	 
	 
	
	/**
	 * Mode 1 edits the birthday and mode 5 edits the due date; the mode picks the picker setup,
	 * the notice, the label and the field that is stored.
	 */
	public void initSelectDay(final int flag)
	{
		 
		 LinearLayout view=(LinearLayout)LayoutInflater.from(PersonInfoActivity.this).inflate(R.layout.mydate_picker, null);
		 dateWindow=new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		 dateWindow.setBackgroundDrawable(new ColorDrawable());
		 dateWindow.setOutsideTouchable(true);
		 TextView show_notice=(TextView)view.findViewById(R.id.show_notice);
		 TextView comfirm_date=(TextView)view.findViewById(R.id.comfirm_date);
		 final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datePicker);
		  
		 if(flag==1)
		 {
		     datePicker.setDatePicker(true);
		     show_notice.setText("选择您的出生日期");
		
		 }
		   
	     if(flag==5)
	     {
	    	 datePicker.initDate();
	    	 show_notice.setText("选择预产期");
	    	 
	     }
		 	  
		 comfirm_date.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					// The Calendar starts at the current moment, so only year, month and day come
					// from the picker; the time of day is removed by the round trip below.
					Calendar c= Calendar.getInstance();
					c.set(Calendar.YEAR, datePicker.getYear());
					c.set(Calendar.MONTH, datePicker.getMonth());
					c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
					
					Date d=c.getTime();
					
					// Formatting as yyyy-MM-dd and parsing back gives local midnight of the picked
					// day, so the stored value has no time-of-day part.
					SimpleDateFormat sdf=new SimpleDateFormat();
					sdf.applyPattern("yyyy-MM-dd");
					String dString=sdf.format(d);
	                
					if(flag==1)
					  mother_birthday.setText(dString);
					else
					  mother_duedate.setText(dString);
					
					
					// If parsing fails the value stays 0, and a time of 0 is stored.
					long millionSeconds=0;
					try 
					{
						millionSeconds = sdf.parse(dString).getTime();
					
					} catch (ParseException e)
					{
						e.printStackTrace();
					}
					// Milliseconds become whole seconds, the unit getDateString and the server
					// fields use: 90061000 becomes 90061.
					int time=(int) (millionSeconds/1000);
					
					if(flag==1)
					{
						mather_birthday=time+"";
						if(!islock)
							islock=true;
				    }
					if(flag==5)
					{
						due_date=time+"";
						if(!islock)
							islock=true;
				    }
					
				   // The popup closes only after the label and field are updated.
				   dateWindow.dismiss();
				}
		    });
		 
		  dateWindow.setAnimationStyle(R.style.AnimationPreview);
		  dateWindow.update();
		  dateWindow.setTouchable(true);
		  dateWindow.setFocusable(true);
		  dateWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		   
	}
	
	/*校验返回的参数*/
	public void verifyCode(int code)
	{
		// Only code 0 shows feedback; other codes pass silently.
		switch (code) 
		{
		case 0:
			 Toast.makeText(PersonInfoActivity.this,"修改成功",500).show();
			 break;
		}
	}
	
	/**
	 * Takes seconds since the epoch. Widening to long before multiplying by 1000 avoids int
	 * overflow: 90061 s becomes 90061000 ms, formatted as yyyy-MM-dd in the device's time zone.
	 */
	public String getDateString(int time)
	{
		long tl=time;
		tl*=1000;
		Date d=new Date(tl);
		SimpleDateFormat sdf=new SimpleDateFormat();
		sdf.applyPattern("yyyy-MM-dd");
		String dString=sdf.format(d);
		return dString;
	}
	
	public void showDialog(String title)
	{
		
		// Builds the dialog with the given title, keeps it in customDialog and shows it.
		customDialog=new CustomDialog(PersonInfoActivity.this).setTitle(title);
	
		customDialog.show();
		
	}
	

	
	
	  /**
	   * Returns null when no intent came back; otherwise it decodes the image at the
	   * crop_image_uri extra.
	   */
	  private Bitmap readCropImage(Intent data) 
	  {
	        Bitmap bitmap;

	        if (data == null) 
	        {
	         
	            bitmap = null;
	        
	        }
	        else
	        {
	        	Uri uri=data.getParcelableExtra("crop_image_uri");
	        	bitmap=getBitmap(uri);
	        	
	        	
	        }
	        return bitmap;
	   }
	   
	    /**
	     * 读取相册图片，封装成Bitmap
	     */
	    private Bitmap getBitmap(Uri uri) {
	        // The stream is closed in finally whether or not decoding succeeds, and errors while
	        // closing are ignored.
	        InputStream is = null;

	        Bitmap bitmap = null;

	        try {
	            is = getInputStream(uri);

	            bitmap = BitmapFactory.decodeStream(is);
	        
	        } catch (IOException e) {
	        	e.printStackTrace();   

	        } finally {
	            try {
	                if (is != null) {
	                    is.close();
	                }
	            } catch (IOException e) {

	            }
	        }
	        
	        return bitmap;
	    }

	    /**
	     * file: URIs are opened straight from the path, and any other scheme goes through the
	     * content resolver. A missing file leaves the stream null, so the caller's bitmap is null
	     * and no upload follows.
	     */
	    private InputStream getInputStream(Uri mUri) throws IOException {
	        InputStream stream = null;

	        try {
	            if (mUri.getScheme().equals("file")) {
	                stream = new FileInputStream(mUri.getPath());
	            } else {
	                stream = getContentResolver().openInputStream(mUri);
	            }
	        } catch (FileNotFoundException e) {

	        }

	        return stream;
	    }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	        super.onActivityResult(requestCode, resultCode, data);

	        // -1 is Activity.RESULT_OK, so canceled screens are skipped; the request code is not
	        // checked.
	        if (resultCode == -1) 
	        {

	            // The bitmap is decoded only to check that the cropped image is readable; the
	            // upload sends the file at the URI's path.
	            Bitmap bitmap = readCropImage(data);
	            
	            if (bitmap != null) 
	            {

	                Uri uri = data.getParcelableExtra("crop_image_uri");
					try 
					{
						// Any exception from reading the path or uploading is printed and does not
						// end the screen.
						uploadImage(uri.getPath());
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
	               
	            }
	        }
	    }
	    
	    
		@Override
		public void onBackPressed() 
		{
			// Raises the static PersonFragment.NEED_REFRESH flag before closing, the same as the
			// title back button.
			PersonFragment.NEED_REFRESH=true;
			finish();
		}

	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	// Ends the Umeng analytics session that onResume started.
	    	MobclickAgent.onPause(this);
	    }

	
	
}
