/*
 * Fetches one task's details from the server using the "id" extra, displays them, and lets the
 * user mark the task finished. onCreate prepares the HTTP helper, Gson and the progress dialog,
 * then init binds the views and immediately posts to taskdetail. On code 0 the callback fills the
 * texts, wires the article link, reveals the content and styles the done button. Pressing the
 * button posts to taskfinish, restyles the button from the returned status and sets hasUpdate.
 * Leaving through the title back arrow or the back key goes through onBackControl, which returns
 * result 1 when hasUpdate is set. Each request registers its own listener on the shared
 * httpInteractive right before posting.
 */
package com.ixtenia.android.home.mission;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.TaskDetail;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.home.navigation.HomeArticleDetailActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 任务详情页面
 *
 */
public class MissionDetailActivity extends BaseActivity implements OnClickListener{

	private ImageView title_back;
	private TextView title_desc,tv_title,tv_description,tv_article_title;
	private Button btn_done;//完成按钮
	private LinearLayout related_artical,ll_content;
	
	private HttpInteractive httpInteractive;
	
	private Gson gson;
	private RelativeLayout rl_link;
	private ProgressDialog progressDialog;
	/**
	 * Set only after a taskfinish response with code 0, and read by onBackControl to tell the
	 * caller that something changed.
	 */
	private boolean hasUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_mission_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		
		httpInteractive = HttpInteractive.getInstance(this);
		
		gson = new Gson();
		
		// Every callback of both requests dismisses this dialog, whether the request succeeds or
		// fails.
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(), MissionDetailActivity.this, true);
		
		init();
	}
	
	private void init() {
		
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc = (TextView) findViewById(R.id.title_desc);
		
		title_back.setOnClickListener(this);
		
		title_desc.setText(getIntent().getStringExtra("title"));
		
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_article_title = (TextView) findViewById(R.id.tv_article_title);
		
		related_artical = (LinearLayout) findViewById(R.id.related_artical);
		
		rl_link = (RelativeLayout) findViewById(R.id.rl_link);
		
		btn_done = (Button) findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);
		
		// The fetch starts only after every view field is assigned, so the success callback can
		// use them.
		getMissionDetail();
		
	}
	
	private void getMissionDetail(){
		RequestParams params = httpInteractive.getRequestParams();
		
		params.put("__session", UserInfoUtils.get(this).getSession());
		// A missing "id" extra is sent as 0.
		params.put("id", getIntent().getIntExtra("id", 0));
		
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.i("result", "task:"+data);
				progressDialog.dismiss();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						// Only code 0 updates the screen; any other code leaves it unchanged, and
						// a missing "code" key throws into the catch below.
						int returnCode = object.getInt("code");

						switch (returnCode) {
							case 0:
								String info = object.getString("detail");
								Type type = new TypeToken<TaskDetail>() {
								}.getType();
								// Declared final so the link listener below can capture it and
								// read its html_url when clicked.
								final TaskDetail taskDetail = gson.fromJson(info, type);
							
								tv_title.setText(taskDetail.getTitle());
								tv_description.setText(taskDetail.getDescription());
								tv_article_title.setText(taskDetail.getArticle_title());
								
								rl_link.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MissionDetailActivity.this,HomeArticleDetailActivity.class);
										intent.putExtra("enterType", 1);
										intent.putExtra("htmlUrl", taskDetail.getHtml_url());
										startActivity(intent);
									}
								});
								
								// An article id of "0" or an empty one means there is no related
								// article, so the section is hidden; rl_link keeps its listener
								// either way.
								if(TextUtils.equals(taskDetail.getArticle_id(), "0") || TextUtils.isEmpty(taskDetail.getArticle_id())){
									related_artical.setVisibility(View.GONE);
								} 
						
								// The content area is only made visible here, so null data, a
								// non-zero code or a parse error leave it untouched.
								ll_content.setVisibility(View.VISIBLE);
								// is_finish 0 gives a red "isdoing" button, and any other value
								// gives a gray "haddone" button.
								if (taskDetail.getIs_finish() == 0) {
									btn_done.setBackgroundResource(R.color.font_red_color);
									btn_done.setText(getString(R.string.isdoing));
								} else {
									btn_done.setBackgroundResource(R.color.gray_font);
									btn_done.setText(getString(R.string.haddone));
								}
								
								break;
	
							default:
								break;
						}
					} catch (Exception e) {
						// Parse and cast failures, such as a response that is not a JSON object,
						// are logged and passed to CrashHandler.trackLog, and no UI change is
						// made.
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
				
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();
			}
		});
		httpInteractive.post("/v4/article/taskdetail", params);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackControl();
			break;
		case R.id.btn_done:
			// The task id is read from the intent again, with 0 as the default, the same way as in
			// the detail request.
			submitMission(getIntent().getIntExtra("id", 0));
			break;

		default:
			break;
		}
	}
	
	

	private void submitMission(int id) {
		progressDialog.show();
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(this).getSession());
		params.put("id", id);
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.i("result", "task:"+data);
				progressDialog.dismiss();
				try {
					if (data != null) {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						switch (returnCode) {
							case 0:
								// The returned status restyles the button with the same rule as
								// is_finish, so status 1 turns it gray with "haddone".
								int status = object.getInt("status");
								if (status == 0) {
									btn_done.setBackgroundResource(R.color.font_red_color);
									btn_done.setText(getString(R.string.isdoing));
								} else {
									btn_done.setBackgroundResource(R.color.gray_font);
									btn_done.setText(getString(R.string.haddone));
								}
								// This is set on any code-0 response, even when the status is 0.
								hasUpdate = true;
								break;
	
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				progressDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();
			}
		});
		httpInteractive.post("/v4/article/taskfinish", params);
	}
	
	
	private void onBackControl() {
		if (hasUpdate) {
			// Without a successful finish call no result is set, so the caller receives the
			// default canceled result.
			setResult(1);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Intercepting the back key-down and returning true sends the hardware back button through
		// onBackControl, so result 1 is still set.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackControl();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
