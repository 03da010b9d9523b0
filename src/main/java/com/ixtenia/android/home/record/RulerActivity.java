/*
 * Lets the user pick one of six kinds of health reading, chosen by the recordType extra, by
 * scrolling a ruler, and posts the value to the server. init reads the intent extras and binds the
 * views. initData then builds a RulerView for the type, places it in ll_root inside the
 * RulerScrollView and scrolls it to currentValue. The scroll listener turns each offset back into
 * a value shown in tv_count. Picking a date runs requestHealthData, whose response updates the
 * limits, current value and date before rerunning initData. Saving sends tv_count's text through
 * updateHealthData, and hasUpdate decides whether onBackControl returns RESULT_OK.
 */
package com.ixtenia.android.home.record;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.PreSetDatePicker;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用尺子记录健康数据的界面
 */
public class RulerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView title_back, title_opera;
    private TextView title_desc, tv_range, tv_count;
    private Button btn_save, btn_save_back;
    private Gson gson;
    /**
     * Set once any save succeeds, so that onBackControl reports RESULT_OK to the caller.
     */
    private boolean hasUpdate;
    /**
     * 尺子值的范围，最小值，最大值
     */
    private int MINVALUE = 0, MAXVALUE = 0;
    /**
     * 标准值范围，最小值，最大值
     */
    private float MINLIMIT = 0, MAXLIMIT = 0;
    /**
     * 当前数值
     */
    private float currentValue;
    /**
     * Pixel offset that brings currentValue under the ruler's centre; computed in initData and
     * applied by the posted scrollTo.
     */
    private int scroll_x;
    private int recordType;// 1==体重、2==高压、3==低压、4==宝宝体重、5==身长、6==头围
    private HttpInteractive httpInteractive;
    /**
     * Day being recorded, in seconds. It is multiplied by 1000 for the date picker, which also
     * takes System.currentTimeMillis(), and picked dates are divided by 1000. It is sent as the
     * date parameter of both requests.
     */
    private long LongDate;//当前日期long型
    private String dateString;
    /**
     * The other blood-pressure value as float text such as "80.0", kept so that saving one
     * pressure can still send both.
     */
    private String lowvalue, highvalue;// 低压，高压

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ruler_activity);
        httpInteractive = HttpInteractive.getInstance(this);
        gson = new Gson();
        // init must run first, because initData reads recordType, the limits and the views that
        // init binds.
        init();
        initData();
    }

    private void init() {
        // A type outside 1 to 6 matches no case anywhere, so it gets no title, a ruler bounded 0
        // to 0 and no type parameter.
        recordType = getIntent().getIntExtra("recordType", 0);
        LongDate = getIntent().getLongExtra("date", 0);
        dateString = Utils.changTime(LongDate);
        MINLIMIT = getIntent().getFloatExtra("minlimit", MINLIMIT);
        MAXLIMIT = getIntent().getFloatExtra("maxlimit", MAXLIMIT);
        // With no currentValue extra the ruler starts mid-range, e.g. limits 50 and 60 give 55.
        currentValue = getIntent().getFloatExtra("currentValue", MINLIMIT + (MAXLIMIT - MINLIMIT) / 2);
        Log.i("currentValue", MINLIMIT + ":" + MAXLIMIT + ":" + currentValue);
        // Kept as float text; updateHealthData cuts it at the '.' so the server receives the
        // whole-number part.
        lowvalue = getIntent().getFloatExtra("lowvalue", 0.0f) + "";// 低压
        highvalue = getIntent().getFloatExtra("highvalue", 0.0f) + "";// 高压

        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        title_opera = (ImageView) findViewById(R.id.title_opera);
        title_opera.setOnClickListener(this);

        title_desc = (TextView) findViewById(R.id.title_desc);

        btn_save = (Button) findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        btn_save_back = (Button) findViewById(R.id.btn_save_back);
        btn_save_back.setOnClickListener(this);

        tv_range = (TextView) findViewById(R.id.tv_range);
        tv_count = (TextView) findViewById(R.id.tv_count);


    }

    /**
     * 刷新数据
     */
    private void initData() {
        int values_range[] = new int[2];
        String unit = "";
        // Each type picks a title, a unit and a two-element resource array holding the ruler's
        // lower and upper bounds; the default case keeps the zero-filled array.
        switch (recordType) {
            case 1:// 体重
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.weight));
                unit = getString(R.string.kg);
                values_range = getResources().getIntArray(R.array.mother_weight);
                break;

            case 2:// 高压
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.high_value));
                values_range = getResources().getIntArray(R.array.mother_high_bp);
                unit = getString(R.string.mmhg);
                break;

            case 3:// 低压
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.low_value));
                unit = getString(R.string.mmhg);
                values_range = getResources().getIntArray(R.array.mother_low_bp);
                break;

            case 4:// 体重
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.baby_weight));
                unit = getString(R.string.kg);
                values_range = getResources().getIntArray(R.array.baby_weight);
                break;

            case 5:// 身长
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.baby_height_value));
                unit = getString(R.string.cm);
                values_range = getResources().getIntArray(R.array.baby_height);
                break;

            case 6:// 头围
                title_desc.setText(getString(R.string.ilove_record) + dateString + getString(R.string.baby_head_value));
                unit = getString(R.string.cm);
                values_range = getResources().getIntArray(R.array.baby_head);
                break;
            default:
                break;
        }
        MINVALUE = values_range[0];
        MAXVALUE = values_range[1];
        tv_range.setText(getString(R.string.standard_range) + MINLIMIT + "~" + MAXLIMIT + unit);

        LinearLayout ll = (LinearLayout) findViewById(R.id.ll_root);
        RulerView rv = null;
        // Blood pressure uses precision 1, one tick per unit. Other types use 0, where RulerView
        // multiplies the bounds by 10 so each tick is a tenth of a unit.
        if (recordType == 3 || recordType == 2) {// 血压，无小数点
            rv = new RulerView(RulerActivity.this, MINVALUE, MAXVALUE, 1);
        } else {
            rv = new RulerView(RulerActivity.this, MINVALUE, MAXVALUE, 0);
        }

        // The width covers every tick plus one screen of padding, so the layout holds the whole
        // ruler and the scroll view moves across it.
        int rulerWidth = rv.getRulerWidth();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(rulerWidth, Utils.dip2px(this, 96));
        // 换日期后重画时替换旧尺子
        ll.removeAllViews();
        ll.addView(rv, lp);

        if (MINVALUE >= MINLIMIT && MINVALUE <= MAXLIMIT) {
            tv_count.setTextColor(getResources().getColor(R.color.dark_gray_font));
        } else {
            tv_count.setTextColor(getResources().getColor(R.color.title_bar_red_text));
        }
        float minvalue_float = MINVALUE;

        if (recordType == 3 || recordType == 2) {
            // Ticks passed times tick spacing. E.g. a pressure of 120 with bound 60 at 20 px gives
            // 20 × 60 = 1200 px. The cast truncates toward zero.
            scroll_x = (int) (rv.getMoveDistance() * (currentValue - minvalue_float));
        } else {
            // Decimal types count tenths, e.g. value 55.5, bound 30 and 20 px spacing give 20 ×
            // 25.5 × 10 = 5100 px.
            scroll_x = (int) (rv.getMoveDistance() * (currentValue - minvalue_float) * 10);
        }

        String curValue = currentValue + "";
        // The first text is the integer part only, cut at the '.' of the float's string form; the
        // scroll listener rewrites it when scrolling reports a position.
        tv_count.setText(curValue.substring(0, curValue.indexOf(".")));
        Log.i("currentValue", scroll_x + ":" + minvalue_float + ":" + (currentValue - minvalue_float));
        RulerScrollView sv = (RulerScrollView) findViewById(R.id.sv);
        sv.setScrollViewListener(new RulerScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(RulerScrollView scrollView, int x, int y, int oldx, int oldy) {
                float scrollX = x;
                // This is the ruler width minus one screen, i.e. ticks × spacing, so x /
                // scrollRange is the fraction of the ruler passed. E.g. bounds 30 and 100 at 20 px
                // per tenth give scrollRange 14000, and x = 5100 gives 30 + 70 × 5100 / 14000 =
                // 55.5.
                float scrollRange = rulerWidth - getScreenWidth();
                // 按滚动位置在尺子范围内换算当前值
                String rawValue = String.valueOf(MINVALUE + (MAXVALUE - MINVALUE) * scrollX / scrollRange);
                String floatValue = rawValue + "";
                String realValue = null;
                // Strings longer than three characters are cut to one digit after the '.', which
                // truncates rather than rounds: "55.537" becomes "55.5". Shorter ones such as
                // "0.0" stay whole.
                if (floatValue.length() > 3) {
                    realValue = floatValue.substring(0, floatValue.indexOf(".") + 2);
                } else {
                    realValue = floatValue;
                }
                // Pressures drop the fraction entirely, so "121.4" shows as "121".
                if (recordType == 3 || recordType == 2) {
                    tv_count.setText(realValue.substring(0, floatValue.indexOf(".")));
                } else {
                    tv_count.setText(realValue);
                }

                // The count turns red when the truncated value lies outside the standard limits;
                // both ends count as inside.
                if (Float.valueOf(realValue) >= MINLIMIT && Float.valueOf(realValue) <= MAXLIMIT) {
                    tv_count.setTextColor(getResources().getColor(R.color.dark_gray_font));
                } else {
                    tv_count.setTextColor(getResources().getColor(R.color.title_bar_red_text));
                }

            }
        });

        // scrollTo is queued rather than run here, so it happens after initData returns and the
        // newly added ruler can be laid out first.
        sv.post(new Runnable() {

            @Override
            public void run() {
                sv.scrollTo(scroll_x, 0);
            }
        });

    }

    private int getScreenWidth() {
        return Utils.getScreenMetrics(this).widthPixels;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackControl();
                break;
            case R.id.title_opera:// 选择日期
                PreSetDatePicker preSetDatePicker = new PreSetDatePicker(RulerActivity.this,
                        PreSetDatePicker.DateType.RECORD, System.currentTimeMillis(),
                        280, LongDate * 1000);
                preSetDatePicker.show();
                preSetDatePicker.setOnDataPickerSelectedListener(new PreSetDatePicker.DatePickerSelectListener() {

                    @Override
                    public void OnConfirm(String time) {
                        // The picked date sits in LongDate only long enough for requestHealthData
                        // to copy it into requestDate and the parameters; then the old date is
                        // restored. The screen changes day only when onSuccess assigns
                        // requestDate, so an unsent or failed request leaves the current day in
                        // place.
                        long oldDate = LongDate;
                        LongDate = Utils.getStringToDate(time) / 1000;
                        requestHealthData();
                        LongDate = oldDate;
                    }
                });
                break;
            case R.id.btn_save:// 保存
                // Saves whatever tv_count shows, so the stored value carries the same truncation
                // as the display.
                updateHealthData(tv_count.getText().toString(), 0);
                break;

            case R.id.btn_save_back:// 保存并返回记录
                updateHealthData(tv_count.getText().toString(), 1);
                break;
            default:
                break;
        }
    }

    /**
     * 查询该天的数据，更新MINLIMIT，MAXLIMIT，currentValue
     */
    private void requestHealthData() {
        String session = UserInfoUtils.get(RulerActivity.this).getSession();
        RequestParams params = httpInteractive.getRequestParams();
        // This copy is needed because the caller restores LongDate as soon as this method returns,
        // and the callback must still use the requested day.
        final long requestDate = LongDate;
        params.put("date", LongDate);
        // Server type codes: both pressures share 2 (case 2 has no break and runs case 3's code),
        // the two weights are 1 and 5, height is 4 and head size is 3.
        switch (recordType) {
            case 1:// 妈妈体重
                params.put("type", 1);
                break;

            case 2:// 妈妈高压

            case 3:// 妈妈低压
                params.put("type", 2);
                break;

            case 4:// baby weight
                params.put("type", 5);
                break;

            case 5:// baby height
                params.put("type", 4);
                break;

            case 6:// baby head
                params.put("type", 3);
                break;
            default:
                break;
        }
        // Without a session nothing is sent, and the screen stays on its old date.
        if (!TextUtils.isEmpty(session)) {
            params.put("__session", session);
            httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

                @Override
                public void onSuccess(int action, int code, String data) {
                    try {
                        if (data != null) {
                            JSONTokener tokener = new JSONTokener(data);
                            JSONObject jsonObject = (JSONObject) tokener.nextValue();
                            int isok = jsonObject.getInt("code");
                            String sta = "";
                            switch (isok) {
                                case 0:// isok==0
                                    String strData = jsonObject.getString("data");
                                    JSONObject dataOb = new JSONObject(strData);
                                    // havaRecord is read from the top-level object, not from data;
                                    // a missing key throws and is caught below.
                                    int havaRecord = jsonObject.getInt("havaRecord");

                                    // The limits come from lsta, hsta or sta, each a JSON array
                                    // whose first two numbers become MINLIMIT and MAXLIMIT; an
                                    // array of fewer than two elements throws and is caught below.
                                    if (recordType == 3) {// 低压
                                        JSONArray jsonArray = new JSONArray(dataOb.getString("lsta"));
                                        List<Float> list_low = gson.fromJson(jsonArray.toString(), new TypeToken<List<Float>>() {
                                        }.getType());
                                        MINLIMIT = list_low.get(0);
                                        MAXLIMIT = list_low.get(1);
                                    } else if (recordType == 2) {// 高压
                                        JSONArray ja = new JSONArray(dataOb.getString("hsta"));
                                        List<Float> list_high = gson.fromJson(ja.toString(), new TypeToken<List<Float>>() {
                                        }.getType());
                                        MINLIMIT = list_high.get(0);
                                        MAXLIMIT = list_high.get(1);
                                    } else {// 其他情况，高低标准值为同一范围(setting sta)
                                        JSONArray jsonArray = new JSONArray(dataOb.getString("sta"));
                                        List<Float> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Float>>() {
                                        }.getType());
                                        MINLIMIT = list.get(0);
                                        MAXLIMIT = list.get(1);
                                    }

                                    // A stored record sets currentValue from this type's field.
                                    // For pressures the other pressure is also kept in lowvalue or
                                    // highvalue, so a later save sends both.
                                    if (havaRecord == 1) {// 设置当前值currentValue
                                        switch (recordType) {
                                            case 1:
                                                sta = dataOb.getString("mama_weight");
                                                currentValue = Float.valueOf(sta);
                                                break;
                                            case 2:
                                                sta = dataOb.getString("mama_hbp");
                                                currentValue = Float.valueOf(sta);

                                                String lbp = dataOb.getString("mama_lbp");
                                                lowvalue = Float.valueOf(lbp) + "";
                                                break;
                                            case 3:
                                                sta = dataOb.getString("mama_lbp");
                                                currentValue = Float.valueOf(sta);

                                                String hbp = dataOb.getString("mama_hbp");
                                                highvalue = Float.valueOf(hbp) + "";
                                                break;

                                            case 4:
                                                sta = dataOb.getString("baby_weight");
                                                currentValue = Float.valueOf(sta);
                                                break;
                                            case 5:
                                                sta = dataOb.getString("baby_height");
                                                currentValue = Float.valueOf(sta);
                                                break;
                                            case 6:
                                                sta = dataOb.getString("baby_hc");
                                                currentValue = Float.valueOf(sta);
                                                break;

                                            default:
                                                break;
                                        }
                                    } else {// 默认值
                                        // With no record, the ruler starts at the middle of the
                                        // new limits.
                                        currentValue = MINLIMIT + (MAXLIMIT - MINLIMIT) / 2;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // This runs for any code. A non-zero code therefore still switches to
                            // the requested date, keeping the previous limits and value. initData
                            // then rebuilds the title, ruler and scroll position.
                            LongDate = requestDate;
                            dateString = Utils.changTime(LongDate);
                            initData();
                        }
                    } catch (Exception e) {
                        // On a parse error the screen keeps its old date, but any limits or value
                        // assigned before the failure stay changed.
                        e.printStackTrace();
                        CrashHandler.trackLog(e);
                    }
                }

                // Failures are ignored and nothing on screen changes.
                @Override
                public void onFailure(int action, int code) {

                }

                @Override
                public void onNetWorkError(int action, int code, String errorInfo) {

                }

                @Override
                public void onCodeError(int action, int code) {


                }
            });
            httpInteractive.post("/v4/health/data", params);
        }
    }

    /**
     * 提交测量数据
     *
     * @param value
     */
    private void updateHealthData(String value, final int saveMode) {
        RequestParams params = httpInteractive.getRequestParams();
        // Unlike requestHealthData, the session is added here without an emptiness check.
        params.put("__session", UserInfoUtils.get(this).getSession());
        params.put("date", LongDate);
        switch (recordType) {
            case 1:// 妈妈体重
                params.put("mama_weight", value);
                params.put("type", 1);
                break;

            case 2:// 妈妈高压
                //低压，高压
                params.put("mama_lbp", lowvalue.substring(0, lowvalue.indexOf(".")));
                params.put("mama_hbp", value);
                params.put("type", 2);
                break;

            case 3:// 妈妈低压
                //低压，高压
                params.put("mama_lbp", value);
                params.put("mama_hbp", highvalue.substring(0, highvalue.indexOf(".")));
                params.put("type", 2);
                break;

            case 4:// baby weight
                params.put("baby_weight", value);
                params.put("type", 5);
                break;

            case 5:// baby height
                params.put("baby_height", value);
                params.put("type", 4);
                break;

            case 6:// baby head
                params.put("baby_hc", value);
                params.put("type", 3);
                break;
            default:
                break;
        }

        // The listener is set before post is called, so this request's response is handled here.
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int action, int code, String data) {
                if (data != null) {
                    try {
                        JSONTokener tokener = new JSONTokener(data);
                        JSONObject jsonObject = (JSONObject) tokener.nextValue();
                        int isok = jsonObject.getInt("code");
                        switch (isok) {
                            case 0:
                                Toast.makeText(RulerActivity.this, RulerActivity.this.getString(R.string.save_success), Toast.LENGTH_LONG).show();
                                // saveMode 1, from the save-and-back button, closes the screen
                                // after a successful save; 0 keeps it open.
                                hasUpdate = true;
                                if (saveMode == 1) {
                                    onBackControl();
                                }
                                break;
                            // Non-zero codes show no message and leave hasUpdate unchanged.
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashHandler.trackLog(e);
                    }
                }

            }

            // Failed saves are silent; hasUpdate stays as it was.
            @Override
            public void onFailure(int action, int code) {

            }

            @Override
            public void onNetWorkError(int action, int code, String errorInfo) {

            }

            @Override
            public void onCodeError(int action, int code) {

            }
        });
        httpInteractive.post("/v4/health/record", params);
    }

    private void onBackControl() {
        // With no successful save the result is left unset, so the caller receives the default
        // result.
        if (hasUpdate) {
            setResult(RESULT_OK);
        }
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down and routed through onBackControl, so a successful save
        // still yields RESULT_OK.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            onBackControl();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }
}
