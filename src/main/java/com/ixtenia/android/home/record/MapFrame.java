/*
 * Draws a horizontally scrolling seven-day line chart for one record type. A fixed left chart
 * holds the axis range and sits beside a wider chart inside a HorizontalScrollView. The caller
 * sets title labels with setTitleStrings and then calls getView to inflate the layout. The first
 * onWindowFocusChanged draws a default week and posts the session and type to the health curve
 * endpoint. A successful reply is parsed with Gson, turned into value lists, dates and bounds by
 * dealWithLineData, and drawn by invalidateMap; an empty session, null body, null parse result or
 * error callback falls back to goDefault's fixed reference lines.
 */
package com.ixtenia.android.home.record;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.MapChartBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.xclcharts.chart.LineData;
import org.xclcharts.renderer.XEnum;

public class MapFrame {

    private final static String TAG = "MapFrame";
    private View rootView;
    private Activity context;
    // y轴顶端标签间距
    public float TAG_WIDTH = 550;
    // 每天的宽度
    public float x_step = TAG_WIDTH / 6;
    // 用于当前用户是否在月、孕情况下、且在血压曲线场景下的判断
    private int userType = 1;

    // 横向x轴的时间刻度 X
    private LinkedList<String> labels = new LinkedList<String>();
    // 左侧y轴的高低血压曲线数据 RenderCharData(天/高/用户/低)
    private LinkedList<LineData> charDatas = new LinkedList<LineData>();

    /**
     * Pixel width of the scrolling chart, x_step times the label count. It is set in invalidateMap
     * and read by the touch listener to find the right scroll edge.
     */
    private float item_width;
    // 水平scrollview
    HorizontalScrollView h_scroll;
    // 静态左侧y轴坐标
    private LineChartViewleft chart_left;
    // 曲线图表
    private LineChartView chart_view;

    // 默认体重线
    LineData hlineData;
    // 默认体重用户曲线
    LineData userData;
    // 默认体重底部线
    LineData lowData;

    // 低压血压tag label
    LineData pressure_low_Data;
    // 高压血压tag label
    LineData pressure_user_Data;

    /**
     * Per-point values from the server rows: index 0 here, index 1 in line2 and, for types other
     * than blood pressure, index 2 in line3. These lists are handed directly to the LineData
     * objects as their data sets.
     */
    LinkedList<Double> line1 = new LinkedList<Double>();
    LinkedList<Double> line2 = new LinkedList<Double>();
    LinkedList<Double> line3 = new LinkedList<Double>();

    /**
     * Running bounds over all plotted values. Starting at 0 and Double.MAX_VALUE lets the first
     * value replace both. If no value is added, max stays below min and invalidateMap keeps the
     * current range.
     */
    Double line_max = (double) 0;
    Double line_min = Double.MAX_VALUE;

    // 当前窗口有无焦点
    boolean isfocus = true;

    /**
     * Assigned only in setFlag, yet dealWithLineData writes to it, so a non-empty title map must
     * be set before getView.
     */
    TextView left_label;

    // titile labels
    HashMap<String, String> label_map;

    Gson gson;

    HttpInteractive httpInteractive;

    /** 构造函数 **/
    public MapFrame(Activity context, int height) {
        // 方便上下文window的获取
        this.context = context;
        // Used as the width of the fixed left chart.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 适配x轴与设定递增单位
        x_step = x_step * Utils.xscale;
        // The second constructor argument is kept as the record type. It picks the line set here
        // and is sent as the request's type parameter.
        this.userType = height;
        gson = new Gson();
        httpInteractive = HttpInteractive.getInstance(context);
        // Only one family of LineData objects is created, so every later pressure-or-not branch
        // must test the same type; goDefault and getMapdata both use userType.
        if (height == RecordType.HIGH_PRESSURE)
            // 高低血压曲线的初始化
            initPressureLine();
        else
            // 初始化默认体重曲线(三条渲染线)
            initHeightLine();
    }

