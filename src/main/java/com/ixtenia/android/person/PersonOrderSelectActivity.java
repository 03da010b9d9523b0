/*
 * Shows the user's appointment orders as a web page inside a pull-to-refresh scroll view. The page
 * address comes from the WEB_URL intent extra and is loaded with the session appended as a query
 * parameter, and pulling down reloads that same address. The refresh indicator stops either when
 * the page finishes loading or after a two-second timer. The public constants are intent keys and
 * result codes, and the nested adapter shows gift images using the display options built in
 * initLoaderMother.
 */
package com.ixtenia.android.person;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.OrderDetail;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.web.WebAppInterface;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 我的预约Activity
 */
public class PersonOrderSelectActivity extends BaseActivity implements
        View.OnClickListener {
    public static final String KEY_ID = "KEY_ID";
    public static final String HOSPITAL_ID = "HOSPITAL_ID";// 医院ID
    public static final String ORDER_TIME = "ORDER_TIME";
    public static final String ORDER_ID = "ORDER_ID";// 订单的ID
    public static final String ORDER_STATUS = "ORDER_STATUS";// 订单的状态
    public static final String ORDER_NAME = "ORDER_NAME";// 订单的名称
    public static final int ORDER_SECCESS = 0x003;// 预约成功
    public static final int PAY_SUCCESS = 0x001;// 支付成功
    public static final int PAY_FAIL = 0x002;// 支付失败
    ImageView backView;
    TextView descView;
    TextView operaView;
    WebView main_web_view;
    TextView oder_time;
    PullToRefreshScrollView scrollview;
    String web_url;
    DisplayImageOptions g_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.order_select);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);
        main_web_view = (WebView) findViewById(R.id.main_web_view);
        scrollview = (PullToRefreshScrollView) findViewById(R.id.person_order_select);
        // This flips the scrolling-while-refreshing flag to the opposite of its current value; it
        // does not set a fixed value.
        scrollview
                .setScrollingWhileRefreshingEnabled(!scrollview
                        .isScrollingWhileRefreshingEnabled());
        // 设置下拉刷新方向
        scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        PullToRefreshBase.OnRefreshListener<ScrollView> lsListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A fallback that ends the refresh after 2000 ms, even if the page has not
                // finished loading.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        scrollview.onRefreshComplete();
                    }
                }, 2000);

                // Reloads the address from the intent. If it is null nothing loads, and only the
                // timer ends the refresh.
                goWebView(web_url);
            }
        };
        scrollview.setOnRefreshListener(lsListener);
        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);
        backView.setImageResource(R.drawable.title_back_red);
        operaView = (TextView) findViewById(R.id.title_opera);
        descView.setText("我的预约订单");
        backView.setOnClickListener(this);
        initLoaderMother();
        getIntentData();
    }

    /**
     * Runs for the first load and for every pull-to-refresh. Each call enables JavaScript again,
     * registers the page bridge again and replaces the page-finished client before loading.
     */
    private void goWebView(String url) {
        if (url != null) {
            main_web_view.getSettings().setJavaScriptEnabled(true);
            // Page scripts can call WebAppInterface methods through the global name client_side.
            main_web_view.addJavascriptInterface(new WebAppInterface(this),
                    "client_side");
            RequestParams params = HttpInteractive.getInstance(this)
                    .getRequestParams();
            params.put("__session", getSession());
            main_web_view.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    scrollview.onRefreshComplete();
                    super.onPageFinished(view, url);
                }

            });
            // The session is added with "&" when the address already has a query, otherwise with
            // "?". For example, "list" becomes "list?__session=S", and "list?a=1" becomes
            // "list?a=1&__session=S".
            main_web_view.loadUrl(url + (url.contains("?") ? "&" : "?")
                    + "__session=" + getSession());
        }
    }

    private void getIntentData() {
        // A missing extra gives null, and goWebView then loads nothing.
        web_url = getIntent().getStringExtra("WEB_URL");
        goWebView(web_url);
    }

    class DataAdapter extends BaseAdapter {

        ArrayList<OrderDetail.GiftInfo> infos;
        Holder holder;

        @Override
        public int getCount() {
            return infos == null ? 0 : infos.size();
        }

        public void setList(ArrayList<OrderDetail.GiftInfo> templist) {
            this.infos = templist;
        }

        @Override
        public Object getItem(int position) {
            return infos == null ? null : infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The holder is kept in a field and refreshed from each row's tag. The image loads
         * asynchronously with the placeholders from g_options, so initLoaderMother must have run
         * before any row is drawn.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(PersonOrderSelectActivity.this).inflate(
                        R.layout.gift_item, null);
                holder.image_item = (ImageView) convertView.findViewById(R.id.image_item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String url = infos.get(position).getImg_url();
            ImageLoader.getInstance().displayImage(url,
                    holder.image_item, g_options);
            return convertView;
        }

        class Holder {
            ImageView image_item;
        }
    }

    public void intit(final int content_code, String dataString) {

    }

    public void initLoaderMother() {
        // One placeholder image covers loading, an empty address and a failed load. Images are
        // cached both in memory and on disk.
        g_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_mother)
                .showImageForEmptyUri(R.drawable.default_mother)
                .showImageOnFail(R.drawable.default_mother).cacheOnDisk(true)
                .cacheInMemory(true).build();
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

    /**
     * Back finishes the activity directly, the same as the title back button.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        }
    }
}
