/*
 * Shows the signed-in user's consultations in a pull-to-refresh list, loaded page by page from
 * "/experts/myexpert". onCreate builds the custom title bar and the list, then calls startRequest
 * for page 1. Pulling the header resets page_num and the list; pulling the footer asks for the
 * next page. The HTTP listener parses the JSON into ConsultBean, replaces or extends consultdetail
 * and hands it to the inner adapter. Tapping a row opens ExpertIssueDetailsActivity with that
 * item's id. page_num and consultdetail are shared by the refresh listener, the HTTP callbacks,
 * the click handler and the adapter.
 */
package com.ixtenia.android.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.ConsultBean;
import com.ixtenia.android.expert.ExpertIssueDetailsActivity;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PersonCusultActivity extends Activity implements
        View.OnClickListener {
    /**
     * Obtained in onCreate; startRequest sets a new result listener on it before every post.
     */
    HttpInteractive httpInteractive;
    Gson gson;
    //返回键
    ImageView backView;
    //标题
    TextView descView;
    //操作
    TextView operaView;
    //咨询
    PullToRefreshListView person_consult_list;
    // 咨询详情
    List<ConsultBean.Detail> consultdetail;
    /**
     * After setList the adapter holds the same list object as consultdetail, not a copy, so
     * changes to consultdetail show after notifyDataSetChanged.
     */
    ConsultAdapter adapter;
    //页码
    int page_num=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before setContentView; setFeatureInt then swaps in
        // the custom title layout.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.person_consult_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_title);
        httpInteractive = HttpInteractive.getInstance(this);
        gson = new Gson();
        backView = (ImageView) findViewById(R.id.title_back);
        descView = (TextView) findViewById(R.id.title_desc);
        backView.setImageResource(R.drawable.left_return_btn);
        operaView = (TextView)findViewById(R.id.title_opera);
        descView.setText(getResources().getString(
                R.string.person_cunsult));
        backView.setOnClickListener(this);
        //咨询列表
        person_consult_list=(PullToRefreshListView)findViewById(R.id.person_consult_list);
        // Inverts the library's current setting rather than setting a fixed value.
        person_consult_list.setScrollingWhileRefreshingEnabled(!person_consult_list
                .isScrollingWhileRefreshingEnabled());
        // BOTH enables the top pull (header refresh) and the bottom pull (footer, next page).
        person_consult_list.setMode(Mode.BOTH);
        person_consult_list.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A header pull starts over at page 1 with a fresh list. The adapter keeps
                // pointing at the old list until a successful response calls setList.
                if (refreshView.isHeaderShown()) {
                    page_num = 1;
                    consultdetail = new ArrayList<ConsultBean.Detail>();
                    startRequest();
                }

                // page_num was already advanced by onSuccess past the last page loaded, so this
                // fetches the following page.
                if (refreshView.isFooterShown()) {
                    startRequest();
                }
            }
        });
        ListView consultListView = person_consult_list.getRefreshableView();
        consultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(consultdetail!=null){
                    Intent intent = new Intent(PersonCusultActivity.this, ExpertIssueDetailsActivity.class);
                    // Row positions include the pull-to-refresh header view at position 0, so
                    // position 1 maps to item 0.
                    int Id = ((ConsultBean.Detail) adapter.getItem(position - 1)).getId();
                    intent.putExtra("qid",Id);
                    startActivity(intent);
                }

            }
        });
        // Initial state before the first request: an empty list bound to the adapter and page 1.
        consultdetail = new ArrayList<ConsultBean.Detail>();
        adapter = new ConsultAdapter();
        consultListView.setAdapter(adapter);
        page_num=1;
        startRequest();
    }

    /**
     * Sends the current page_num and the stored session; the outcome arrives only through the
     * listener callbacks below.
     */
    public void startRequest(){
        RequestParams params = httpInteractive.getRequestParams();
        params.put("page",page_num);
        params.put("__session",UserInfoUtils.get(PersonCusultActivity.this).getSession());
        httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, int code, String data) {
                // Every callback ends the refresh animation first, so the spinner stops whatever
                // the result.
                person_consult_list.onRefreshComplete();
                if (data != null) {
                    ConsultBean conslt = gson.fromJson(data,
                            ConsultBean.class);
                    if(conslt!=null){
                        List<ConsultBean.Detail> tDetails  = conslt.getList();
                        // On a non-empty page, page 1 clears the list so a header refresh replaces
                        // it, while later pages append. page_num advances only after the rows are
                        // applied: after pages 1 and 2 load it is 3. On an empty page, page_num
                        // stays as it is, so the next footer pull asks for the same page.
                        if(tDetails != null && tDetails.size() >= 1){
                            httpInteractive.setSaveAble(true);
                            if(page_num==1){
                                consultdetail.clear();
                            }
                            consultdetail.addAll(tDetails);
                            if (adapter != null) {
                                adapter.setList(consultdetail);
                                adapter.notifyDataSetChanged();
                                page_num++;
                            }
                        }else{
                            httpInteractive.setSaveAble(false);
                        }
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, int code) {
                person_consult_list.onRefreshComplete();
            }

            @Override
            public void onCodeError(int statusCode, int code) {
                person_consult_list.onRefreshComplete();
            }

            @Override
            public void onNetWorkError(int statusCode, int code, String data) {
                // A network error may still carry data; when it parses to a non-empty list, it
                // replaces the whole list and sets page_num back to 1 without advancing it.
                person_consult_list.onRefreshComplete();
                if (data!=null){
                    ConsultBean conslt = gson.fromJson(data,
                            ConsultBean.class);
                    if(conslt!=null){
                        List<ConsultBean.Detail> tDetails  = conslt.getList();
                        if(tDetails != null && tDetails.size() >= 1){
                            page_num=1;
                            consultdetail.clear();
                            consultdetail.addAll(tDetails);
                            if (adapter != null) {
                                adapter.setList(consultdetail);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                }
            }

        });
        httpInteractive.post("/experts/myexpert",params);
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; it closes the screen.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 咨询列表适配器
     */
    class ConsultAdapter extends BaseAdapter {
        /**
         * Null until setList is first called; getCount then reports 0, so getView is not reached.
         */
        List<ConsultBean.Detail> data;
        /**
         * Reused across getView calls; it only holds the views of the row being bound.
         */
        Holder holder;
        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        void setList(List<ConsultBean.Detail> consultdetail) {
            this.data = consultdetail;
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position; the click handler reads the item's own id through
            // getItem instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their child views cached in a Holder stored as the tag;
            // recycled rows reuse that tag and skip the lookups.
            if (null == convertView) {
                holder = new Holder();
                convertView = LayoutInflater.from(getBaseContext()).inflate(
                        R.layout.person_consult_item, null);
                //咨询标题
                holder.consult_title = (TextView) convertView
                        .findViewById(R.id.consult_title);
                //阅读数目
                holder.count_read = (TextView) convertView
                        .findViewById(R.id.count_read);
                //评论数目
                holder.count_talkabout = (TextView) convertView
                        .findViewById(R.id.count_talkabout);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            ConsultBean.Detail detail = data.get(position);
            if (detail!=null) {
                holder.consult_title.setText(detail.getTitle());
                // Counts get two leading spaces and the "viewed"/"commented" suffix text.
                holder.count_read.setText("  "+detail.getClick_cnt()+"人浏览");
                holder.count_talkabout.setText("  "+detail.getComment_cnt()+"人评论");
            }
            return convertView;
        }

        class Holder {
            TextView consult_title;
            TextView count_read;
            TextView count_talkabout;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics needs this call paired with onPause to track time spent on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