    // 设置日期格式CHART标签
    private void setChartLabels() {
        // Rebuilds seven MM-dd labels running from six days ago through today, one day apart, to
        // match the seven default points.
        labels.clear();
        long ls = System.currentTimeMillis();
        long dayoffset = 1000 * 60 * 60 * 24;
        ls = ls - 6 * dayoffset;
        SimpleDateFormat sd = new SimpleDateFormat("MM-dd");
        for (int i = 0; i < 7; i++) {
            labels.add(sd.format(new Date(ls)));
            ls = ls + dayoffset;
        }
    }

    /**
     * 设置横向日期标签
     * 
     * @param labels1
     */
    public void setChartLabels(LinkedList<String> labels1) {
        // Keeps the caller's list itself, so later labels.clear() calls in this class empty that
        // list too.
        this.labels = labels1;
    }

    /**
     * 设置默认体重数据集
     * 
     * @param t
     */
    private void setDefaultHight(int t) {
        // Seven constant points per guide line for types 1, 3, 4 and 5. Any other type, such as
        // BABY_HEAD, leaves both lists empty. No user list is passed, so only the upper and lower
        // guide lines are drawn.
        LinkedList<Double> high_data = new LinkedList<Double>();
        LinkedList<Double> low_data = new LinkedList<Double>();
        for (int i = 0; i < 7; i++) {
            switch (t) {
                case 1:
                    low_data.add(40d);
                    high_data.add(85d);
                    break;
                case 3:
                    low_data.add(30d);
                    high_data.add(55d);
                    break;
                case 4:
                    low_data.add(40d);
                    high_data.add(90d);
                    break;
                case 5:
                    low_data.add(2.5d);
                    high_data.add(12d);
                    break;
            }
        }
        // 添加对应的值到曲线上
        setSrollDateSet(high_data, null, low_data);
    }

    // 默认体重曲线(三条渲染线)
    private void initHeightLine() {
        // 初始化默认体重高线
        hlineData = new LineData();
        hlineData.setLineKey("1");
        hlineData.setLineColor(Color.parseColor("#d0d0d0"));
        hlineData.setDotStyle(XEnum.DotStyle.DOT);
        hlineData.getLinePaint().setStrokeWidth(3);
        hlineData.setDotRadius(4);
        hlineData.getDotPaint().setColor(Color.parseColor("#d0d0d0"));
        // 初始化默认体重用户线
        userData = new LineData();
        userData.setLineKey("2");
        userData.setLineColor(Color.parseColor("#F38E9C"));
        userData.setDotStyle(XEnum.DotStyle.DOT);
        userData.getLinePaint().setStrokeWidth(3);
        userData.setDotRadius(4);
        userData.getDotPaint().setColor(Color.parseColor("#F38E9C"));
        // 初始化默认体重底线
        lowData = new LineData();
        lowData.setLineKey("2");
        lowData.setLineColor(Color.parseColor("#a1a1a1"));
        lowData.setDotStyle(XEnum.DotStyle.DOT);
        lowData.getLinePaint().setStrokeWidth(3);
        lowData.setDotRadius(4);
        lowData.getDotPaint().setColor(Color.parseColor("#a1a1a1"));
    }

    /**
     * 设置体重返回的数据List ,输入param1高线 param2用户线 param3低线
     * 
     * @param x_high_date
     * @param x_user
     * @param x_low_data
     */
    private void setSrollDateSet(LinkedList<Double> x_high_date, LinkedList<Double> x_user, LinkedList<Double> x_low_data) {
        // charDatas is rebuilt on each call in the order upper, optional user, lower. The LineData
        // objects are reused, so each call replaces their previous data sets.
        charDatas.clear();
        // 添加高线的值
        hlineData.setDataSet(x_high_date);
        // With a null user list the user line keeps its old data set but is left out of charDatas.
        if (x_user != null)
            // 添加用户线的值
            userData.setDataSet(x_user);
        // 添加底线的值
        lowData.setDataSet(x_low_data);
        // 添加高线
        charDatas.add(hlineData);
        if (x_user != null)
            // 有用户线时才添加
            charDatas.add(userData);
        // 添加底线
        charDatas.add(lowData);
    }

