/*
 * Shows one expert's profile and lets the user follow or unfollow the expert, like or unlike them,
 * and open the consultation or messaging screens. On creation it reads the expert id from the
 * intent and posts a detail request. setContent then fills the views from the parsed Experter.
 * Every later action reads that object, so taps on follow or like do nothing until it has loaded.
 * Follow and like requests update both the Experter flags and the button look from the server's
 * reply. A like, or a reload after asking a question, marks the data as changed; leaving then
 * returns result code 10 with the list position and the current like count.
 */
package com.ixtenia.android.experts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.Experter;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.CustomDeleteDialog;
import com.ixtenia.android.customview.CustomeredProgressDialog;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * *************************************************************************************************************************** 天使详情
 *
 *
 ****************************************************************************************************************************
 */
public class ExpertDoctorDetailActivity extends BaseActivity implements View.OnClickListener {

	// Header
	private ImageView title_back;
	private TextView title_desc;

	private ImageView iv_avatar, iv_attention, iv_praise;
	private TextView tv_name, tv_hospital, tv_job, tv_comment, tv_attention, tv_praise;
	private LinearLayout ll_attention, ll_praise;
	private RelativeLayout rl_ask;
	private TextView tv_identification;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatar settings: the default expert drawable is shown while loading, for an empty URL and on
	 * failure, and loaded images are kept in memory.
	 */
	DisplayImageOptions options;
	/** 非0时：未关注则加载完成后自动触发关注 */
	private int reqType;
	/**
	 * Expert id from the "id" extra, 0 if absent; it is sent as experts_id or object_id in all
	 * three requests and passed on to both consultation screens.
	 */
	private int id;
	// 下次回退页是否需要刷新
	private boolean dataRefresh;
	private ScrollView sv;
	private RelativeLayout rl_bottom;
	/**
	 * One dialog is shared by every request, and each result callback dismisses it whatever the
	 * outcome.
	 */
	ProgressDialog progressDialog;
	/**
	 * Shared HTTP helper; each request method installs its own result listener on it immediately
	 * before posting.
	 */
	private HttpInteractive httpInstance;
	private Gson gson;

	UserInfoUtils uUtils;

	private Button btn_message;

