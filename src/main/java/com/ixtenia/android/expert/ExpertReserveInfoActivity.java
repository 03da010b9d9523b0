/*
 * Collects a non-invasive test reservation from a form and posts it to the server. onCreate runs
 * initVariable, initView, initListener and initData in that order. initVariable seeds one
 * OrderInfo with the title and with the hospital, address and traffic extras. initView binds the
 * form, and initListener wires the clicks, the three reason toggles and the date field's popup
 * picker. On submit, getOrderInfo copies the non-empty fields into that same OrderInfo,
 * doRequestOrder posts them to /order/save and maps the reply code to a toast, and a successful
 * reply closes this screen and the two earlier reservation screens through the overridden finish.
 */
package com.ixtenia.android.expert;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.datepicker.DatePicker;
import com.ixtenia.android.expert.bean.OrderInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 专家模块--无创检测预约--填写预约信息页面
 */
public class ExpertReserveInfoActivity extends Activity implements OnClickListener{
	/**
	 * 控件
	 */
	private ImageView title_back;
	private TextView title_desc,tvReserveOk;
	/**
	 * Text fields of the form; etReserveDate takes no typed input and is filled only by the date
	 * popup's confirm button.
	 */
	private EditText etReserveName,etReserveAge,etReserveWeek,etReservePhone,etReserveHospital,etReserveDate;
	private TextView tvTips01,tvTips02,tvTips03;
	private RelativeLayout rlTips01,rlTips02,rlTips03;
	private LinearLayout llReserveInfo;
	/**
	 * 变量
	 */
	private HttpInteractive httpInstance;
	
	/**
	 * Selection state of the three reason rows; each flag flips on every tap of its row and
	 * decides whether the next tap adds or removes that row's token in reasonList.
	 */
	private boolean tvFlag1=false,tvFlag2=false,tvFlag3=false;
	/**
	 * One OrderInfo lives for the whole screen, so a value stored by an earlier submit attempt
	 * stays in it when that field is later cleared.
	 */
	private OrderInfo mIOrderInfo;
	
