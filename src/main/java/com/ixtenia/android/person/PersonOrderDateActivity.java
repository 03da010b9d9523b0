/*
 * Shows a hospital's outpatient schedule and lets the user pick a morning or afternoon slot to
 * book. On creation it reads the order key and hospital id from the launching intent, then posts
 * the hospital id to fetch the schedule. Only a zero result code fills the hospital details and
 * passes the day list to OrderDateAdapter. The adapter draws one row per day, with each half-day
 * cell either greyed or tappable, and a tap stores the row index and half-day in the adapter. The
 * confirm button reads that selection back as a date string and posts it with the order key; the
 * activity closes once the reply parses. Each request sets its own result listener on the shared
 * HttpInteractive instance just before posting.
 */
package com.ixtenia.android.person;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.DateTable;
import com.ixtenia.android.beans.OrderDateInfo;
import com.ixtenia.android.customview.CustomListView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PersonOrderDateActivity extends BaseActivity implements
        View.OnClickListener {
    ImageView backView;
    TextView descView;
    TextView operaView;
    Gson gson;
    HttpInteractive httpInteractive;
    CustomListView lv;
    OrderDateAdapter adapter;
    TextView tv_hospital_name;
    TextView tv_hospital_address;
    TextView tv_hospital_traffic;
    TextView tv_check_time;
    TextView tv_ok;
    /**
     * Sent as "id" in the save request; it is null when the launching intent carries no KEY_ID
     * extra.
     */
    private String key_id;
    /**
     * Defaults to 1 when the intent has no HOSPITAL_ID extra. It is sent as "hospital_id" when
     * fetching and as "h_id" when saving.
     */
    private int hospital_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the custom-title feature to be requested before setContentView, and the
        // title layout to be set with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.order_date);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);
        httpInteractive = HttpInteractive.getInstance(this);
        gson = new Gson();
        this.key_id = getIntent().getStringExtra("KEY_ID");
        this.hospital_id = getIntent().getIntExtra("HOSPITAL_ID", 1);
        // initViews ends by starting the network fetch, so httpInteractive and gson must be
        // assigned before this call.
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);
        backView.setImageResource(R.drawable.title_back_red);
        operaView = (TextView) findViewById(R.id.title_opera);
        descView.setText(getString(R.string.my_order_list));
        backView.setOnClickListener(this);

        lv = (CustomListView) findViewById(R.id.lv);
        // A transparent selector stops whole rows from flashing on touch; the selected slot is
        // shown by the adapter recolouring the tapped cell instead.
        lv.setSelector(android.R.color.transparent);

        tv_hospital_name = (TextView) findViewById(R.id.tv_hospital_name);
        tv_hospital_address = (TextView) findViewById(R.id.tv_hospital_address);
        tv_hospital_traffic = (TextView) findViewById(R.id.tv_hospital_traffic);
        tv_check_time = (TextView) findViewById(R.id.tv_check_time);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        // The fetch comes last because its success path writes into every view looked up above.
        getOrderListDate();
    }

    /**
     * Posts the session and hospital id, parses the whole reply body with Gson, and fills the
     * screen only when the code is 0. Other codes, a null body and the empty network-error and
     * failure callbacks all leave the adapter null, so the confirm button then does nothing.
     */
    private void getOrderListDate() {
        RequestParams param = httpInteractive.getRequestParams();
        param.put("__session", getSession());
        param.put("hospital_id", this.hospital_id);
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, int code, String data) {
                Log.i("result", hospital_id + "getOrderListDate:" + data);
                if (data != null) {
                    try {
                        OrderDateInfo orderDateInfo = gson.fromJson(data,
                                OrderDateInfo.class);
                        switch (orderDateInfo.getCode()) {
                        case 0:
                            setContent(orderDateInfo);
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
            public void onNetWorkError(int retryNo, int responseCode,
                    String data) {

            }

            @Override
            public void onFailure(int retryNo, int responseCode) {
            }

            @Override
            public void onCodeError(int retryNo, int responseCode) {

            }
        });
        httpInteractive.post("/v1/order/outpatient", param);
    }

    /**
     * A fresh adapter is built on every call, so any earlier slot selection is dropped, because
     * currentIndex starts at -1.
     */
    private void setContent(OrderDateInfo orderDateInfo) {
        this.adapter = new OrderDateAdapter(this, orderDateInfo.getList());
        lv.setAdapter(this.adapter);
        tv_hospital_name.setText(orderDateInfo.getHospital().getHospital_name());
        tv_hospital_address.setText(orderDateInfo.getHospital().getAddress());
        tv_hospital_traffic.setText(orderDateInfo.getHospital().getTraffic());
        // The examine time may carry HTML markup; fromHtml followed by toString keeps only the
        // plain text and drops any styling.
        tv_check_time.setText(Html.fromHtml(orderDateInfo.getHospital()
                .getExamine_time()).toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        case R.id.tv_ok:
            uploadOrderDate();
            break;
        default:
            break;
        }
    }

    private void uploadOrderDate() {
        // Nothing is sent until the schedule has loaded and a slot has been tapped. getCurrentDate
        // returns null while no valid row is selected.
        if (adapter == null || adapter.getCurrentDate() == null) {
            return;
        }
        RequestParams param = httpInteractive.getRequestParams();
        param.put("__session", getSession());
        param.put("id", this.key_id);
        // The value is the row's date formatted as yyyy-MM-dd, then a space and the localized am
        // or pm string.
        param.put("visit_time", adapter.getCurrentDate());
        param.put("h_id", hospital_id);
        Log.i("params", "visit_time=" + adapter.getCurrentDate());

        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, int code, String data) {
                Log.i("result", "getOrderListDate:" + data);
                // A non-null reply is read as a JSON object and its "code" decides the toast. A
                // missing "code" throws JSONException, which is logged, and the activity stays
                // open.
                try {
                    if (data != null) {
                        JSONTokener jsonTokener = new JSONTokener(data);
                        JSONObject jsonObject = (JSONObject) jsonTokener
                                .nextValue();
                        int returnCode = jsonObject.getInt("code");
                        if (returnCode == 0) {
                            Toast.makeText(
                                    PersonOrderDateActivity.this,
                                    getString(R.string.appointment_success),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PersonOrderDateActivity.this,
                                    getString(R.string.opreation_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Closes on both success and failure codes, so the user cannot retry from
                        // this screen after a failed save.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CrashHandler.trackLog(e);
                }
            }

            @Override
            public void onNetWorkError(int retryNo, int responseCode,
                    String data) {

            }

            @Override
            public void onFailure(int retryNo, int responseCode) {
            }

            @Override
            public void onCodeError(int retryNo, int responseCode) {

            }
        });
        httpInteractive.post("/v1/order/savetime", param);
    }

    /**
     * Holds the selection state: currentIndex is the chosen row (-1 for none), and time is 0 for
     * the morning cell and 1 for the afternoon one.
     */
    class OrderDateAdapter extends BaseAdapter {

        private Context context;
        private List<DateTable> list;
        private int currentIndex = -1;
        private int time;

        public OrderDateAdapter(Context context, List<DateTable> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list from the reply gives zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * The row's date field must be a numeric string, because it goes through Long.parseLong.
         * For example, with currentIndex 2 and time 1 the result is the third row's date as
         * yyyy-MM-dd, followed by a space and the pm string.
         */
        public String getCurrentDate() {
            if (currentIndex < 0 || currentIndex >= getCount()) {
                return null;
            }
            StringBuffer sb = new StringBuffer();
            sb.append(Utils.getDateString(
                    Long.parseLong(list.get(currentIndex).getDate()),
                    "yyyy-MM-dd"));
            if (time == 0) {
                sb.append(" " + getString(R.string.am));
            } else {
                sb.append(" " + getString(R.string.pm));
            }
            return sb.toString();
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            int position_tmp = position;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.order_date_list_item, null);
                viewHolder.tv_date = (TextView) convertView
                        .findViewById(R.id.tv_date);
                viewHolder.ll_am = (LinearLayout) convertView
                        .findViewById(R.id.ll_am);
                viewHolder.tv_am_title = (TextView) convertView
                        .findViewById(R.id.tv_am_title);
                viewHolder.tv_am = (TextView) convertView
                        .findViewById(R.id.tv_am);
                viewHolder.ll_pm = (LinearLayout) convertView
                        .findViewById(R.id.ll_pm);
                viewHolder.tv_pm_title = (TextView) convertView
                        .findViewById(R.id.tv_pm_title);
                viewHolder.tv_pm = (TextView) convertView
                        .findViewById(R.id.tv_pm);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The date cell has two lines: month and day in the first pattern, and the short
            // weekday name (pattern "E") below it.
            viewHolder.tv_date.setText(Utils.getDateString(
                    Long.parseLong(list.get(position).getDate()), "MM月dd日")
                    + "\n"
                    + Utils.getDateString(
                            Long.parseLong(list.get(position).getDate()), "E"));
            // An am value of 0 greys out and disables the morning cell. Any other value makes it
            // tappable and binds the listener that records the selection.
            if (list.get(position).getAm() == 0) {
                // 不可预约
                viewHolder.tv_am.setTextColor(context.getResources().getColor(
                        R.color.order_list_text_gray));
                viewHolder.ll_am.setEnabled(false);
            } else {
                viewHolder.tv_am.setTextColor(context.getResources().getColor(
                        R.color.experts_tip_color));
                viewHolder.ll_am.setEnabled(true);
                addOnClickListener(viewHolder, 0, position_tmp);
            }

            // Same rule for the afternoon cell, using the pm flag and half-day 1.
            if (list.get(position).getPm() == 0) {
                viewHolder.tv_pm.setTextColor(context.getResources().getColor(
                        R.color.order_list_text_gray));
                viewHolder.ll_pm.setEnabled(false);
            } else {
                viewHolder.tv_pm.setTextColor(context.getResources().getColor(
                        R.color.experts_tip_color));
                viewHolder.ll_pm.setEnabled(true);
                addOnClickListener(viewHolder, 1, position_tmp);
            }
            return convertView;
        }

        /**
         * Index 0 binds the morning cell and any other index binds the afternoon cell. Each click
         * first clears the old highlight and only then stores the new row and half-day. The order
         * matters: clearSelectItem finds the cell to reset from the current currentIndex and time,
         * so assigning them first would reset the cell just tapped.
         */
        private void addOnClickListener(ViewHolder viewHolder, int index,
                int position) {
            if (index == 0) {
                viewHolder.ll_am.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clearSelectItem();
                        viewHolder.ll_am
                                .setBackgroundResource(R.color.order_list_select_bg);
                        viewHolder.tv_am_title.setTextColor(context
                                .getResources().getColor(R.color.white));
                        viewHolder.tv_am.setTextColor(context.getResources()
                                .getColor(R.color.white));
                        currentIndex = position;
                        time = 0;
                    }
                });
            } else {
                viewHolder.ll_pm.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        clearSelectItem();
                        viewHolder.ll_pm
                                .setBackgroundResource(R.color.order_list_select_bg);
                        viewHolder.tv_pm_title.setTextColor(context
                                .getResources().getColor(R.color.white));
                        viewHolder.tv_pm.setTextColor(context.getResources()
                                .getColor(R.color.white));
                        currentIndex = position;
                        time = 1;
                    }
                });
            }
        }

        /**
         * Maps the adapter position to a visible child index as currentIndex plus header count
         * minus first visible position. For example, row 5 with one header and first visible
         * position 3 gives child 3. If the old row has scrolled off screen the child is null and
         * nothing is reset.
         */
        private void clearSelectItem() {

            View child = lv.getChildAt(currentIndex + lv.getHeaderViewsCount()
                    - lv.getFirstVisiblePosition());
            if (currentIndex < 0 || child == null) {
                return;
            }
            // The row layout must contain an ll_root view that wraps both half-day cells.
            LinearLayout last = (LinearLayout) child
                    .findViewById(R.id.ll_root);
            // time still holds the previous half-day here, so it picks which of the two cells gets
            // its default colours back.
            if (time == 0) {
                LinearLayout ll_am = (LinearLayout) last
                        .findViewById(R.id.ll_am);
                TextView tv_am_title = (TextView) last
                        .findViewById(R.id.tv_am_title);
                TextView tv_am = (TextView) last.findViewById(R.id.tv_am);
                ll_am.setBackgroundResource(android.R.color.transparent);
                tv_am_title.setTextColor(context.getResources().getColor(
                        R.color.dark_gray_font));
                tv_am.setTextColor(context.getResources().getColor(
                        R.color.experts_tip_color));
            } else {
                LinearLayout ll_pm = (LinearLayout) last
                        .findViewById(R.id.ll_pm);
                TextView tv_pm_title = (TextView) last
                        .findViewById(R.id.tv_pm_title);
                TextView tv_pm = (TextView) last.findViewById(R.id.tv_pm);
                ll_pm.setBackgroundResource(android.R.color.transparent);
                tv_pm_title.setTextColor(context.getResources().getColor(
                        R.color.dark_gray_font));
                tv_pm.setTextColor(context.getResources().getColor(
                        R.color.experts_tip_color));
            }
        }

        /**
         * Caches each row's child views on the row's tag, so recycled rows skip the findViewById
         * calls.
         */
        class ViewHolder {
            TextView tv_date;
            LinearLayout ll_am;
            TextView tv_am_title;
            TextView tv_am;
            LinearLayout ll_pm;
            TextView tv_pm_title;
            TextView tv_pm;
        }

    }
}