    /**
     * 设置默认血压曲线数据集
     */
    private void setDefaultPressure() {
        LinkedList<Double> user_Data = new LinkedList<Double>();
        LinkedList<Double> low_Data = new LinkedList<Double>();
        // Seven points per line, matching the seven labels from setChartLabels.
        for (int i = 0; i < 7; i++) {
            user_Data.add(60d);
            low_Data.add(140d);
        }
        setSrollDateSetPressure(user_Data, low_Data);
    }

    // 血压默认曲线实例化与赋值
    private void initPressureLine() {
        // 高压userdata
        pressure_user_Data = new LineData();
        pressure_user_Data.setLineKey("2");
        pressure_user_Data.setLineColor(Color.parseColor("#7ACFD6"));
        pressure_user_Data.setDotStyle(XEnum.DotStyle.DOT);
        pressure_user_Data.getLinePaint().setStrokeWidth(3);
        pressure_user_Data.setDotRadius(4);
        pressure_user_Data.getDotPaint().setColor(Color.parseColor("#7ACFD6"));
        // 低压lowdata
        pressure_low_Data = new LineData();
        pressure_low_Data.setLineKey("3");
        pressure_low_Data.setLineColor(Color.parseColor("#F38E9C"));
        pressure_low_Data.setDotStyle(XEnum.DotStyle.DOT);
        pressure_low_Data.getLinePaint().setStrokeWidth(3);
        pressure_low_Data.setDotRadius(4);
        pressure_low_Data.getDotPaint().setColor(Color.parseColor("#F38E9C"));
    }

    /**
     * 设置血压返回的数据List 输入param1用户线 param2底线
     * 
     * @param part1
     * @param part2
     */
    private void setSrollDateSetPressure(LinkedList<Double> part1, LinkedList<Double> part2) {
        // The low line is added first, so it precedes the user line in the list handed to the
        // chart.
        charDatas.clear();
        // 添加高压
        pressure_user_Data.setDataSet(part1);
        // 添加底线
        pressure_low_Data.setDataSet(part2);
        // 添加图表
        charDatas.add(pressure_low_Data);
        charDatas.add(pressure_user_Data);
    }

    /**
     * 处理返回的曲线数据
     * 
     * @param mapbeans
     * @param type
     */
    public void dealWithLineData(MapChartBean mapbeans, int type) {
        List<List<Object>> itemlist = mapbeans.getList();
        // An absent or empty list draws the defaults instead of leaving the chart blank.
        if (itemlist == null || itemlist.size() == 0) {
            goDefault();
            return;
        }
        // 清空刷新labels
        labels.clear();
        // 清空原来该页的三个曲线坐标值
        line1.clear();
        line2.clear();
        line3.clear();
        // 清除内存遗留值
        line_max = (double) 0;
        line_min = Double.MAX_VALUE;
        // 遍历点集合数
        for (int i = 0; i < itemlist.size(); i++) {
            List<Object> datalist = itemlist.get(i);
            if (datalist != null) {
                // 获取一个点的总数
                int count = datalist.size();
                Double m1 = (Double) datalist.get(0);
                line1.add(m1);
                Double m2 = (Double) datalist.get(1);
                line2.add(m2);
                // 最后一项为时间
                Double datetime = (Double) datalist.get(count - 1);
                // 拼装MM-dd格式
                labels.add(Utils.getDateString(datetime.longValue(), "MM-dd"));
                // 获取最大值最小的比较值
                line_max = Math.max(line_max, Math.max(m1, m2));
                line_min = Math.min(line_min, Math.min(m1, m2));
                // Blood pressure rows use only the first two values; other types also read index 2
                // into the third line and the bounds.
                if (type != RecordType.HIGH_PRESSURE) {
                    Double m3 = (Double) datalist.get(2);
                    line3.add(m3);
                    line_max = Math.max(line_max, m3);
                    line_min = Math.min(line_min, m3);
                }
            }
        }
        // 累计增加
        float increment = mapbeans.getIncrement();
        // WEIGHT and BABY_HEIGHT show the increment in kg, and HIGH_PRESSURE shows the "left"
        // title. Every other type shows cm.
        if (type == RecordType.WEIGHT || type == RecordType.BABY_HEIGHT)
            left_label.setText("累计增加：" + increment + "kg");
        else if (type == RecordType.HIGH_PRESSURE)
            // 血压只显示标题
            left_label.setText(label_map.get("left"));
        else
            left_label.setText("累计增加：" + increment + "cm");
        // For pressure, line1 feeds the high-pressure user line and line2 the low line. Otherwise
        // line1, line2 and line3 become the upper, user and lower lines.
        if (type == RecordType.HIGH_PRESSURE)
            setSrollDateSetPressure(line1, line2);
        else
            setSrollDateSet(line1, line2, line3);
    }