	/**
	 * List position from the "refresh_pos" extra, -1 if absent; it is only echoed back unchanged
	 * in the result built by backControl.
	 */
	int refresh_pos;
	/**
	 * Null until a detail request succeeds with code 0; the follow, like and ask handlers check it
	 * before reading it.
	 */
	private Experter experter;
	int currentPraiseNum = 0; //赞过之后的数字
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_doctor_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
		uUtils = UserInfoUtils.get(ExpertDoctorDetailActivity.this);
		httpInstance = HttpInteractive.getInstance(ExpertDoctorDetailActivity.this);
		refresh_pos = getIntent().getIntExtra("refresh_pos",-1);
		gson = new Gson();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.expert_doctor_default)
		.showImageForEmptyUri(R.drawable.expert_doctor_default)
		.showImageOnFail(R.drawable.expert_doctor_default)
		.cacheInMemory(true).build();
		// Both extras default to 0, so an intent without "reqtype" never triggers the automatic
		// follow in setContent.
		reqType = getIntent().getIntExtra("reqtype", 0);
		id = getIntent().getIntExtra("id", 0);
		init();
	}

	private void init() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc = (TextView) findViewById(R.id.title_desc);
		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);
		title_desc.setText(getString(R.string.expert_doctor));

		sv = (ScrollView) findViewById(R.id.sv);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				ExpertDoctorDetailActivity.this,true);
		iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_hospital = (TextView) findViewById(R.id.tv_hospital);
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		tv_praise = (TextView) findViewById(R.id.tv_praise);
		tv_identification = (TextView) findViewById(R.id.tv_identification);
		ll_attention = (LinearLayout) findViewById(R.id.ll_attention);
		ll_praise = (LinearLayout) findViewById(R.id.ll_praise);
		rl_ask = (RelativeLayout) findViewById(R.id.rl_ask);
		btn_message = (Button) findViewById(R.id.btn_message);
		ll_attention.setOnClickListener(this);
		ll_praise.setOnClickListener(this);
		rl_ask.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		// The detail request is posted as the last step, after all views and listeners exist,
		// because its success path writes into those views.
		getAngelDetail();
	}

	/**
	 * Fetches the expert's details with the current session and the expert id. Only a response
	 * whose "code" is 0 is used: its "list" field is parsed with Gson into experter and setContent
	 * runs. Any other code, a null body or a parse error leaves the screen as it was, and the
	 * error is only logged.
	 */
	private void getAngelDetail() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("experts_id", id);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int code, int retcode, String data) {
				progressDialog.dismiss();
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode  = object.getInt("code");
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							// If "list" is missing or is not a JSON object, getString or fromJson
							// throws; the catch below logs it and setContent is not called.
							experter = gson.fromJson(info,new TypeToken<Experter>() {
							}.getType());
							setContent();
							break;
						}
					} catch (Exception e) {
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
		httpInstance.post("/v1/angelexperts/getdetails", params);
	}

	/**
	 * 给界面填充内容
	 */
	private void setContent() {
		ImageLoader.getInstance().displayImage(experter.getAvatar(), iv_avatar, options);
		tv_name.setText(experter.getNick());
		tv_hospital.setText(experter.getEmployer());
		tv_job.setText(experter.getTitle());
		// Every "#" in the template is replaced by the reply count; a template "# replies" with
		// reply_num 12 shows "12 replies".
		tv_comment.setText(getString(R.string.expert_doctor_comment).replace("#",
				experter.getReply_num()+""));
		// Seeds currentPraiseNum from the loaded count; later like replies overwrite it, and
		// backControl returns whichever value is current.
		currentPraiseNum = experter.getDig();
		tv_praise.setText(experter.getDig() + "");
		tv_identification.setText(experter.getAttestation_info()); // 实名认证信息
		// Follow state 0 means not following. When reqType is nonzero the tap is simulated through
		// onClick, so the same session and experter checks apply. With a session that path posts a
		// follow with is_attention 1; without one it opens the login screen.
		if (experter.getIs_follow() == 0) {
			AttentionUnChecked();
			if (reqType != 0) {
				// setContent runs on every reload, so this fires again after each reload that
				// still reports no follow.
				ll_attention.performClick();
			}
		} else {
			AttentionChecked();
		}
		if (experter.getIs_good() == 0) {
			PraiseUnChecked();
		} else {
			PraiseChecked();
		}
		// Both containers are made visible only at the end of a successful load; nothing else in
		// this class changes their visibility.
		sv.setVisibility(View.VISIBLE);
		rl_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts a follow (isAttentionId nonzero) or an unfollow (0), with type fixed at 1 and the
	 * expert id as object_id. On code 0 the requested state is taken as the new one:
	 * experter.is_follow and the button are set to match isAttentionId without rereading the
	 * reply. Codes 1 to 4 only show a matching error toast and leave the state unchanged, and any
	 * other code does nothing.
	 */
	private void AttentionOperation(final int isAttentionId) {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(R.string.isuploading));
			progressDialog.show();
		}
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("type", 1);
		params.put("object_id", id);
		params.put("is_attention", isAttentionId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				progressDialog.dismiss();
				if (data != null) {
					try {
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						switch (returnCode) {
						case 0:
							String message;
							if (isAttentionId == 0) {
								message = getString(R.string.attention_cancel_expert);
								experter.setIs_follow(0);
								AttentionUnChecked();
							} else {
								message = getString(R.string.attention_success);
								experter.setIs_follow(1);
								AttentionChecked();
							}
							// Unlike a like, a successful follow change does not set dataRefresh,
							// so on its own it does not make backControl return a result.
							Toast.makeText(ExpertDoctorDetailActivity.this, message, Toast.LENGTH_LONG).show();
							break;
						case 1:
							Toast.makeText(ExpertDoctorDetailActivity.this, getString(R.string.attention_object_null), Toast.LENGTH_LONG).show();
							break;
						case 2:
							Toast.makeText(ExpertDoctorDetailActivity.this, getString(R.string.attention_type_error), Toast.LENGTH_LONG).show();
							break;
						case 3:
							Toast.makeText(ExpertDoctorDetailActivity.this, getString(R.string.attention_type_illegal), Toast.LENGTH_LONG).show();
							break;
						case 4:
							Toast.makeText(ExpertDoctorDetailActivity.this, getString(R.string.attention_repeat), Toast.LENGTH_LONG).show();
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
			public void onNetWorkError(int statusCode, int code, String data) {
				progressDialog.dismiss();
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();
				
			}
			
			@Override
			public void onCodeError(int statusCode, int code) {
				progressDialog.dismiss();
				
			}
		});
		httpInstance.post("/notice/attention", params);
	}

	/**
	 * Serves both liking and unliking. Only the session and expert id are sent, so the server
	 * decides the new state and the code takes it from the reply. On code 0 the reply's is_good
	 * sets experter.is_good and the button look, and its num becomes the shown count and
	 * currentPraiseNum. dataRefresh is also set so backControl reports the change. Other codes, a
	 * null body or a parse error change nothing.
	 */
	private void PraiseOpreation() {
		if (progressDialog != null) {
			progressDialog.setMessage(getString(R.string.isuploading));
			progressDialog.show();
		}
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("experts_id", id);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int code, int retcode, String data) {
				progressDialog.dismiss();
				try {
					if (data != null) {
						int returnCode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						switch (returnCode) {
						case 0:
							int praise_state = HttpJsonParser.getJsonObject(data).get("is_good").getAsInt();
							String message;
							if (praise_state == 0) {
								message = getString(R.string.praise_cancel);
								experter.setIs_good(0);
								PraiseUnChecked();
							} else {
								message = getString(R.string.praise_success);
								experter.setIs_good(1);
								PraiseChecked();
							}
							dataRefresh = true;
							// The body is parsed again for each field read; a reply with is_good 1
							// and num 8 shows the liked look and the count "8".
							currentPraiseNum = HttpJsonParser.getJsonObject(data).get("num").getAsInt();
							tv_praise.setText(currentPraiseNum+"");
							Toast.makeText(ExpertDoctorDetailActivity.this, message, Toast.LENGTH_LONG).show();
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
			public void onNetWorkError(int statusCode, int code, String cachedata) {
				progressDialog.dismiss();
				
			}
			
			@Override
			public void onFailure(int statusCode, int code) {
				progressDialog.dismiss();      
				
			}
		});
		httpInstance.post("/experts/dig", params);
	}

	/**
	 * These four methods only restyle the follow and like buttons. The follow pair also swaps the
	 * label between add-follow and already-following, while the like pair leaves the count text
	 * alone.
	 */
	private void AttentionUnChecked() {
		ll_attention
				.setBackgroundResource(R.drawable.expert_operate_unchecked);
		iv_attention.setImageResource(R.drawable.export_attention);
		tv_attention.setTextColor(getResources().getColor(
				R.color.experts_tip_color));
		tv_attention.setText(getString(R.string.expert_add_attention));
	}

	private void AttentionChecked() {
		ll_attention.setBackgroundResource(R.drawable.expert_operate_checked);
		iv_attention.setImageResource(R.drawable.expert_attention_cancel);
		tv_attention
				.setTextColor(getResources().getColor(R.color.posts_line));
		tv_attention.setText(getString(R.string.person_allready_attention));
	}

	private void PraiseUnChecked() {
		ll_praise.setBackgroundResource(R.drawable.expert_operate_unchecked);
		iv_praise.setImageResource(R.drawable.export_praise_ok);
		tv_praise
				.setTextColor(getResources().getColor(R.color.experts_tip_color));
	}

	private void PraiseChecked() {
		ll_praise.setBackgroundResource(R.drawable.expert_operate_checked);
		iv_praise.setImageResource(R.drawable.expert_praise_cancel);
		tv_praise
				.setTextColor(getResources().getColor(R.color.posts_line));
	}

	/**
	 * Follow and like treat a null session as logged out and do nothing until experter has loaded.
	 * Asking needs no session here. Messaging also treats an empty session as logged out.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backControl();
			break;
		case R.id.ll_attention:
			if (uUtils.getSession() == null) {
				startLogin();
			} else {
				if (experter != null) {
					if (experter.getIs_follow() == 1) {
						// Unfollowing needs confirmation: only dialog code 0 posts the request,
						// and any other code does nothing here.
						CustomDeleteDialog dialog = new CustomDeleteDialog(
								ExpertDoctorDetailActivity.this);
						dialog.setTitleText(getString(R.string.speek_notice), getString(R.string.sure_to_cancel_attention));
						dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int code, View view) {
								switch(code){
								case 0:
									AttentionOperation(0);
									break;
								}	
							}
						});
						dialog.show();
					} else {
						AttentionOperation(1);
					}
				}
			}
			break;
		case R.id.ll_praise:
			if (uUtils.getSession() == null) {
				startLogin();
			} else {
				if(experter != null){
					// Adding a like needs no confirmation but removing one does; both paths end in
					// the same PraiseOpreation call.
					if(experter.getIs_good() == 1){
						CustomDeleteDialog dialog = new CustomDeleteDialog(
								ExpertDoctorDetailActivity.this);
						dialog.setTitleText(getString(R.string.speek_notice), getString(R.string.sure_to_cancel_praise));
						dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {

							@Override
							public void OnDailogListen(int code, View view) {
								switch(code){
								case 0:
									PraiseOpreation();
									break;
								}	
							}
						});
						dialog.show();
					}else{
						PraiseOpreation();
					}
				}
			}
			break;
		case R.id.rl_ask:
			Intent intentAsk = new Intent(ExpertDoctorDetailActivity.this,ExpertsConsultationActivity.class);
			intentAsk.putExtra("expert_id", id);
			if (experter != null) {
				intentAsk.putExtra("expert_name", experter.getNick());
			}
			// Request code 9 lets onActivityResult reload the details when this screen returns
			// result code 10.
			startActivityForResult(intentAsk, 9);
			break;
		case R.id.btn_message:
			String session = uUtils.getSession();
			// Without a session the login screen opens with request code 200, which
			// onActivityResult never checks by code; only a result code of 35 there triggers a
			// reload.
			if (TextUtils.isEmpty(session)) {
				Intent loginIntent = new Intent(this, LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(loginIntent, 200);
			} else {
				Intent intentMsg = new Intent(this, ExpertConsultStartPage.class);
				intentMsg.putExtra("expert_id", id);
				if (experter != null) {
					intentMsg.putExtra("expert_name", experter.getNick());
				}
				startActivity(intentMsg);
			}
			
			break;
		}
	}

	/**
	 * Opens login with request code 0; FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing login
	 * activity in the task to the front instead of starting a second one.
	 */
	private void startLogin() {
		Intent intent = new Intent(ExpertDoctorDetailActivity.this,
				LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 9) {
			// 发表提问返回
			if (resultCode == 10) {
				// 重新加载数据
				progressDialog.show();
				dataRefresh = true;
				getAngelDetail();
			}
		}
		if(resultCode == 35){
			getAngelDetail();
		}
	}

	/**
	 * backControl sets the result and calls finish before the default back handling runs.
	 */
	@Override
	public void onBackPressed() {
		backControl();
		super.onBackPressed();
	}

	/**
	 * Sets a result only when data changed; otherwise none is set and the caller gets the default
	 * canceled result. For example, a screen opened with refresh_pos 3 and liked until num is 8
	 * returns code 10 with refresh_pos 3 and praise_num 8.
	 */
	private void backControl() {
		if (dataRefresh) {
			Intent intent = new Intent();
			intent.putExtra("refresh_pos", refresh_pos);
			intent.putExtra("praise_num", currentPraiseNum);
			this.setResult(10, intent);
		}
		this.finish();
	}

}
