/*
 * Shows the user's stored due date, height and weight and lets each be edited: tapping a row opens
 * a date popup or a number picker, and the chosen value goes to startRequest, which posts it to
 * "/user/profile". When the server's JSON code is 0, the local profile is updated from the
 * response and the matching label is rewritten. The islock flag is shared by all three edits. It
 * is set when a value is submitted and cleared by every request callback, and while it is set,
 * taps on the edit rows are ignored. The due date is kept locally in milliseconds but sent to the
 * server as a string of seconds.
 */
package com.ixtenia.android.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfo;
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

/**
 * The activity handles its own clicks; the title back button and the three edit rows all route to
 * onClick.
 */
@SuppressWarnings("deprecation")
public class PersonAboutMeActivity extends Activity implements View.OnClickListener{
    
    PopupWindow mPopupWindow;
    ImageView backView;
    TextView operaView, descView;
    CustomDialog customDialog;
    
    // 数据
    HttpInteractive httpInteractive;
    
    // 控件操作
    boolean islock = false;
    
    RelativeLayout mother_date_layout, mother_hight_layout, mother_weight_layout;
    TextView mother_date, mother_hight, mother_weight;
    
    // select date
    PopupWindow dateWindow;
    /**
     * Holds the "yyyy-MM-dd" text of the last confirmed date; it is shown on the due-date row only
     * after the server accepts the change.
     */
    String birthday_dateString;
    /**
     * Holds epoch seconds as a decimal string, set by the date confirm handler and sent when
     * startRequest gets flag 0.
     */
    String due_date;
    String mother_status;
    
