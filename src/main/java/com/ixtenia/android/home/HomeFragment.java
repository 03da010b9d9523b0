/*
 * Builds a home screen with five parts: a scrolling day calendar over a blurred background, three
 * navigation entries, three health trend curves, a task list and a message red point, each filled
 * from its own server request. onCreateView inflates the layout, sets up the HTTP helper and user
 * data, then initRootView builds the parts in order. Each request attaches its listener to an
 * HttpInteractive just before posting. State shared across methods includes uUtils, mother_status
 * (set in onResume, read by the curve and record handlers), the isInit flag that permits one curve
 * reload per resume, and the static hasNotice flag behind the red point.
 */
package com.ixtenia.android.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.MapBean;
import com.ixtenia.android.beans.Task;
import com.ixtenia.android.beans.UserInfo;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.customview.CustomListView;
import com.ixtenia.android.customview.MapView;
import com.ixtenia.android.home.adapter.HomeMissionAdapter;
import com.ixtenia.android.home.fancycoverflow.CalendarDays;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlow;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlowSampleAdapter;
import com.ixtenia.android.home.fancycoverflow.FancyItemClickListener;
import com.ixtenia.android.home.knowledge.HomeKnowledgeActivity;
import com.ixtenia.android.home.mission.MissionDetailActivity;
import com.ixtenia.android.home.navigation.HomeAutognosisActivity;
import com.ixtenia.android.home.navigation.HomeReadActivity;
import com.ixtenia.android.home.notice.MainNoticeActivity;
import com.ixtenia.android.home.record.RecordActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.benz.fastblur.Fast2Blur;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 首页
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    public static final  int    INTENT_FROM_HOME_FRAG = 1;

    /**
     * Request code for the background-change screen. It is passed to the host activity's
     * startActivityForResult, so the result goes to the activity's onActivityResult, not to this
     * fragment's.
     */
    public static final int REQUEST_CROP_IMG = 273;

    // 日历
    private View view;

    /**
     * Container for the calendar section; initRootView looks it up together with the other section
     * containers.
     */
    private LinearLayout ll_calendar;

    private Gson gson;

    /**
     * Horizontal day strip whose centred item is the selected day; its adapter holds one entry per
     * day produced by CalendarDays.
     */
    private FancyCoverFlow fancyCoverFlow;

    /**
     * Calendar area whose background is replaced by displayCalendarBg, either with the bundled
     * image or a downloaded one.
     */
    private RelativeLayout calendarLayout;

    private RelativeLayout msgLayout;

    /**
     * Shows the fraction returned by adapter.getDaysPersent for the selected day.
     */
    private ProgressBar calendarProgress;

    private ImageView changeCaBg;

    /**
     * Visible only while the selected day is not today; tapping it scrolls back to today's
     * position.
     */
    private TextView backToday;

    private TextView dateText;

    private TextView desText;

    /**
     * Static, so it outlives this fragment's views: initRootView reads it to restore the red point
     * after the view is recreated, refreshMessageRedPoint sets it, and opening the notice screen
     * clears it.
     */
    public static boolean hasNotice = false;

    /**
     * Set from the banner response and read on the download thread, which is started only after
     * the value is assigned.
     */
    private String calendarBgUrl = "";

    /**
     * Its handleMessage has only a default case, so any message sent to this handler is dropped
     * unless setHomeHandler replaces it.
     */
    private Handler homeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    // 导航
    private LinearLayout ll_autognosis;

    /**
     * Navigation entry that opens the reading screen through onClick.
     */
    private LinearLayout ll_read;

    private LinearLayout ll_knowledge;

    /**
     * Package-visible field that nothing in this class assigns.
     */
    ImageView homeReadView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The layout must be inflated before initRootView, because every init method looks up
        // views on it. httpInteractive and uUtils are assigned before initRootView because the
        // init methods post requests and read user data through them.
        gson = new Gson();
        // 创建Fragment显示的View
        view = inflater.inflate(R.layout.home_main, container, false);
        // 第一次初始化
        httpInteractive = HttpInteractive.getInstance(getActivity());
        gson = new Gson();
        uUtils = UserInfoUtils.get(getActivity());
        initRootView();

        // Runs after the views exist, so refreshMessageRedPoint can find the red point when a
        // positive count arrives.
        getMessageCount();

        return view;
    }

    @Override
    public void onResume() {

        // mother_status becomes "1" only when the stored status is 1; any other status, including
        // 0, becomes "2".
        int t_status = uUtils.getMother_status();
        if (t_status == 1) {
            mother_status = "1";
        } else {
            mother_status = "2";
        }

        // Status "1" labels the second and third curves as low and high blood pressure; status "2"
        // labels them as head circumference and height.
        if (!"2".equals(mother_status)) {
            des_txt_2.setText("低压(mmhg)");
            des_txt_3.setText("高压(mmhg)");
        } else {
            des_txt_2.setText("头围(cm)");
            des_txt_3.setText("身高(cm)");
        }

        // Re-arms the global layout listener from initHealthRecordsView, so the next layout pass
        // after each resume reloads the curves once with the current mother_status.
        isInit = true;

        super.onResume();
    }

    /**
     * 初始化根页面
     */
    private void initRootView() {

        // 日历
        ll_calendar = (LinearLayout) view.findViewById(R.id.ll_calendar);
        // 导航
        ll_navigation = (LinearLayout) view.findViewById(R.id.ll_navigation);
        // 健康记录
        ll_health_records = (LinearLayout) view.findViewById(R.id.ll_health_records);
        // 任务
        ll_mission = (LinearLayout) view.findViewById(R.id.ll_mission);
        //消息记录
        msg_entrance_redpoint = (ImageView) view.findViewById(R.id.msg_entrance_redpoint);
        // Restores the red point from the static flag, because a recreated view starts from its
        // layout state and not from the last session of this fragment.
        if(hasNotice) {
            msg_entrance_redpoint.setVisibility(View.VISIBLE);
        }else {
            msg_entrance_redpoint.setVisibility(View.INVISIBLE);
        }

        // The order matters for the HTTP helper: the calendar request attaches its listener first,
        // and initMissionView then attaches its own to the same httpInteractive.
        initCalendarView();
        initNavigationView();
        initHealthRecordsView();
        initMissionView();
    }

    /**
     * Rebuilt by every initCalendarView call; the click and selection listeners read this field,
     * so they always use the newest adapter.
     */
    FancyCoverFlowSampleAdapter adapter;

    CalendarDays days;

    /**
     * Only 1 or 2 after initCalendarView: status 1 stays 1, and every other status is stored as 2.
     */
    int user_type = 1;

    private void initCalendarView() {

        // Can run more than once through refreshCalendar; each run looks up the views again and
        // replaces the adapter, days and listeners.
        fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.fancyCoverFlow);
        calendarLayout = (RelativeLayout) view.findViewById(R.id.fancyflow_ll);
        backToday = (TextView) view.findViewById(R.id.back_today);
        dateText = (TextView) view.findViewById(R.id.date_text);
        desText = (TextView) calendarLayout.findViewById(R.id.calendar_des);
        changeCaBg = (ImageView) calendarLayout.findViewById(R.id.change_calend_bg);
        calendarProgress = (ProgressBar) calendarLayout.findViewById(R.id.calendar_progress);
        msgLayout = (RelativeLayout) view.findViewById(R.id.msg_entrance_layout);

        adapter = new FancyCoverFlowSampleAdapter(getActivity());

        // For an expecting user (status 1) the calendar counts toward the due date; otherwise it
        // counts from the baby's birthday. For example, status 3 reads the birthday and passes
        // type 2 to CalendarDays.
        user_type = uUtils.getMother_status();
        long startTime;
        if (user_type == 1) {
            startTime = uUtils.getDue_date();
        } else {
            startTime = uUtils.getBaby_Birthday();
            user_type = 2;
        }
        days = new CalendarDays(user_type, startTime);
       adapter.setData(user_type, days.getAllDaysInLongFormat());
        fancyCoverFlow.setAdapter(adapter);
        // Some setters are called twice with different values; the later call is the one left in
        // effect, so unselected items get alpha 1.0, saturation 0.0 and an action distance of 20
        // dp converted to pixels.
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedSaturation(1.0f);
        fancyCoverFlow.setUnselectedAlpha(1.0f);
        fancyCoverFlow.setUnselectedSaturation(0.0f);
        fancyCoverFlow.setUnselectedScale(0.5f);
        fancyCoverFlow.setScaleDownGravity(0.5f);
        fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
        fancyCoverFlow.setActionDistance(Utils.dip2px(getActivity(), 20));
        // Starts with today centred. getTodayPos must be a valid index into the day list passed to
        // the adapter above.
        fancyCoverFlow.setSelection(days.getTodayPos());

        // The request runs asynchronously, so the default blurred image is drawn right away and
        // replaced later if a downloaded background arrives.
        requestCalendarBg();
        displayCalendarBg(null);

        fancyCoverFlow.setFancyItemListener(new FancyItemClickListener() {

            @Override
            public void onClick(int position) {

                // Tapping the centred day opens the reading screen with type 1 and the two values
                // for the selected position. Tapping any other day only scrolls it to the centre,
                // which then fires onItemSelected.
                if (position == fancyCoverFlow.getSelectedItemPosition()) {
                    Intent intent = new Intent(getActivity(), HomeReadActivity.class);
                    int[] data = getTodayStatusDescription();
                    intent.putExtra("currentNum", data[0]);
                    intent.putExtra("currentDay", data[1]);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    fancyCoverFlow.setSelection(position);
                }
            }
        });

        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For the selected position this refreshes the adapter layout, the date label, the
                // remaining-days text (to the due date for type 1, to the first birthday
                // otherwise) and the progress bar.
                adapter.changeLayout(position);
                String date = adapter.getDateAccordingPositon(position);
                dateText.setText(date);
                if (user_type == 1) {
                    desText.setText("距预产期还有" + adapter.getDaysRemain(position) + "天");
                } else {
                    desText.setText("距宝宝一周岁还有" + adapter.getDaysRemain(position) + "天");
                }
                calendarProgress.setProgress(adapter.getDaysPersent(position));

                // Shows the back-to-today label only when the user has moved away from today's
                // position.
                int pos = days.getTodayPos();
				if (position == pos) {
                    backToday.setVisibility(View.GONE);
                } else {
                    backToday.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        backToday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves the strip back to today, which fires onItemSelected and hides this label
                // again.
                int pos = days.getTodayPos();
                fancyCoverFlow.setSelection(pos);
            }
        });

        // Both clicks go to this fragment's onClick, which switches on the view id.
        msgLayout.setOnClickListener(this);
        changeCaBg.setOnClickListener(this);
    }

    /**
     * A non-null bitmap is used as the background directly. A null bitmap means no downloaded
     * image, so the bundled image is decoded and used instead.
     */
    private void displayCalendarBg(Bitmap blurBit) {
        // 背景 + 模糊
        if(blurBit!= null) {
            calendarLayout.setBackground(new BitmapDrawable(blurBit));
        }else {
            // The same bitmap object is passed to Fast2Blur.build and then wrapped in the
            // drawable, so any blur must come from changes made to that object. If build throws,
            // the bitmap is still used as decoded.
            Bitmap calendarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fancyflow_calendar_bg);
            Bitmap blur = calendarBitmap;
            try {
                Fast2Blur.build(blur, 15);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Drawable drawable = new BitmapDrawable(blur);
            if (drawable != null) {
                // setBackground needs API level 16 or higher, so older devices use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    calendarLayout.setBackground(drawable);
                } else {
                    calendarLayout.setBackgroundDrawable(drawable);
                }
            }
        }
    }

    UserInfo uInfo;

    /**
     * User data helper set in onCreateView; session, status, due date and birthday are read
     * through it.
     */
    UserInfoUtils uUtils;

    /**
     * Asks the server for a custom calendar background. Without a session nothing is sent and the
     * bundled image stays.
     */
    public void requestCalendarBg() {

        // 请求
        RequestParams params = httpInteractive.getRequestParams();
        String session = uUtils.getSession();
        if (session != null) {
            params.put("__session", session);
            // 设置监听
            httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
                @Override
                public void onSuccess(int statusCode, int code, String data) {

                    if (data != null) {
                        try {
                            // Only code 0 is acted on; any other code, a missing "url" key or a
                            // parse error leaves the current background unchanged, and exceptions
                            // are logged through CrashHandler.
                            int returncode = HttpJsonParser.getJsonObject(data).get("code")
                                    .getAsInt();
                            if (returncode == 0) {
                                calendarBgUrl = HttpJsonParser.getJsonObject(data).get("url")
                                        .getAsString().trim();

                                // The URL is trimmed first, so a value made only of spaces counts
                                // as empty and no download starts.
                                if(!TextUtils.isEmpty(calendarBgUrl)) {
                                    // The download runs on a new thread because Android forbids
                                    // network I/O on the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            returnBitMap(calendarBgUrl);
                                        }
                                    }).start();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CrashHandler.trackLog(e);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, int code) {
                }

                @Override
                public void onNetWorkError(int statusCode, int code, String data) {
                }

                @Override
                public void onCodeError(int statusCode, int code) {
                }

            });

            // 发起请求
            httpInteractive.post("/v4/user/banner", params);
        }

    }

    /**
     * Runs on the worker thread started by requestCalendarBg. A malformed URL returns null at
     * once; an IOException during download is printed and leaves the background as it was.
     */
    public Bitmap returnBitMap(String url){
        URL myFileUrl =null;
        Bitmap bitmap=null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (myFileUrl == null) {
            return null;
        }
        try {
            HttpURLConnection conn=(HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream returns null when the data is not a decodable image; displayCalendarBg
            // then falls back to the bundled image.
            bitmap = BitmapFactory.decodeStream(is);
            is.close();

            final Bitmap blur = bitmap;
            try {
                Fast2Blur.build(blur, 15);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Views may only be changed on the main thread, so the result is posted there. When
            // the fragment is no longer attached, getActivity is null and the update is dropped.
            Activity activity = getActivity();
            if (activity != null) activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayCalendarBg(blur);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    // 导航，左中右
    private LinearLayout ll_navigation;

    /**
     * Adds the navigation row into ll_navigation, sized to the full screen width and 100 dp
     * converted to pixels, and sends each of its three entries to onClick.
     */
    private void initNavigationView() {
        View NavigationView = LayoutInflater.from(getActivity())
                .inflate(R.layout.homepage_navigation, null);
        LinearLayout ll_root = (LinearLayout) NavigationView.findViewById(R.id.ll_root);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                Utils.getScreenMetrics(getActivity()).widthPixels, Utils.dip2px(getActivity(), 100));
        ll_root.setLayoutParams(lp);
        ll_navigation.addView(NavigationView);
        ll_read = (LinearLayout) NavigationView.findViewById(R.id.ll_read);
        ll_knowledge = (LinearLayout) NavigationView.findViewById(R.id.ll_knowledge);
        ll_autognosis = (LinearLayout) NavigationView.findViewById(R.id.ll_autognosis);
        ll_read.setOnClickListener(this);
        ll_knowledge.setOnClickListener(this);
        ll_autognosis.setOnClickListener(this);
    }

    // 健康记录
    private LinearLayout ll_health_records;

    /**
     * Third curve: mother's high blood pressure or baby's height, depending on mother_status.
     */
    MapView map_view_high;

    /**
     * Second curve: mother's low blood pressure or baby's head circumference.
     */
    MapView map_view_low;

    /**
     * First curve: the mother's or the baby's weight.
     */
    MapView map_view_weight;

    /**
     * 获取曲线图上的数据
     */
    @SuppressWarnings("deprecation")
    public void getMapData() {
        // Replaces the shared httpInteractive field with the helper from getNewInteractive, so
        // later users of the field, such as a mission reload, post through this instance.
        httpInteractive = HttpInteractive.getNewInteractive(getActivity());
        // 请求
        RequestParams params = httpInteractive.getRequestParams();
        String session = uUtils.getSession();

        // With no session the curves fall back to the default shape. Every failure callback, a
        // null body, a non-zero code or a null MapBean does the same.
        if (session == null) {
            setDefaultMap();
        } else {
            params.put("__session", session);
            // 设置监听
            httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
                @Override
                public void onSuccess(int statusCode, int code, String data) {

                    if (data != null) {
                        try {
                            int returncode = HttpJsonParser.getJsonObject(data).get("code")
                                    .getAsInt();
                            if (returncode == 0) {
                                JsonObject obj = HttpJsonParser.getJsonObject(data).get("data")
                                        .getAsJsonObject();

                                // Each refresh method reads mother_status at response time, so a
                                // status change between resumes switches which MapBean series is
                                // shown.
                                MapBean mapdata = gson.fromJson(obj, MapBean.class);
                                if (mapdata != null) {
                                    reflashLeftMap(mapdata, mother_status);
                                    reflashMidMap(mapdata, mother_status);
                                    reflashRightMap(mapdata, mother_status);
                                } else {
                                    setDefaultMap();
                                }

                            } else {
                                setDefaultMap();
                            }
                        } catch (Exception e) {
                            // A parse exception only logs; unlike the other failure paths it does
                            // not reset the curves, which keep what they showed before.
                            e.printStackTrace();
                            CrashHandler.trackLog(e);
                        }
                    } else {
                        setDefaultMap();
                    }
                }

                @Override
                public void onFailure(int statusCode, int code) {
                    setDefaultMap();
                }

                @Override
                public void onNetWorkError(int statusCode, int code, String data) {
                    setDefaultMap();
                }

                @Override
                public void onCodeError(int statusCode, int code) {
                    setDefaultMap();
                }

            });

            // 发起请求
            httpInteractive.post("/v4/health/homecurve", params);
        }
    }

    /**
     * Picks the mother's weight for status "1" and the baby's weight for "2". A missing series, or
     * one with a null or empty list, shows the icon and the default grey shape instead of a number
     * and trend.
     */
    private void reflashLeftMap(MapBean mdata, String mstatus) {
        MapBean.Info mamaWeight = null;
        if ("1".equals(mstatus)) {
            mamaWeight = mdata.getMamaWeight();
        } else if ("2".equals(mstatus)) {
            mamaWeight = mdata.getBabyWeight();
        }
        des_icon_1.setImageResource(R.drawable.home_weight);
        if (mamaWeight == null) {
            des_icon_1.setVisibility(View.VISIBLE);
            des_number_1.setVisibility(View.INVISIBLE);
            des_image_1.setVisibility(View.INVISIBLE);
            map_view_weight.setLineColor("#8b9797");
            map_view_weight.setArray(defaulDatas);
            map_view_weight.startInvalidate();
        } else {
            des_number_1.setVisibility(View.VISIBLE);
            des_icon_1.setVisibility(View.INVISIBLE);
            List<Float> list = mamaWeight.getList();
            float latestNum = mamaWeight.getLatestNum();
            int trend = mamaWeight.getTrend();
            if (list == null || list.size() == 0) {
                des_icon_1.setVisibility(View.VISIBLE);
                des_number_1.setVisibility(View.INVISIBLE);
                des_image_1.setVisibility(View.INVISIBLE);
                map_view_weight.setLineColor("#8b9797");
                map_view_weight.setArray(defaulDatas);
                map_view_weight.startInvalidate();
            } else {

                // Reverses the list in place, so the MapBean's own list is changed too. The
                // reversed order is what the chart draws left to right.
                Collections.reverse(list);
                int leftsize = 0;
                // Pads on the left with zeros to seven points; longer lists are kept whole.
                // Example: [5, 4, 3] reverses to [3, 4, 5] and becomes [0, 0, 0, 0, 3, 4, 5].
                if (list.size() < 7) {
                    leftsize = 7 - list.size();
                    List<Float> templist = new ArrayList<>();
                    for (int i = 0; i < leftsize; i++) {
                        templist.add(0f);
                    }
                    templist.addAll(list);
                    list = templist;
                }
                des_icon_1.setVisibility(View.INVISIBLE);
                des_number_1.setVisibility(View.VISIBLE);
                // Weight is always shown as a float, so 62 appears as "62.0".
                des_number_1.setText("" + latestNum);
                // Trend -1 shows the down arrow, 0 hides the arrow, 1 shows the up arrow, and each
                // sets its own line colour. Any other value leaves the arrow and line colour as
                // they were.
                switch (trend) {
                    // 趋势向下
                    case -1:
                        des_image_1.setVisibility(View.VISIBLE);
                        des_image_1.setImageResource(R.drawable.down);
                        map_view_weight.setLineColor("#9670ff");
                        break;
                    // 趋势持平
                    case 0:
                        des_image_1.setVisibility(View.INVISIBLE);
                        map_view_weight.setLineColor("#f3a035");
                        break;
                    // 趋势向上
                    case 1:
                        des_image_1.setVisibility(View.VISIBLE);
                        des_image_1.setImageResource(R.drawable.up);
                        map_view_weight.setLineColor("#f35050");
                        break;
                    default:
                        break;
                }

                // The cast needs an ArrayList: the padded list always is one, and an unpadded list
                // is whatever the JSON parser produced.
                map_view_weight.setArray((ArrayList<Float>) list);
                map_view_weight.startInvalidate();
            }
        }
    }

    /**
     * Same flow as reflashLeftMap for the second curve. The icon follows the status: low blood
     * pressure for "1", head for "2". Any other status leaves the series null, so the default
     * shape is shown.
     */
    private void reflashMidMap(MapBean mdata, String mstatus) {
        MapBean.Info mamaLbp = null;
        if ("1".equals(mstatus)) {
            mamaLbp = mdata.getMamaLbp();
            des_icon_2.setImageResource(R.drawable.home_lowpressure);
        } else if ("2".equals(mstatus)) {
            mamaLbp = mdata.getBabyHC();
            des_icon_2.setImageResource(R.drawable.home_head);
        }
        if (mamaLbp == null) {
            des_icon_2.setVisibility(View.VISIBLE);
            des_number_2.setVisibility(View.INVISIBLE);
            des_image_2.setVisibility(View.INVISIBLE);
            map_view_low.setLineColor("#8b9797");
            map_view_low.setArray(defaulDatas);
            map_view_low.startInvalidate();
        } else {
            des_icon_2.setVisibility(View.INVISIBLE);
            des_number_2.setVisibility(View.VISIBLE);
            List<Float> list = mamaLbp.getList();
            float latestNum = mamaLbp.getLatestNum();
            int trend = mamaLbp.getTrend();
            if (list == null || list.size() == 0) {
                des_icon_2.setVisibility(View.VISIBLE);
                des_number_2.setVisibility(View.INVISIBLE);
                des_image_2.setVisibility(View.INVISIBLE);
                map_view_low.setLineColor("#8b9797");
                map_view_low.setArray(defaulDatas);
                map_view_low.startInvalidate();
            } else {
                Collections.reverse(list);
                int leftsize = 0;
                if (list.size() < 7) {
                    leftsize = 7 - list.size();
                    List<Float> templist = new ArrayList<>();
                    for (int i = 0; i < leftsize; i++) {
                        templist.add(0f);
                    }
                    templist.addAll(list);
                    list = templist;
                }
                des_icon_2.setVisibility(View.INVISIBLE);
                des_number_2.setVisibility(View.VISIBLE);
                // Blood pressure is shown as a truncated integer, while head circumference keeps
                // its decimals.
                if ("1".equals(mstatus)) {
                    des_number_2.setText("" + (int) latestNum);
                } else {
                    des_number_2.setText("" + latestNum);
                }

                switch (trend) {
                    // 趋势向下
                    case -1:
                        des_image_2.setVisibility(View.VISIBLE);
                        des_image_2.setImageResource(R.drawable.down);
                        map_view_low.setLineColor("#9670ff");
                        break;
                    // 趋势持平
                    case 0:
                        des_image_2.setVisibility(View.INVISIBLE);
                        map_view_low.setLineColor("#f3a035");
                        break;
                    // 趋势向上
                    case 1:
                        des_image_2.setVisibility(View.VISIBLE);
                        des_image_2.setImageResource(R.drawable.up);
                        map_view_low.setLineColor("#f35050");
                        break;
                    default:
                        break;
                }

                map_view_low.setArray((ArrayList<Float>) list);
                map_view_low.startInvalidate();
            }
        }
    }

    /**
     * Same flow as reflashMidMap for the third curve, choosing high blood pressure or height and
     * setting the matching icon.
     */
    private void reflashRightMap(MapBean mdata, String mstatus) {
        MapBean.Info mamaHbp = null;
        if ("1".equals(mstatus)) {
            mamaHbp = mdata.getMamaHbp();
            des_icon_3.setImageResource(R.drawable.home_highpressure);
        } else if ("2".equals(mstatus)) {
            mamaHbp = mdata.getBabyHeight();
            des_icon_3.setImageResource(R.drawable.home_height);
        }

        if (mamaHbp == null) {
            des_icon_3.setVisibility(View.VISIBLE);
            des_number_3.setVisibility(View.INVISIBLE);
            des_image_3.setVisibility(View.INVISIBLE);
            map_view_high.setLineColor("#8b9797");
            map_view_high.setArray(defaulDatas);
            map_view_high.startInvalidate();
        } else {
            des_icon_3.setVisibility(View.INVISIBLE);
            des_number_3.setVisibility(View.VISIBLE);
            List<Float> list = mamaHbp.getList();
            // A baby height of 75.5 shows as "75.5", and a mother's pressure of 118.6 shows as
            // "118".
            float latestNum = mamaHbp.getLatestNum();
            int trend = mamaHbp.getTrend();
            if (list == null || list.size() == 0) {
                des_icon_3.setVisibility(View.VISIBLE);
                des_number_3.setVisibility(View.INVISIBLE);
                des_image_3.setVisibility(View.INVISIBLE);
                map_view_high.setLineColor("#8b9797");
                map_view_high.setArray(defaulDatas);
                map_view_high.startInvalidate();
            } else {
                // Same in-place reversal and seven-point left padding as the other two curves.
                Collections.reverse(list);
                int leftsize = 0;
                if (list.size() < 7) {
                    leftsize = 7 - list.size();
                    List<Float> templist = new ArrayList<>();
                    for (int i = 0; i < leftsize; i++) {
                        templist.add(0f);
                    }
                    templist.addAll(list);
                    list = templist;
                }
                des_icon_3.setVisibility(View.INVISIBLE);
                des_number_3.setVisibility(View.VISIBLE);
                if ("1".equals(mstatus)) {
                    des_number_3.setText("" + (int) latestNum);
                } else {
                    des_number_3.setText("" + latestNum);
                }
                switch (trend) {
                    // 趋势向下
                    case -1:
                        des_image_3.setVisibility(View.VISIBLE);
                        des_image_3.setImageResource(R.drawable.down);
                        map_view_high.setLineColor("#9670ff");
                        break;
                    // 趋势持平
                    case 0:
                        des_image_3.setVisibility(View.INVISIBLE);
                        map_view_high.setLineColor("#f3a035");
                        break;
                    // 趋势向上
                    case 1:
                        des_image_3.setVisibility(View.VISIBLE);
                        des_image_3.setImageResource(R.drawable.up);
                        map_view_high.setLineColor("#f35050");
                        break;
                    default:
                        break;
                }

                map_view_high.setArray((ArrayList<Float>) list);
                map_view_high.startInvalidate();
            }
        }
    }


    // ========================================================================================================

    public TextView des_txt_1, des_txt_2, des_txt_3;

    /**
     * The three latest-value labels, shown only when a series has data.
     */
    public TextView des_number_1, des_number_2, des_number_3;

    /**
     * Placeholder icons, shown in place of the number when a curve has no data.
     */
    public ImageView des_icon_1, des_icon_2, des_icon_3;

    /**
     * Trend arrows beside each latest value.
     */
    public ImageView des_image_1, des_image_2, des_image_3;

    /**
     * "1" or "2", written only in onResume; it is null until the first onResume.
     */
    String mother_status;

    /**
     * Resets all three slots to the no-data state: icons visible, numbers and arrows hidden.
     */
    private void initHealthRecordsText() {
        des_number_1.setVisibility(View.INVISIBLE);
        des_number_2.setVisibility(View.INVISIBLE);
        des_number_3.setVisibility(View.INVISIBLE);
        des_image_1.setVisibility(View.INVISIBLE);
        des_image_2.setVisibility(View.INVISIBLE);
        des_image_3.setVisibility(View.INVISIBLE);
        des_icon_1.setVisibility(View.VISIBLE);
        des_icon_2.setVisibility(View.VISIBLE);
        des_icon_3.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed seven-point placeholder drawn in grey on every curve that has no data; its length
     * matches the seven points real series are padded to.
     */
    ArrayList<Float> defaulDatas = new ArrayList<>();

    /**
     * Set to false by the first layout pass that loads the curves and back to true in each
     * onResume, so at most one curve request runs per resume.
     */
    boolean isInit = true;

    /**
     * Builds the curve section, fills the placeholder data, wires the record screens and defers
     * the first data load until the charts have been laid out.
     */
    private void initHealthRecordsView() {

        // 初始化曲线图
        View HealthRecordView = LayoutInflater.from(getActivity()).inflate(
                R.layout.homepage_health_record, null);

        map_view_low = (MapView) HealthRecordView.findViewById(R.id.map_view_low);
        map_view_high = (MapView) HealthRecordView.findViewById(R.id.map_view_high);
        map_view_weight = (MapView) HealthRecordView.findViewById(R.id.map_view_weight);

        RelativeLayout myweight_layout = (RelativeLayout) HealthRecordView
                .findViewById(R.id.myweight_layout);
        RelativeLayout low_layout = (RelativeLayout) HealthRecordView.findViewById(R.id.low_layout);
        RelativeLayout high_layout = (RelativeLayout) HealthRecordView
                .findViewById(R.id.high_layout);

        // 初始化默认的折线数据
        defaulDatas.clear();
        defaulDatas.add(80f);
        defaulDatas.add(1f);
        defaulDatas.add(150f);
        defaulDatas.add(6f);
        defaulDatas.add(70f);
        defaulDatas.add(1f);
        defaulDatas.add(90f);

        des_txt_1 = (TextView) HealthRecordView.findViewById(R.id.des_txt_1);
        des_txt_2 = (TextView) HealthRecordView.findViewById(R.id.des_txt_2);
        des_txt_3 = (TextView) HealthRecordView.findViewById(R.id.des_txt_3);

        des_number_1 = (TextView) HealthRecordView.findViewById(R.id.weight_text);
        des_number_2 = (TextView) HealthRecordView.findViewById(R.id.low_text);
        des_number_3 = (TextView) HealthRecordView.findViewById(R.id.high_text);

        des_image_1 = (ImageView) HealthRecordView.findViewById(R.id.des_image_1);
        des_image_2 = (ImageView) HealthRecordView.findViewById(R.id.des_image_2);
        des_image_3 = (ImageView) HealthRecordView.findViewById(R.id.des_image_3);

        des_icon_1 = (ImageView) HealthRecordView.findViewById(R.id.weight_img);
        des_icon_2 = (ImageView) HealthRecordView.findViewById(R.id.low_img);
        des_icon_3 = (ImageView) HealthRecordView.findViewById(R.id.high_img);

        initHealthRecordsText();

        // RECORD_TYPE is 4 for the baby and 1 for the mother. The other two slots use 6 or 3 and 5
        // or 2, so each of the six record kinds has its own number.
        myweight_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RecordActivity.class);
                if ("2".equals(mother_status)) {
                    intent.putExtra("RECORD_TYPE", 4);
                } else {
                    intent.putExtra("RECORD_TYPE", 1);
                }
                startActivity(intent);

            }
        });

        low_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RecordActivity.class);
                if ("2".equals(mother_status)) {
                    intent.putExtra("RECORD_TYPE", 6);
                } else {
                    intent.putExtra("RECORD_TYPE", 3);
                }
                startActivity(intent);

            }
        });

        high_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), RecordActivity.class);
                if ("2".equals(mother_status)) {
                    intent.putExtra("RECORD_TYPE", 5);
                } else {
                    intent.putExtra("RECORD_TYPE", 2);
                }
                startActivity(intent);

            }
        });

        // 添加控件
        ll_health_records.addView(HealthRecordView);

        // MapView.initView is called only after a layout pass, and getMapData only after initView,
        // so data is never set on charts that have not been initialised. The listener is not
        // removed and fires on every layout pass, but isInit lets it act only once per resume.
        ViewTreeObserver vto2 = map_view_weight.getViewTreeObserver();
        vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                if (isInit) {
                    isInit = false;
                    map_view_weight.initView();
                    map_view_weight.setPenWidth(3);
                    map_view_high.initView();
                    map_view_high.setPenWidth(3);
                    map_view_low.initView();
                    map_view_low.setPenWidth(3);

                    getMapData();
                }

            }
        });

    }

    /**
     * Puts every slot back in its no-data state and draws the placeholder on all three charts. Pen
     * width is reset here for two of them.
     */
    private void setDefaultMap() {

        initHealthRecordsText();

        map_view_weight.setLineColor("#8b9797");
        map_view_weight.setArray(defaulDatas);
        map_view_weight.startInvalidate();

        map_view_high.setPenWidth(3);
        map_view_high.setLineColor("#8b9797");
        map_view_high.setArray(defaulDatas);
        map_view_high.startInvalidate();

        map_view_low.setPenWidth(3);
        map_view_low.setLineColor("#8b9797");
        map_view_low.setArray(defaulDatas);
        map_view_low.startInvalidate();

    }

    // 任务
    private LinearLayout ll_mission;

    /**
     * Task list; its adapter is replaced each time a task response with code 0 arrives.
     */
    CustomListView lv;

    /**
     * Shared HTTP helper. initCalendarView, initMissionView and getMapData each attach a listener
     * to it just before posting; getMapData also replaces it.
     */
    HttpInteractive httpInteractive;

    /**
     * Tasks from the latest successful response, read by the item click handler by position.
     */
    List<Task> list;

    /**
     * Loads the task list; onActivityResult calls it again to reload.
     */
    public void initMissionView() {
        // Clears the container first, so a reload replaces the task list instead of adding a
        // second one.
        ll_mission.removeAllViews();
        View missionView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_mission,
                null);
        lv = (CustomListView) missionView.findViewById(R.id.lv);
        ll_mission.addView(missionView);
        // 请求
        RequestParams params = httpInteractive.getRequestParams();

        // A logged-in user is identified by session. Otherwise the server gets the status and the
        // due date or birthday in seconds, e.g. 86,400,000 ms becomes 86,400.
        if (!TextUtils.isEmpty(uUtils.getSession())) {
            params.put("__session", uUtils.getSession());
        } else {

            params.put("mother_status", uUtils.getMother_status());
            if (uUtils.getMother_status() == 1) {
                params.put("object_date", uUtils.getDue_date() / 1000);
            } else {
                params.put("object_date", uUtils.getBaby_Birthday() / 1000);
            }
        }

        params.put("type", 1);

        // 设置监听
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onSuccess(int statusCode, int code, String data) {

                if (data != null) {
                    try {
                        JSONTokener token = new JSONTokener(data);
                        JSONObject object = (JSONObject) token.nextValue();
                        int returnCode = object.getInt("code");
                        switch (returnCode) {
                            case 0:
                                // The "list" value is read as a string and parsed by Gson into
                                // Task objects. Any other code leaves the previous adapter and
                                // list unchanged.
                                String info = object.getString("list");
                                Type type = new TypeToken<List<Task>>(){}.getType();
                                list = gson.fromJson(info, type);
                                lv.setAdapter(new HomeMissionAdapter(getActivity(), list));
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
            public void onFailure(int statusCode, int code) {
            }

            @Override
            public void onNetWorkError(int statusCode, int code, String data) {
            }

            @Override
            public void onCodeError(int statusCode, int code) {
            }

        });

        // 发起请求
        httpInteractive.post("/v4/article/task", params);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), MissionDetailActivity.class);
                // Uses the list from the last successful response; the position must be within it.
                intent.putExtra("id", list.get(position).getId());
                intent.putExtra("title", getTodayDescription());
                // Request code 39 with result code 1 reloads the tasks in onActivityResult.
                // Because this is the fragment's own startActivityForResult, the result comes back
                // to this fragment.
                startActivityForResult(intent, 39);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Handles the background-change icon, the message entrance and the three navigation
        // entries; any other id is ignored.
        switch (v.getId()) {
            case R.id.change_calend_bg:
                Intent intent = new Intent(getActivity(), ChangeHomeBgActivity.class);
                intent.putExtra("enterType", 2);
                getActivity().startActivityForResult(intent, REQUEST_CROP_IMG);
                break;
            case R.id.msg_entrance_layout:
                // Without a session the user is sent to login, and the red point stays. With a
                // session the red point and hasNotice are cleared before the notice screen opens.
                if (TextUtils.isEmpty(uUtils.getSession())) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    getActivity().startActivityForResult(loginIntent,1);
                }else {
                    msg_entrance_redpoint.setVisibility(View.INVISIBLE);
                    hasNotice = false;
                    intent = new Intent(getActivity(), MainNoticeActivity.class);
                    startActivity(intent);
                }

                break;
            case R.id.ll_read:
                intent = new Intent(getActivity(), HomeReadActivity.class);
                intent.putExtra("type", 2);
                // Records today as the last day the reading screen was opened before starting it,
                // with type 2 and the selected day's values.
                int[] data = getTodayStatusDescription();
                intent.putExtra("currentNum", data[0]);
                intent.putExtra("currentDay", data[1]);
                this.storeHomeFirstOpenDay(getActivity());
                getActivity().startActivityForResult(intent,1);
                break;
            case R.id.ll_knowledge:
                intent = new Intent(getActivity(), HomeKnowledgeActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_autognosis:
                intent = new Intent(getActivity(), HomeAutognosisActivity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    ImageView msg_entrance_redpoint;

    /**
     * Asks for the unread message count and shows the red point when it is above zero. It does
     * nothing when the fragment is detached or there is no session; a zero or failed result leaves
     * the point as it is.
     */
    public void getMessageCount() {
        if(getActivity() != null){
            HttpInteractive messagecount_request = HttpInteractive.getInstance(getActivity());
            if(!TextUtils.isEmpty(uUtils.getSession())) {
                RequestParams params = messagecount_request.getRequestParams();
                params.put("__session", uUtils.getSession());
                messagecount_request.setOnHttpResultListener(new OnHttpResultListener() {
                    @Override
                    public void onSuccess(int statusCode, int code, String data) {
                        if (data != null) {
                            try {
                                int returncode = HttpJsonParser.getJsonObject(data).get("code")
                                        .getAsInt();

                                if (returncode == 0) {
                                    int count = HttpJsonParser.getJsonObject(data).get("count").getAsInt();
                                    if(count >0) {
                                        refreshMessageRedPoint();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                CrashHandler.trackLog(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, int code) {

                    }

                    @Override
                    public void onNetWorkError(int statusCode, int code, String data) {

                    }

                    @Override
                    public void onCodeError(int statusCode, int code) {

                    }
                });

                // 发起请求
                messagecount_request.post("/v3/notice/getcount", params);
            }
        }
    }


    /**
     * Sets the static flag even when the view does not exist yet, so initRootView can show the
     * point once the view is built.
     */
    public void refreshMessageRedPoint() {
        hasNotice = true;
        if (msg_entrance_redpoint != null) {
            msg_entrance_redpoint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the calendar from the current user data, replacing its adapter and listeners and
     * requesting the background again.
     */
    public void refreshCalendar() {
        // 日历
        initCalendarView();

    }

    /**
     * 判断当天首次打开
     */
    private boolean judgeFirstOpen() {

        Activity homeContext = getActivity();

        // Today is formatted as yyyy-MM-dd in the device's time zone, the same format
        // storeHomeFirstOpenDay stores. The result is true when the stored day differs, including
        // when nothing is stored yet and the empty default comes back.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String today = sdf.format(date);

        if(TextUtils.equals(today, this.getLastHomeOpenDay(homeContext))) {
            return false;
        }else {
            return true;
        }
    }

    /**
     * 存储用户打开Home的日期
     */
    private void storeHomeFirstOpenDay(Activity c) {
        // Writes to the same preference file and key that getLastHomeOpenDay reads. commit writes
        // synchronously before returning.
        SharedPreferences preference = c.getSharedPreferences("home_first_login",Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date nowDate = new Date(System.currentTimeMillis());
        String nowDateString = sdf.format(nowDate);
        Calendar c1 = Calendar.getInstance();
        c1.setTime(nowDate);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString("last_open_day",nowDateString);
        editor.commit();
    }

    /**
     * 获取用户上次打开home的日期
     */
    private String getLastHomeOpenDay(Activity c) {
        // Mode 0 is Context.MODE_PRIVATE, the same mode the store method uses. Returns the empty
        // string when no day has been stored.
        SharedPreferences preference = (SharedPreferences) c.getSharedPreferences("home_first_login",0);
        String nowDate = preference.getString("last_open_day","");
        return  nowDate;
    }

    public Handler getHomeHandler() {
        return homeHandler;
    }

    /**
     * Replaces the handler returned by getHomeHandler; this class does not read homeHandler
     * anywhere else.
     */
    public void setHomeHandler(Handler homeHandler) {
        this.homeHandler = homeHandler;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the mission detail request (39) with result 1 reloads the task list; every other
        // result is left to the superclass.
        if(requestCode == 39 && resultCode == 1) {
            initMissionView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Despite the name, this uses the currently selected position, not necessarily today's.
     * Callers read element 0 as currentNum and element 1 as currentDay.
     */
    public int[] getTodayStatusDescription() {
        return adapter.getTodayStatusDescription(fancyCoverFlow.getSelectedItemPosition());
    }

    /**
     * Builds "time(description)" from the current time in seconds, formatted by Utils.changTime,
     * and the adapter's text for today's position, whatever day is selected.
     */
    public String getTodayDescription() {
        return new StringBuilder(String.valueOf(Utils.changTime(System.currentTimeMillis()/1000)))
                .append("(")
                .append(adapter.getTodayDescription(days.getTodayPos()))
                .append(")")
                .toString();
    }

}