    /*
     * 获取返回数据
     */
    public void getMapdata() {
        String session = UserInfoUtils.get(this.context).getSession();
        // 没获取到该session则填默认值
        if (TextUtils.isEmpty(session)) {
            goDefault();
            return;
        }
        // The type sent is userType, so the reply is parsed with the same type that chose the line
        // set.
        RequestParams params = httpInteractive.getRequestParams();
        params.put("type", userType);
        params.put("__session", session);
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int type, int status, String data) {
                try {
                    if (data == null) {
                        goDefault();
                        return;
                    }
                    // Order matters here. dealWithLineData fills labels, charDatas and the bounds;
                    // invalidateMap(false) turns those bounds into a range; moveToRight then
                    // scrolls to the newest day.
                    MapChartBean b = gson.fromJson(data, MapChartBean.class);
                    if (b != null) {
                        dealWithLineData(b, userType);
                        invalidateMap(false);
                        moveToRight();
                    } else {
                        goDefault();
                    }
                } catch (Exception e) {
                    // A parse or drawing exception is printed and passed to CrashHandler.trackLog.
                    // No defaults are drawn on this path.
                    e.printStackTrace();
                    CrashHandler.trackLog(e);
                }
            }

            @Override
            public void onNetWorkError(int type, int status, String data) {
                Log.v(TAG, "onNetWorkError statusCode-->" + type + " code-->" + status + " data-->" + data);
                // Network, failure and code-error callbacks all redraw the default week.
                goDefault();
            }

            @Override
            public void onFailure(int type, int status) {
                Log.v(TAG, "onFailure statusCode-->" + type + " code-->" + status);
                goDefault();
            }

