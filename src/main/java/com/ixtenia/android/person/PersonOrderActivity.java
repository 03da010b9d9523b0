/*
 * Shows the user's orders as a paged list fed by the "/v3/order/myorder" endpoint. startRequest
 * posts the current page_num with the session. Its listener merges each returned page into
 * orderInfos and advances page_num only after a non-empty page. Pulling down resets to page 1 and
 * pulling up asks for the next page. OrdertAdapter renders the same orderInfos list it is given.
 * Only rows with status 2 open OrderDetailActivity; other rows show a wait message.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.OrderBeans;
import com.ixtenia.android.beans.OrderBeans.OrderInfo;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.order.OrderDetailActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The title bar's back arrow closes the screen, and "我的订单" ("My orders") is the title text.
 */
public class PersonOrderActivity extends BaseActivity implements View.OnClickListener {

    ImageView backView;
    TextView descView;
    TextView operaView;
    HttpInteractive httpInteractive;
    Gson gson;

    TextView no_order_list;
    PullToRefreshListView person_order_list;

    /**
     * This is the next page to request. It starts at 1 and rises by one after each successful
     * non-empty page: after loading page 1 it holds 2, so a pull-up asks for page 2.
     */
    int page_num = 1;
    List<OrderInfo> orderInfos = new ArrayList<OrderInfo>();

