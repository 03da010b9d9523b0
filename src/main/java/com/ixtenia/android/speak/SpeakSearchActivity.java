/*
 * Searches posts in one category as the user types and shows the hits in a pull-to-refresh list
 * that pages in both directions. Every edit to the search box, and every pull, goes through
 * getSearchResult. That method posts the trimmed text, the category id and a page number to the
 * search endpoint, then handles the JSON reply in a callback. The field currPage is shared by the
 * text watcher, the refresh listener and that callback: edits and pull-downs reset it to 1, and
 * only a non-empty reply moves it forward. Tapping a hit opens the post detail screen, and the
 * cancel text closes the search screen.
 */
package com.ixtenia.android.speak;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.speak.adapter.SearchHistoryAdapter;
import com.ixtenia.android.speak.bean.PostsListInfo;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SpeakSearchActivity extends BaseActivity implements
        View.OnClickListener {

    private EditText etSearchEnter;
    private TextView tvSearchCancle, tvNoData;
    private PullToRefreshListView lvHistory;

    private SearchHistoryAdapter adapter;

    private HttpInteractive httpInstance;
    private Gson gson;
    /**
     * Next page to request, starting at 1. Only a successful, non-empty reply in getSearchResult
     * moves it forward.
     */
    private int currPage = 1;
    private String key;
    private int classifyId;
    private List<PostsListInfo> infos;

    /**
     * Used as a Toast duration; 1 is the value of Toast.LENGTH_LONG.
     */
    private final int TOAST_TIME = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initVariable must run before initView: the window feature has to be requested before
        // setContentView, and the adapter must exist before the list is given it.
        initVariable();
        initView();
        initListener();
        initData();
    }

    private void initVariable() {
        // Android requires window features to be requested before any content is set, which is why
        // this runs before setContentView in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        gson = new Gson();
        httpInstance = HttpInteractive.getInstance(this);
        adapter = new SearchHistoryAdapter(getApplicationContext());
        // The launching intent must carry extras. A missing "classifyId" entry reads as 0 and is
        // sent as the category.
        classifyId = getIntent().getExtras().getInt("classifyId");
    }

    private void initView() {
        setContentView(R.layout.speek_search);
        etSearchEnter = (EditText) findViewById(R.id.etSearchEnter);
        tvSearchCancle = (TextView) findViewById(R.id.tvSearchCancle);
        lvHistory = (PullToRefreshListView) findViewById(R.id.lvHistory);
        lvHistory.setAdapter(adapter);
        tvNoData = (TextView) findViewById(R.id.tvNoData);

        /** 设置刷新样式 */
        lvHistory.setMode(PullToRefreshBase.Mode.BOTH);// 允许上拉刷新，和下拉刷新
        // The proxy taken with (false, true) reaches only the end loading layout, so these labels
        // and this arrow style the pull-up footer used to load more. The pull-down header keeps
        // its defaults.
        lvHistory.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.pull_to_load));
        lvHistory.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        lvHistory.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));
        lvHistory.getLoadingLayoutProxy(false, true).setLoadingDrawable(
                getResources().getDrawable(R.drawable.indicator_arrow));
    }

    private void initListener() {
        tvSearchCancle.setOnClickListener(this);
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The refreshable list counts its own header row in position, so the first post is
                // at position 1 and maps to adapter index 0.
                PostsListInfo info = (PostsListInfo) adapter.getItem(position - 1);
                if (null != info) {
                    Intent intent = new Intent(SpeakSearchActivity.this,
                            SpeakCommunicationDetailActivity.class);
                    // community_id arrives as a string and is parsed on tap; a non-numeric value
                    // throws NumberFormatException here.
                    intent.putExtra("communityId",
                            Integer.parseInt(info.getCommunity_id()));
                    intent.putExtra(
                            "communityName",
                            getResources()
                                    .getString(R.string.post_detail));
                    startActivity(intent);
                }

            }
        });

        etSearchEnter.addTextChangedListener(watcher);

        lvHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A visible header means a pull-down, so the search restarts from page 1 and the
                // reply replaces the list. A pull-up instead asks for currPage, the page after the
                // last one loaded.
                if (lvHistory.isHeaderShown()) {// 下拉
                    currPage = 1;
                    getSearchResult();
                } else {// 上拉
                    getSearchResult();
                }
            }
        });
    }

    private void initData() {

    }

    private void getSearchResult() {
        RequestParams params = httpInstance.getRequestParams();
        params.put("__session", UserInfoUtils.get(this).getSession());
        key = etSearchEnter.getText().toString().trim();
        // The page is captured when the request is sent, so the callback appends or replaces
        // according to this request's page even if currPage changes before the reply arrives.
        final int requestPage = currPage;
        params.put("page", requestPage);
        params.put("classify_id", classifyId);
        params.put("key", key);

        // A new listener is set on the shared HTTP instance just before each post, so the reply is
        // handled with this request's captured page.
        httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

            @Override
            public void onSuccess(int statusCode, int code, String data) {
                // The callback paths shown here all stop the refresh spinner first, whatever the
                // outcome.
                lvHistory.onRefreshComplete();
                if (data != null) {
                    try {
                        JSONTokener token = new JSONTokener(data);
                        JSONObject object = (JSONObject) token.nextValue();
                        // Both "code" and "count" must be present. A missing key throws
                        // JSONException, which is logged and leaves the list as it was.
                        int returnCode = object.getInt("code");
                        int count = object.getInt("count");
                        switch (returnCode) {
                        case 0:
                            // A zero count swaps the list for the no-data text, so a search with
                            // no hits also hides the earlier results.
                            if (count < 1) {
                                tvNoData.setVisibility(View.VISIBLE);
                                lvHistory.setVisibility(View.GONE);
                            } else {
                                tvNoData.setVisibility(View.GONE);
                                lvHistory.setVisibility(View.VISIBLE);
                                String info = object.getString("list");
                                infos = gson
                                        .fromJson(
                                                info,
                                                new TypeToken<List<PostsListInfo>>() {
                                                }.getType());
                                if (null != infos && infos.size() > 0) {
                                    // Page 1 replaces the adapter's data and later pages append.
                                    // Example: after page 1 loads, currPage is 2; a pull-up sends
                                    // page 2 and, on success, sets currPage to 3.
                                    if (requestPage == 1) {
                                        adapter.setData(infos);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        adapter.addData(infos);
                                        adapter.notifyDataSetChanged();
                                    }
                                    currPage = requestPage + 1;
                                } else {
                                    // An empty list despite a positive count only shows a toast.
                                    // currPage stays the same, so the next pull-up asks for the
                                    // same page again.
                                    Toast.makeText(
                                            SpeakSearchActivity.this,
                                            getResources().getString(
                                                    R.string.no_data),
                                            TOAST_TIME).show();
                                }
                            }
                            break;

                        // Any non-zero code is dropped without telling the user.
                        default:
                            break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CrashHandler.trackLog(e);
                    }
                }
            }

            @Override
            public void onCodeError(int statusCode, int code) {
                // Code errors and failures only stop the spinner; of these handlers, only the
                // network error path shows a message.
                lvHistory.onRefreshComplete();
            }

            @Override
            public void onNetWorkError(int statusCode, int code, String data) {
                lvHistory.onRefreshComplete();
                Toast.makeText(SpeakSearchActivity.this, "网络异常，请检查网络后重试！",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, int code) {
                lvHistory.onRefreshComplete();
            }
        });
        httpInstance.post("/community/searchlist", params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The cancel text simply closes the search screen.
        case R.id.tvSearchCancle:
            finish();
            break;
        default:
            break;
        }
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-empty text triggers a search, and each edit restarts at page 1. Clearing
            // the box leaves the last results on screen. The check uses the untrimmed text, so
            // text made only of spaces sends an empty key.
            if (!etSearchEnter.getText().toString().equals("")) {
                currPage = 1;
                getSearchResult();
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the call in onPause so the analytics library can track the time spent on
        // this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