            @Override
            public void onCodeError(int type, int status) {
                Log.v(TAG, "onCodeError statusCode-->" + type + " code-->" + status);
                goDefault();
            }
        });
        httpInteractive.post("/v4/health/curve", params);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The body runs once, after getView has set h_scroll. It draws the default week at the
        // default range, attaches the edge listener and requests real data; clearing isfocus
        // blocks later calls.
        if (h_scroll != null && isfocus) {
            setChartLabels();
            line_max = (double) 0;
            line_min = Double.MAX_VALUE;
            invalidateMap(true);
            isfocus = false;
            h_scroll.setOnTouchListener(h_touch);
            getMapdata();
        }
    }

    private void goDefault() {
        // Resets labels to the last seven days and clears the bounds. It then loads the constant
        // lines for the type and redraws with the fixed default range.
        setChartLabels();
        // 清除内存遗留值
        line_max = (double) 0;
        line_min = Double.MAX_VALUE;
        if (userType == RecordType.HIGH_PRESSURE)
            setDefaultPressure();
        else
            setDefaultHight(userType);
        invalidateMap(true);
    }

    /** 曲线滑动监听 **/
    View.OnTouchListener h_touch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Checks only on finger lift. The right limit is content width plus left padding minus
            // view width plus right padding; item_width 700, view width 600 and no padding give
            // 100. Edge hits are only logged, and returning false lets the scroll view still
            // handle the event.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                int h_scrollx = h_scroll.getScrollX();
                int h_width = h_scroll.getWidth();
                int padding_l = h_scroll.getPaddingLeft();
                int padding_r = h_scroll.getPaddingRight();
                int offsetx_r = (int) item_width + padding_l - h_width + padding_r;
                if (h_scrollx == 0)
                    // 判断到达最左
                    Log.v("devuser", "到达最左");
                if (h_scrollx == offsetx_r)
                    // 判断到达最右
                    Log.v("devuser", "到达最右");
            }
            return false;
        }
    };

    /**
     * 外部通知调用
     */
    public void setMapReflash() {
        // Refetches without drawing defaults first, so the current lines stay until a reply or
        // fallback replaces them.
        getMapdata();
    }

    // 地图移到最右
    private void moveToRight() {
        // Posting defers the scroll until after the current message, rather than applying it right
        // after the chart was resized.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                h_scroll.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    int screenWidth;

    /**
     * 宽高动态获
     */
    public void invalidateMap(boolean isdefault) {

        // Default mode replaces the bounds with a fixed range per type. BABY_HEAD has no case and
        // keeps whatever bounds the caller left; after a reset the check below fails and the
        // previous range stays.
        if (isdefault) {
            switch (userType) {
                case RecordType.WEIGHT:
                    line_min = 35d;
                    line_max = 90d;
                    break;
                case RecordType.HIGH_PRESSURE:
                    line_min = 55d;
                    line_max = 145d;
                    break;
                case RecordType.LOW_PRESSURE:
                    line_min = 25d;
                    line_max = 60d;
                    break;
                case RecordType.BABY_WEIGHT:
                    line_min = 35d;
                    line_max = 95d;
                    break;
                case RecordType.BABY_HEIGHT:
                    line_min = 2.5d;
                    line_max = 17d;
                    break;
            }
        }
        // Bounds become whole numbers, and the span is padded to a multiple of five so five equal
        // steps fit, with any odd extra unit going to the top. For example, 68.6 to 72.3 becomes
        // 68 to 73 with step 1. A span of 13, such as 60 to 73, gives dv 2, lv 1 and hv 1, so 59
        // to 74 with step 3. A span under 5 is padded to exactly 5.
        if (line_max.compareTo(line_min) > 0) {
            int max = (int) Math.ceil(line_max);// 向上取整
            int min = (int) Math.floor(line_min);// 向下取整
            int dd = max - min;
            if (dd <= 5) {
                int dv = 5 - dd;
                int lv = dv / 2;
                int hv = dv - lv;
                max = max + hv;
                min = min - lv;
            } else if (dd % 5 != 0) {
                int dv = 5 - dd % 5;
                int lv = dv / 2;
                int hv = dv - lv;
                max = max + hv;
                min = min - lv;
            }
            dd = (max - min) / 5;
            // 动态范围设置
            chart_left.setRangle(min, max, dd);
            chart_view.setRangle(min, max, dd);
        }
        // Both charts share a height of 216 scaled pixels, and the left axis chart spans the
        // screen width.
        chart_left.setLayoutParams(new FrameLayout.LayoutParams(//
                (int) (screenWidth), (int) (216 * Utils.xscale)));
        // 显示X刻度值
        chart_left.setLabels(labels);
        chart_view.setLabels(labels);
        // 设置滑动条宽度
        int size = labels.size();
        // Width grows with the label count: seven labels at xscale 1 give 7 × 550/6, about 641 px.
        item_width = x_step * size;
        chart_view.setLayoutParams(new LinearLayout.LayoutParams(//
                (int) (item_width), (int) (216 * Utils.xscale)));
        // 待渲染数据链表
        chart_view.setLineData(charDatas);
        // 曲线图表渲染
        chart_left.startRender();
        // Only chart_view received line data; chart_left renders the range and labels.
        chart_view.startRender();
    }

    public View getView() {
        // Each call inflates a fresh layout and replaces rootView and the chart references that
        // later calls use.
        rootView = LayoutInflater.from(context).inflate(R.layout.record_map_show, null);
        h_scroll = (HorizontalScrollView) rootView.findViewById(R.id.h_scroll);
        // 去掉阴影
        h_scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chart_left = (LineChartViewleft) rootView.findViewById(R.id.chart_left);
        chart_view = (LineChartView) rootView.findViewById(R.id.chart_view);
        // 血压曲线初始化
        if (userType == RecordType.HIGH_PRESSURE) {
            // Starting ranges before any data arrives; invalidateMap overwrites them once the
            // bounds are valid.
            chart_left.setRangle(90, 130, 10);
            chart_view.setRangle(90, 130, 10);
        }
        // 体重默认曲线初始化
        else {
            chart_left.setRangle(45, 85, 10);
            chart_view.setRangle(45, 85, 10);
        }
        // Reads label_map, so setTitleStrings must run before this for the labels and left_label
        // to be set up.
        setFlag(rootView);
        return rootView;
    }

    public void setTitleStrings(HashMap<String, String> labels) {
        // A null or empty map is ignored and any earlier map is kept.
        if (labels == null || labels.size() < 1)
            return;
        label_map = labels;
    }

    /**** 设置左侧累积增加、正常高、低线的Label **/
    private void setFlag(View rView) {
        if (label_map == null || label_map.size() < 1)
            return;
        left_label = (TextView) rView.findViewById(R.id.left_label);
        TextView normal_low_label = (TextView) rView.findViewById(R.id.normal_low_label);
        TextView user_label = (TextView) rView.findViewById(R.id.user_label);
        TextView normal_high_label = (TextView) rView.findViewById(R.id.normal_high_label);
        RelativeLayout user_layout = (RelativeLayout) rView.findViewById(R.id.user_layout);
        ImageView low_dot = (ImageView) rView.findViewById(R.id.low_dot);
        ImageView high_dot = (ImageView) rView.findViewById(R.id.high_dot);

        if (label_map.get("left") != null)
            left_label.setText(label_map.get("left"));
        if (label_map.get("low") != null)
            normal_low_label.setText(label_map.get("low"));

        // The user row is hidden when the map has no "user" key.
        if (label_map.get("user") == null)
            user_layout.setVisibility(View.GONE);
        else {
            user_layout.setVisibility(View.VISIBLE);
            user_label.setText(label_map.get("user"));
        }
        // The high label is only made visible when a text is given; otherwise it keeps its layout
        // visibility.
        if (label_map.get("high") != null) {
            normal_high_label.setVisibility(View.VISIBLE);
            normal_high_label.setText(label_map.get("high"));
        }
        // For blood pressure, the two labels and dots are recoloured to the pressure line colours.
        if (userType == RecordType.HIGH_PRESSURE) {
            normal_low_label.setTextColor(Color.parseColor("#7ACFD6"));
            normal_high_label.setTextColor(Color.parseColor("#F38E9C"));
            low_dot.setImageResource(R.drawable.record_press_low_dot);
            high_dot.setImageResource(R.drawable.record_press_high_dot);
        }
    }

    public View getShowData() {
        // Needs rootView, so getView must have been called first.
        RelativeLayout right_label = (RelativeLayout) rootView.findViewById(R.id.right_label);
        return right_label;
    }

}