    OrdertAdapter adapter;
    DisplayImageOptions o_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.person_order_list);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        httpInteractive = HttpInteractive.getInstance(this);
        gson = new Gson();

        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);
        backView.setImageResource(R.drawable.title_back_red);

        operaView = (TextView) findViewById(R.id.title_opera);
        //无订单时的提示
        no_order_list  = (TextView)findViewById(R.id.no_order_list);
        no_order_list.setVisibility(View.GONE);

        descView.setText("我的订单");
        backView.setOnClickListener(this);

        person_order_list = (PullToRefreshListView) findViewById(R.id.person_order_list);
        // Flips scrolling-while-refreshing to the opposite of the library's current setting,
        // whatever that default is.
        person_order_list.setScrollingWhileRefreshingEnabled(!person_order_list.isScrollingWhileRefreshingEnabled());
        person_order_list.setMode(Mode.BOTH);
        person_order_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Mode.BOTH allows both gestures. The header means pull-down (reload from page 1)
                // and the footer means pull-up (load page_num as it stands).
                if (refreshView.isHeaderShown()) {
                    page_num = 1;
                    // A fresh list is made here, but the adapter keeps its old reference until the
                    // next successful response calls setList.
                    orderInfos = new ArrayList<OrderInfo>();
                    startRequest();
                }

                if (refreshView.isFooterShown()) {
                    startRequest();
                }
            }
        });
        initLoaderImage();
        adapter = new OrdertAdapter();
        ListView order_listListView = person_order_list.getRefreshableView();
        order_listListView.setAdapter(adapter);

        orderInfos = new ArrayList<OrderInfo>();
        page_num = 1;
        startRequest();

    }


    /**
     * Each call installs a new result listener on the shared HttpInteractive before posting, so
     * the callbacks below belong to this request.
     */
    public void startRequest() {
        RequestParams params = httpInteractive.getRequestParams();
        params.put("page", page_num);
        params.put("__session", getSession());

        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
            @Override
            public void onSuccess(int statusCode, int code, String data) {
                // The refresh spinner is stopped first in every callback, including when the
                // response cannot be used.
                person_order_list.onRefreshComplete();
                if (data != null) {
                    OrderBeans order = gson.fromJson(data, OrderBeans.class);
                    if (order != null) {
                        List<OrderInfo> tInfos = order.getList();
                        if (tInfos != null && tInfos.size() >= 1) {
                            // Page 1 replaces what is shown rather than appending, so a reload
                            // never duplicates earlier rows.
                            if (page_num == 1) {
                                orderInfos.clear();
                            }
                            orderInfos.addAll(tInfos);
                            httpInteractive.setSaveAble(true);
                            // After addAll with at least one item the list is never empty, so this
                            // path always hides the empty hint.
                            if(orderInfos!=null && orderInfos.size()!=0)
                            {
                                no_order_list.setVisibility(View.GONE);
                            }
                            else
                            {
                                no_order_list.setVisibility(View.VISIBLE);
                            }

                            if (adapter != null) {
                                adapter.setList(orderInfos);
                                adapter.notifyDataSetChanged();
                                // page_num moves forward only when the adapter exists and the page
                                // had items. A null, empty or missing page leaves it unchanged, so
                                // the next pull-up asks for the same page again.
                                page_num++;
                            }

                        } else {
                            // An empty or null page keeps the rows already shown and shows the "no
                            // orders" hint only if nothing was collected.
                            httpInteractive.setSaveAble(false);
                            if (adapter != null) {
                                if(orderInfos!=null && orderInfos.size()!=0)
                                {
                                    no_order_list.setVisibility(View.GONE);
                                }
                                else
                                {
                                    no_order_list.setVisibility(View.VISIBLE);
                                }
                                adapter.setList(orderInfos);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

            @Override
            public void onCodeError(int statusCode, int code) {
                person_order_list.onRefreshComplete();
            }

            // Data that comes with a network error is parsed as a full first page. It replaces the
            // list and sets page_num to 1 without advancing it, so the next pull-up requests page
            // 1 again. Parse failures are logged through CrashHandler instead of being thrown.
            @Override
            public void onNetWorkError(int statusCode, int code, String data) {
                person_order_list.onRefreshComplete();
                if (data != null) {
                    try {
                        OrderBeans order = gson.fromJson(data, OrderBeans.class);
                        if (order != null) {
                            List<OrderInfo> tInfos = order.getList();
                            if (tInfos != null && tInfos.size() >= 1) {
                                page_num = 1;
                                orderInfos.clear();
                                orderInfos.addAll(tInfos);
                                if (adapter != null) {
                                    adapter.setList(orderInfos);
                                    adapter.notifyDataSetChanged();
                                }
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
                person_order_list.onRefreshComplete();
            }
        });

        httpInteractive.post("/v3/order/myorder", params);
    }

    public void initLoaderImage() {
        // The same placeholder icon is shown while loading, for an empty URI and on failure;
        // images are cached in memory and on disk.
        o_options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.speek_default_icon)
                .showImageForEmptyUri(R.drawable.speek_default_icon)
                .showImageOnFail(R.drawable.speek_default_icon).cacheOnDisk(true)
                .cacheInMemory(true).build();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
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
     * Holds the caller's list by reference (setList keeps no copy), so changes to orderInfos
     * appear after notifyDataSetChanged.
     */
    class OrdertAdapter extends BaseAdapter {

        List<OrderInfo> data;
        /**
         * One Holder field is reused across calls, and each getView reassigns it before use.
         */
        Holder holder;

        @Override
        public int getCount() {
            // getCount and getItem cope with a null list, while getView reads data directly and
            // relies on setList having been called.
            return data == null ? 0 : data.size();
        }

        void setList(List<OrderInfo> orderInfos) {
            data = orderInfos;
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows inflate person_order_item and cache their child views in a Holder tag;
            // recycled rows reuse that Holder.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(R.layout.person_order_item, null);
                holder.order_head = (ImageView) convertView.findViewById(R.id.order_head);
                holder.order_item = (RelativeLayout) convertView.findViewById(R.id.order_item);
                holder.order_code = (TextView) convertView.findViewById(R.id.order_code);
                holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
                holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
                holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            final OrderInfo info = data.get(position);
            if (info != null) {

                final String head = info.getOrder_img();
                final String code = info.getOrder_id();
                final String price = info.getOrder_price();
                final long time = info.getOrder_time();
                final int status = info.getExamine_status();

                holder.order_code.setText(code+"");
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                // order_time is in seconds, so it is multiplied by 1000 for Date's milliseconds.
                // For example, 1,000 seconds becomes 1,000,000 ms and is formatted as month, day,
                // hour and minute.
                Date dt = new Date(time * 1000);
                String sDateTime = sdf.format(dt);

                holder.order_time.setText(sDateTime);
                holder.order_price.setText(price + " "
                        + getResources().getString(R.string.bab));



                // Only statuses 1 ("检测进行中", in progress) and 2 ("检测已完成", completed) set the text.
                // Any other value leaves whatever text the recycled row already had.
                if (status == 1) {
                    holder.order_status.setText("检测进行中");
                }
                if (status == 2) {
                    holder.order_status.setText("检测已完成");
                }

                // A null image URL skips loading, so a recycled row keeps its previous image.
                if (head != null) {
                    ImageLoader.getInstance().displayImage(head,
                            holder.order_head, o_options);
                }
                holder.order_item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only completed orders (status 2) open OrderDetailActivity with the order
                        // id under "orderId". Others show a toast asking the user to wait for the
                        // test result.
                        if (status == 2) {
                            Intent intent = new Intent(
                                    PersonOrderActivity.this,
                                    OrderDetailActivity.class);
                            intent.putExtra("orderId", info.getOrder_id());
                            startActivity(intent);

                        } else {
                            Toast.makeText(PersonOrderActivity.this, "检测进行中，请等待检测结果！",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            return convertView;
        }

        class Holder {
            ImageView order_head;
            RelativeLayout order_item;
            TextView order_code;
            TextView order_time;
            TextView order_status;
            TextView order_price;
        }

    }
}
