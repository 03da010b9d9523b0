/*
 * Searches by keyword for the expert id passed in the Intent and lists the results. Each edit that
 * leaves the box non-empty posts the trimmed text and that id to /experts/searchlist. A reply with
 * code 0 replaces histroys and the adapter's data with the returned list. Tapping a row opens
 * ExpertIssueDetailsActivity with that row's qid, read from histroys at the position the adapter
 * shows.
 */
package com.ixtenia.android.expert;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.expert.adapter.SearchHistroyAdapter;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索列表
 */
public class ExpertSearchListActivity extends Activity {
	/**控件*/
	private ListView mListView;
	private EditText enterEdit;
	private TextView cancelText;
	/**变量*/
	private Gson gson;
	private HttpInteractive httpInstance;
	private SearchHistroyAdapter adapter;
	/**
	 * Starts with one placeholder row whose qid and thread are empty, and is replaced wholesale by
	 * each successful search reply; item clicks index into it.
	 */
	private List<Map<String, String>> histroys=new ArrayList<Map<String,String>>();
	private String searchKey;
	private int expertId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		initData();
	}
	private void initVariable() {
		// Bundle.getInt returns 0 when the key is absent, but getExtras() itself must not be null.
		expertId=getIntent().getExtras().getInt("experts_id");
		gson=new Gson();
		httpInstance=HttpInteractive.getInstance(ExpertSearchListActivity.this);
		adapter=new SearchHistroyAdapter(getApplicationContext());
		Map<String, String> map=new HashMap<String,String>();
		map.put("qid", "");
		map.put("thread", "");
		histroys.add(map);
	}

	private void initView() {
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.expert_search_activity);
		cancelText=(TextView) findViewById(R.id.expert_tvSearchCancle);
		enterEdit=(EditText) findViewById(R.id.expert_etSearchEnter);
		mListView=(ListView) findViewById(R.id.expert_lvHistory);
		mListView.setAdapter(adapter);
	}
	private void initData() {
		
	}
	private void initListener() {
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ExpertSearchListActivity.this.finish();
			}
		});
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ExpertSearchListActivity.this,ExpertIssueDetailsActivity.class);
				// qid arrives as a string in the reply map and is parsed here; the detail screen
				// receives it as an int extra.
				int qid=Integer.parseInt(histroys.get(position).get("qid")); 
				intent.putExtra("qid", qid);
				startActivity(intent);
				
			}
		});
		enterEdit.addTextChangedListener(watcher);
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// The check uses the untrimmed text, so a box holding only spaces still sends a
			// request with an empty key; every edit triggers its own request.
			if(!TextUtils.isEmpty(enterEdit.getText().toString())){
				getSearchList();
			}
		}
	};
	
	private void getSearchList() {
		searchKey=enterEdit.getText().toString().trim();
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session",UserInfoUtils.get(ExpertSearchListActivity.this).getSession());
		params.put("experts_id", expertId);
		
		params.put("key", searchKey);
			
		// A new listener is installed for each request; non-zero codes and errors leave the
		// current list unchanged.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					
					JsonArray histroy;
					
					if (data!=null){
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						switch (returnCode) {
						    case 0:
							  // The list is parsed as maps from string to string, so every field
							  // of an item, qid included, arrives as a string.
							  histroy=HttpJsonParser.getJsonObject(data).get("list").getAsJsonArray();
							  histroys=gson.fromJson(histroy, new TypeToken<List<Map<String,String>>>() {
						      }.getType());
							  adapter.setData(histroys);
							  adapter.notifyDataSetChanged();
							  break;
						    default:
								break;
						}
					}
				}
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
			httpInstance.post("/experts/searchlist", params);
		
		
		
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
}