    /**
     * These hold the last picked values; startRequest sends them, and the success path writes the
     * same numbers into the labels.
     */
    float height, weight;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.person_about_me);
        mother_status = getIntent().getStringExtra("MOTHER_STATUS");
        // data
        httpInteractive = HttpInteractive.getInstance(this);
        
        // top title
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.custom_title); 
        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);
        backView.setImageResource(R.drawable.left_return_btn);
        operaView = (TextView) findViewById(R.id.title_opera);
        
        // 预产期
        UserInfoUtils userInfo = UserInfoUtils.get(this);
        mother_date = (TextView) findViewById(R.id.mother_date);
        {
            // The stored due date is in milliseconds; dividing by 1000 gives seconds, which
            // DateConvertLong multiplies back. For example, 1700000000123 becomes 1700000000, so
            // the sub-second part is dropped before formatting.
            mother_date.setText(DateConvertLong(userInfo.getDue_date() / 1000, "yyyy-MM-dd"));
        }
        
        mother_hight = (TextView) findViewById(R.id.mother_hight);
        mother_hight.setText(userInfo.getHeight() + "CM");
        mother_weight = (TextView) findViewById(R.id.mother_weight);
        mother_weight.setText(userInfo.getWeight() + "KG");
        descView.setText("关于我");
        backView.setOnClickListener(this);
        
        // 预产期 -> 修改
        mother_date_layout = (RelativeLayout) findViewById(R.id.mother_date_layout);
        mother_date_layout.setOnClickListener(this);
        // 身高
        mother_hight_layout = (RelativeLayout) findViewById(R.id.mother_hight_layout);
        mother_hight_layout.setOnClickListener(this);
        // 体重
        mother_weight_layout = (RelativeLayout) findViewById(R.id.mother_weight_layout);
        mother_weight_layout.setOnClickListener(this);
        
    }
    
    /**
     * Each id is tested separately. The three edit rows return early while a request is pending,
     * so a second edit cannot start, but the back button is never blocked.
     */
    public void onClick(View v) {
        
        if (v.getId() == R.id.title_back) {
            // 退出
            finish();
        }
        
        if (v.getId() ==R.id.mother_date_layout) {
            if (islock) {
                return;
            }
            initSelectDay();
        }
        
        if (v.getId()== R.id.mother_hight_layout) {
            if (islock) {
                return;
            }
            NumberPickerWindow window = new NumberPickerWindow(this, mother_hight, 0, new NumberPickerSelectListener() {
                
                @Override
                public void selectComplete(String value) {
                    // The lock is taken only once a value is picked, not when the picker opens, so
                    // dismissing the picker leaves the rows usable.
                    if (!islock) {
                        islock = true;
                    }
                    // The value is parsed before the request, so the posted value and the later
                    // label text come from the same float.
                    height = Float.valueOf(value);
                    startRequest(1, mother_hight_layout);
                }
            });
            window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    
        }
        
        if (v.getId()== R.id.mother_weight_layout) {
            if (islock) {
                return;
            }
            NumberPickerWindow window = new NumberPickerWindow(this, mother_weight, 1, new NumberPickerSelectListener() {
                
                @Override
                public void selectComplete(String value) {
                    if (!islock) {
                        islock = true;
                    }
                    weight = Float.valueOf(value);
                    
                    startRequest(2, mother_weight_layout);
                }
            });
            window.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }
    
    /**
     * flag picks the field to send: 0 sends due_date, 1 sends height and 2 sends weight. Any other
     * value sends only mother_status and the session. view names the row whose label is refreshed
     * on success. The listener is set on the shared HttpInteractive before posting.
     */
    public void startRequest(final int flag, final View view) {
        RequestParams params = httpInteractive.getRequestParams();
        
        if (flag ==0) {
            params.put("due_date", due_date);
        }
        if (flag ==1) {
            params.put("height", height);
        } 
        if (flag ==2) {
            params.put("weight", weight);
        } 
        // 设置妈妈状态
        params.put("mother_status", 1);
        
        // The session token from the stored profile goes with every profile update.
        params.put("__session", UserInfoUtils.get(PersonAboutMeActivity.this).getSession());
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
            
            @Override
            public void onSuccess(int statusCode, int code, String data) {
                if (data != null) {
                    // The server's own code field decides success, apart from the HTTP status;
                    // verifyCode shows the toast for code 0.
                    int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
                    verifyCode(returncode);
                    if (returncode == 0) {
                        // 刷新数据
                        UserInfoUtils.get(PersonAboutMeActivity.this).updateInfos(data);
                        // After copying the response into the profile, mother_status is forced to
                        // 1 and committed, matching the value that was posted.
                        UserInfoUtils u = UserInfoUtils.get(PersonAboutMeActivity.this); u.setMother_status(1); u.commit();
                        if (flag == 0) {
                            // The seconds string is converted back to milliseconds for local
                            // storage, e.g. "1700000000" becomes 1700000000000L. The long literal
                            // keeps the product in long.
                            u.setDue_date(Long.parseLong(due_date) * 1000l); u.commit();
                        }
                        // This raises an app-wide flag so other screens can tell that the profile
                        // changed.
                        MedicalApplication.getApp().setStateRefresh(true);
                        
                        // The row view passed in, compared by identity, picks which label to
                        // update.
                        if (view == mother_date_layout) {
                            mother_date.setText(birthday_dateString);
                        }
                        if (view == mother_hight_layout) {
                            mother_hight.setText(height + "CM");
                        }
                        
                        if (view == mother_weight_layout) {
                            mother_weight.setText(weight+ "KG");
                        }
                    }
                }
                // The lock is released whatever code came back; each error callback below releases
                // it too, so the rows become tappable again.
                islock = false;
            }
            
            @Override
            public void onCodeError(int statusCode, int code) {
                islock = false;
            }
            
            @Override
            public void onNetWorkError(int statusCode, int code, String data) {
                islock = false;
            }
            
            @Override
            public void onFailure(int statusCode, int code) {
                islock = false;
            }
        });
        httpInteractive.post("/user/profile", params);
    }
    
    /**
     * A new popup and picker are inflated on every call; dateWindow keeps only the latest one.
     */
    public void initSelectDay() {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.mydate_picker, null);
        dateWindow = new PopupWindow(layout,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a background for outside touches to dismiss it.
        dateWindow.setBackgroundDrawable(new ColorDrawable());
        dateWindow.setOutsideTouchable(true);
        
        TextView show_notice = (TextView) layout.findViewById(R.id.show_notice);
        TextView comfirm_date = (TextView) layout.findViewById(R.id.comfirm_date);
        final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.datePicker);
        datePicker.initDate();
        
        show_notice.setText("选择宝宝预产期");
        
        comfirm_date.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                
                // The Calendar starts at the current time, so its hour and minutes survive the
                // date fields set below. Formatting to "yyyy-MM-dd" and parsing back trims them to
                // local midnight.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, datePicker.getYear());         
                c.set(Calendar.MONTH, datePicker.getMonth());
                c.set(Calendar.DATE, datePicker.getDay());
                Date d = c.getTime();
                
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String dString=  sdf.format(d);
                
                birthday_dateString = dString;
                long millionSeconds = 0;
                try {
                    // If parsing fails, millionSeconds stays 0.
                    millionSeconds = sdf.parse(dString).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Milliseconds become whole seconds, e.g. 1700000000000 becomes 1700000000.
                int time = (int) (millionSeconds / 1000);
                due_date = "" + time;
                
                if (!islock) {
                    islock = true;
                }
                startRequest(0, mother_date_layout);
                // The popup closes right away; the request finishes asynchronously.
                dateWindow.dismiss();
            }
        });
        
        dateWindow.setAnimationStyle(R.style.AnimationPreview);
        dateWindow.update();
        dateWindow.setTouchable(true);
        dateWindow.setFocusable(true);
        // The popup slides in at the bottom of the activity's root view.
        dateWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0 , 0);
    }
    
    /**
     * http请求之后，根据返回的code，判断做什么响应。
     * @param code
     */
    public void verifyCode(int code) {

        // Only code 0 shows a toast; any other code shows nothing.
        switch (code) {
        case 0:
            Toast.makeText(this, "修改成功", 500).show();
            break;

        default:
            break;
        }
    }
    
    /**
     * Builds a CustomDialog with the given title, keeps it in customDialog and shows it.
     */
    public void showDialog(String title) {
        customDialog = new CustomDialog(this).setTitle(title);
        customDialog.show();
    }
    
    @SuppressLint("SimpleDateFormat")
    public static String DateConvertLong(Long time, String format) {
        Date date = new Date(time * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        String timea = formatter.format(date);
        return timea;
    }
    
    @Override
    public void onBackPressed() {
        // Unlike the title back button, the hardware back key calls the application's recycle
        // before finishing.
        MedicalApplication.getApp().recycle();
        finish();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking; every onResume call here is paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