	/**
	 * Reason tokens "1,", "2," and "3," in the order the rows were switched on; the list is passed
	 * to OrderInfo and sent as the reason parameter.
	 */
	private List<String> reasonList;
	//选择日期窗口
	PopupWindow dateWindow;
	/**
	 * Guards initSelectDay against opening a second popup, since both the focus listener and the
	 * touch listener of the date field call it; set once the popup is shown and cleared by its
	 * dismiss listener.
	 */
	private boolean isShowingDatePicker=false;
	String mather_birthday;
	boolean islock = false;
	/**
	 * Static handle to the live screen, cleared again in finish.
	 */
	public static ExpertReserveInfoActivity INSTANCE;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initVariable must run first because it calls requestWindowFeature, which Android accepts
		// only before setContentView in initView.
		initVariable();
		initView();
		initListener();
		initData();
		INSTANCE =this;
	}

	private void initVariable() {
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		httpInstance=HttpInteractive.getInstance(ExpertReserveInfoActivity.this);
	    mIOrderInfo=new OrderInfo();
	    mIOrderInfo.setTitle("无创检测预约");
	    // getExtras() is read without a null check, so the launching Intent must carry extras; a
	    // missing key leaves that OrderInfo field null.
	    mIOrderInfo.setHospital(getIntent().getExtras().getString("hospital"));
	    mIOrderInfo.setAddress(getIntent().getExtras().getString("address"));
	    mIOrderInfo.setTraffic(getIntent().getExtras().getString("traffic"));
	    reasonList=new ArrayList<String>();
	   
	}
	private void initView() {
		setContentView(R.layout.expert_reserve_info);
	    // The custom title layout can be installed only after setContentView and after
	    // FEATURE_CUSTOM_TITLE was requested in initVariable.
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
	    title_desc=(TextView) findViewById(R.id.title_desc);
	    title_back=(ImageView) findViewById(R.id.title_back);
	    tvReserveOk=(TextView) findViewById(R.id.tvReserveOk);
	    
	    title_desc.setText(R.string.expert_detection_reserve);
	    
	    etReserveName=(EditText) findViewById(R.id.etReserveName);
	    etReserveAge=(EditText) findViewById(R.id.etReserveAge);
	    etReserveWeek=(EditText) findViewById(R.id.etReserveWeek);
	    etReservePhone=(EditText) findViewById(R.id.etReservePhone);
	    etReserveHospital=(EditText) findViewById(R.id.etReserveHospital);
	    etReserveDate=(EditText) findViewById(R.id.etReserveDate);
	    
	    tvTips01=(TextView) findViewById(R.id.tvTips01);
	    tvTips02=(TextView) findViewById(R.id.tvTips02);
	    tvTips03=(TextView) findViewById(R.id.tvTips03);
	    llReserveInfo=(LinearLayout) findViewById(R.id.llReserveInfo);
	    
	    rlTips01=(RelativeLayout) findViewById(R.id.rlTips01);
	    rlTips02=(RelativeLayout) findViewById(R.id.rlTips02);
	    rlTips03=(RelativeLayout) findViewById(R.id.rlTips03);
	}
	
	private void initListener() {
		title_back.setOnClickListener(this);
		tvReserveOk.setOnClickListener(this);
		rlTips01.setOnClickListener(this);
		rlTips02.setOnClickListener(this);
		rlTips03.setOnClickListener(this);
		// TYPE_NULL keeps the soft keyboard from editing the date, so the popup is the only way to
		// fill this field.
		etReserveDate.setInputType(InputType.TYPE_NULL);
		etReserveDate.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus gained without a touch, such as through keyboard navigation, also hides
				// the keyboard and opens the picker.
				if(hasFocus){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				    // 隐藏软键盘   
				    imm.hideSoftInputFromWindow(llReserveInfo.getWindowToken(), 0);  
				    initSelectDay();
				}
			}
		});
		etReserveDate.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// touch down code
				if(event.getAction()==MotionEvent.ACTION_DOWN){
	    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				    // 隐藏软键盘   
				    imm.hideSoftInputFromWindow(llReserveInfo.getWindowToken(), 0);  
					initSelectDay();
				}
				// Returning false lets the EditText still handle the touch and take focus; the
				// focus callback that follows calls initSelectDay again, but the
				// isShowingDatePicker guard stops a second popup.
				return false; 
			}
		});
	}
	
	private void initData() {
		
	}
	
	 
    /**
     * 选择日期
     */
    public void initSelectDay() {
    	if(!isShowingDatePicker){
			// Each opening inflates a fresh picker layout and a new PopupWindow, so no selection
			// carries over from an earlier popup.
			LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mydate_picker, null);
			dateWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// A background drawable is set so that setOutsideTouchable takes effect and a tap
			// outside the popup dismisses it, which also resets isShowingDatePicker.
			dateWindow.setBackgroundDrawable(new ColorDrawable());
			dateWindow.setOutsideTouchable(true);
			TextView show_notice=(TextView) view.findViewById(R.id.show_notice);
			TextView comfirm_date=(TextView) view.findViewById(R.id.comfirm_date);
			final DatePicker datePicker=(DatePicker) view.findViewById(R.id.datePicker);
			datePicker.setDatePicker();
			show_notice.setText("选择日期");
			comfirm_date.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts from the current time and overwrites year, month and day with the
					// picker's values; the time of day that remains is dropped again by the
					// yyyy-MM-dd format.
					Calendar c=Calendar.getInstance();
					c.set(Calendar.YEAR, datePicker.getYear()); 
					c.set(Calendar.MONTH, datePicker.getMonth()); 
					c.set(Calendar.DAY_OF_MONTH, datePicker.getDay());
					Date d=c.getTime(); 
					SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
					String dString = sdf.format(d);
					etReserveDate.setText(dString);
					long millionSeconds = 0;
					try {
						// Parsing the formatted string back gives midnight of the chosen day in
						// the default time zone; the division below turns milliseconds into
						// seconds, e.g. 86400000 becomes 86400.
						millionSeconds = sdf.parse(dString).getTime(); // 毫秒
					}
					catch (ParseException e) {
						e.printStackTrace();
					}
					int time = (int)(millionSeconds / 1000);// 秒
					mather_birthday = "" + time;// Unix时间戳
					if (!islock) {
						islock = true;
					}
					// Dismissing fires the OnDismissListener, which clears isShowingDatePicker so
					// that the next touch can reopen the picker.
					dateWindow.dismiss();
				}
			});
			dateWindow.setAnimationStyle(R.style.AnimationPreview);
			dateWindow.update();
			dateWindow.setTouchable(true);
			dateWindow.setFocusable(true);
			dateWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					isShowingDatePicker=false;
				}
			});
			// Shown full width at the bottom of the rlReserveInfo view, with the height of its
			// content.
			dateWindow.showAtLocation((View) findViewById(R.id.rlReserveInfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
			isShowingDatePicker=true;
    	}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			ExpertReserveInfoActivity.this.finish();
			break;
		// Each tips row is a toggle: switching on appends its token and shows the on background,
		// and switching off shows the off background and removes the first matching token, so
		// tapping row 2 and then row 1 leaves ["2,", "1,"].
		case R.id.rlTips01:
			if(!tvFlag1){
				reasonList.add("1,");
				tvTips01.setBackgroundResource(R.drawable.toggle_me_on);
				tvFlag1=true;
				break;
			}else{
				tvTips01.setBackgroundResource(R.drawable.toggle_me_off);
				for (int i = 0; i < reasonList.size(); i++) {
					if (reasonList.get(i)=="1,") 
					{
						reasonList.remove(i);
						break;
					}
				}
				tvFlag1=false;
				break;
			}
		case R.id.rlTips02:
			if(!tvFlag2){
				reasonList.add("2,");
				tvTips02.setBackgroundResource(R.drawable.toggle_me_on);
				tvFlag2=true;
				break;
			}else{
				tvTips02.setBackgroundResource(R.drawable.toggle_me_off);
				for (int i = 0; i < reasonList.size(); i++) {
					if (reasonList.get(i)=="2,") 
					{
						reasonList.remove(i);
						break;
					}
				}
				tvFlag2=false;
				break;
			}
		case R.id.rlTips03:
			if(!tvFlag3){
				reasonList.add("3,");
				tvTips03.setBackgroundResource(R.drawable.toggle_me_on);
				tvFlag3=true;
				break;
			}else{
				tvTips03.setBackgroundResource(R.drawable.toggle_me_off);
				for (int i = 0; i < reasonList.size(); i++) {
					if (reasonList.get(i)=="3,") 
					{
						reasonList.remove(i);
						break;
					}
				}
				tvFlag3=false;
				break;
			}
		// Submit goes through doRequestOrder, which parses the numeric fields locally before
		// posting.
		case R.id.tvReserveOk:
			doRequestOrder();
			break;
		default:
			break;
		}
	}
	
   	/**
   	 * 从输入框获取预约信息
   	 */
   	private void getOrderInfo(){
   		
   		// Every field is trimmed, so input made only of spaces counts as empty and leaves the
   		// matching OrderInfo value as it was.
   		String reserveName=etReserveName.getText().toString().trim();
   		String reserveAge=etReserveAge.getText().toString().trim();
   		String reserveWeek=etReserveWeek.getText().toString().trim();
   		String reservePhone=etReservePhone.getText().toString().trim();
   		String reserveHospital=etReserveHospital.getText().toString().trim();
   		String reserveDate=etReserveDate.getText().toString().trim();
   		
   		if(!TextUtils.isEmpty(reserveName))
   			mIOrderInfo.setName(reserveName);
   		// parseInt throws NumberFormatException for text such as "2a" or for a value past the int
   		// range; doRequestOrder catches it, and the name set just before is already stored by
   		// then.
   		if(!TextUtils.isEmpty(reserveAge))
   			mIOrderInfo.setAge(Integer.parseInt(reserveAge));
   		if(!TextUtils.isEmpty(reserveWeek))
   			mIOrderInfo.setGes(Integer.parseInt(reserveWeek));
   		if(!TextUtils.isEmpty(reservePhone))
   			mIOrderInfo.setMobile(reservePhone);
   		if(!TextUtils.isEmpty(reserveHospital))
   			mIOrderInfo.setExa_hospital(reserveHospital);
   		if(!TextUtils.isEmpty(reserveDate))
   			mIOrderInfo.setDate(reserveDate);
		
		// The reason is set on every call, even when no row is switched on and the list is empty.
		mIOrderInfo.setReason(reasonList);
   	}
   	/**
	 * 提交预约信息
	 */
   	private void doRequestOrder() {
   		
   		// A local parse failure ends here with a toast, so an age of "abc" sends no request at
   		// all.
   		try {
   			getOrderInfo();
   		} catch (NumberFormatException e) {
   			Toast.makeText(getApplicationContext(),"年龄或孕周非法", Toast.LENGTH_LONG).show();
   			return;
   		}
   		
		// Empty name, date, reason and the other fields are not checked here; the server rejects
		// them with codes 1 to 11.
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("title", mIOrderInfo.getTitle());
		params.put("hospital", mIOrderInfo.getHospital());
		params.put("address", mIOrderInfo.getAddress());
		params.put("traffic", mIOrderInfo.getTraffic());
		params.put("name", mIOrderInfo.getName());
		params.put("age", mIOrderInfo.getAge());
		params.put("ges", mIOrderInfo.getGes());
		params.put("date", mIOrderInfo.getDate());
		params.put("reason", mIOrderInfo.getReason());
		params.put("mobile", mIOrderInfo.getMobile());
		params.put("exa_hospital", mIOrderInfo.getExa_hospital());
		
		// The listener is set just before post so it is in place when the reply to this request
		// arrives.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String response) {
				if (response!=null) {
					// The reply must be JSON with an integer code: 0 shows a success toast and
					// finishes, 1 to 12 each name a rejected field or a failed save, and any other
					// code is ignored with the form left open.
					int returnCode = HttpJsonParser.getJsonObject(response).get("code").getAsInt();
					switch (returnCode) {
					    case 0:
					    	Toast.makeText(getApplicationContext(), "预约成功", Toast.LENGTH_LONG).show();
					    	ExpertReserveInfoActivity.this.finish();
							break;
					    case 1:
						    Toast.makeText(getApplicationContext(),"预约名称为空", Toast.LENGTH_LONG).show();
				          	break;
					    case 2:
					    	Toast.makeText(getApplicationContext(),"预约医院为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 3:
					    	Toast.makeText(getApplicationContext(),"预约医院地址为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 4:
					    	Toast.makeText(getApplicationContext(),"交通方式为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 5:
					    	Toast.makeText(getApplicationContext(),"姓名为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 6:
					    	Toast.makeText(getApplicationContext(),"年龄为空或非法", Toast.LENGTH_LONG).show();
				        	break;
					    case 7:
					    	Toast.makeText(getApplicationContext(),"孕周为空或非法", Toast.LENGTH_LONG).show();
				        	break;
					    case 8:
					    	Toast.makeText(getApplicationContext(),"预约日期为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 9:
					    	Toast.makeText(getApplicationContext(),"预约原因为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 10:
					    	Toast.makeText(getApplicationContext()," 联系方式为空", Toast.LENGTH_LONG).show();
				        	break;
					    case 11:
					    	Toast.makeText(getApplicationContext(),"产检医院为空 ", Toast.LENGTH_LONG).show();
				        	break;
					    case 12:
					    	Toast.makeText(getApplicationContext(),"添加预约失败", Toast.LENGTH_LONG).show();
				        	break;
					    default:
							break;
					}
				}
			}
			// Transport, failure and code errors show nothing; the form stays filled for another
			// attempt.
			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}
			@Override
			public void onFailure(int statusCode, int code) {
				
			}
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}
		});
		httpInstance.post("/order/save", params);
	}

   	@Override
   		public void finish() {
   			// Clears the static handle, then finishes the earlier reservation screens if they are
   			// still alive, so both the back arrow and a successful submit close the whole chain.
   			this.INSTANCE = null;
   			if (ExpertDetectReserveActivity.INSTANCE != null)
   				ExpertDetectReserveActivity.INSTANCE.finish();
			if (ExpertDetectActivity.INSTANCE != null)
				ExpertDetectActivity.INSTANCE.finish();
   			super.finish();
   		}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Umeng page tracking; each onResume call is paired with the onPause call below.
	    MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
