/*
 * Shows one expert's profile, identified by the "id" intent extra, and lets the user follow or
 * unfollow and praise or unpraise that expert. On creation it binds the views and posts a detail
 * request; a successful reply fills the shared experter field, and setContent then renders it. The
 * follow and praise handlers read experter's flags to decide which request to send, and on success
 * they update those flags and restyle the buttons. Each request installs its own result listener
 * on the shared HttpInteractive just before posting. When a praise has changed the count, leaving
 * the screen hands refresh_pos and the new count back to the caller with result code 10.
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
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Detail screen for a single expert; it also acts as the click listener for every tappable view it
 * binds.
 */
public class ExpertAngelDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private HttpInteractive httpInstance;

	private ImageView title_back;

	private TextView title_desc;

	private ScrollView sv;

	private RelativeLayout rl_bottom;

	private ImageView iv_avatar;

	private ImageView iv_attention;

	private ImageView iv_praise;

	private TextView tv_name;

	private TextView tv_hospital;

	private TextView tv_job;

	private TextView tv_comment;

	private TextView tv_attention;

	private TextView tv_praise;

	private TextView tv_identification;

	private LinearLayout ll_attention;

	private LinearLayout ll_praise;

	private RelativeLayout rl_class;

	private RelativeLayout rl_ask;

	private Button btn_message;

	/**
	 * Set only after a successful praise request; backControl then returns result data to the
	 * caller.
	 */
	private boolean dataRefresh;

	/**
	 * Stays null until the first detail reply parses; the follow and praise branches of onClick do
	 * nothing while it is null.
	 */
	private Experter experter;

	ProgressDialog progressDialog;

	private Gson gson;

	UserInfoUtils uUtils;

	/**
	 * When nonzero and the expert is not yet followed, setContent triggers a follow request
	 * automatically after loading.
	 */
	private int reqType;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Applies the same default drawable while loading, for an empty URI, and on failure.
	 */
	DisplayImageOptions options;

	/**
	 * Expert id sent as experts_id or object_id and forwarded to the classroom, consult and
	 * message screens.
	 */
	private int id;

	/**
	 * Defaults to -1 when the caller passes no position; it is echoed back unchanged in the
	 * result.
	 */
	int refresh_pos;

	/**
	 * Holds the count from the last successful praise reply, and stays 0 until one arrives.
	 */
	int currentPraiseNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.expert_angel_detail);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		uUtils = UserInfoUtils.get(this);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.expert_angel_default)
				.showImageForEmptyUri(R.drawable.expert_angel_default)
				.showImageOnFail(R.drawable.expert_angel_default)
				.cacheInMemory(true).build();
		// Each of these extras falls back to its default when the launching intent does not carry
		// it.
		reqType = this.getIntent().getIntExtra("reqtype", 0);
		id = this.getIntent().getIntExtra("id", 0);
		refresh_pos = getIntent().getIntExtra("refresh_pos", -1);
		init();
	}

	private void init() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_desc = (TextView) findViewById(R.id.title_desc);

		title_back.setImageResource(R.drawable.title_back_red);
		title_back.setOnClickListener(this);
		title_desc.setText(this.getString(R.string.expert_angel));

		sv = (ScrollView) this.findViewById(R.id.sv);
		rl_bottom = (RelativeLayout) this.findViewById(R.id.rl_bottom);

		// One dialog is created here and reused by every request in this screen.
		progressDialog = CustomeredProgressDialog.createDialog(new Handler(),
				this, true);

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

		rl_class = (RelativeLayout) findViewById(R.id.rl_class);
		rl_ask = (RelativeLayout) findViewById(R.id.rl_ask);
		btn_message = (Button) findViewById(R.id.btn_message);

		ll_attention.setOnClickListener(this);
		ll_praise.setOnClickListener(this);
		rl_class.setOnClickListener(this);
		rl_ask.setOnClickListener(this);
		btn_message.setOnClickListener(this);

		// Runs last so that all views are bound before the reply reaches setContent.
		getAngelDetail();
	}

	/**
	 * 天使妈妈详情接口
	 */
	private void getAngelDetail() {
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("experts_id", this.id);

		// The listener is set just before each post, so the reply goes to the handler written for
		// this request.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				// This request never shows the dialog itself, so the dialog is dismissed only if
				// another operation left it open.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (data != null) {
					try {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Only code 0 is handled; for any other code the fields stay empty and
						// experter keeps its previous value.
						switch (returnCode) {
						case 0:
							String info = object.getString("list");
							// The "list" member holds one expert object as a JSON string, and Gson
							// maps it onto Experter.
							experter = gson.fromJson(info,
									new TypeToken<Experter>() {
									}.getType());
							// Any parse failure is caught below and logged, so setContent is never
							// reached with a half-built experter.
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

	private void setContent() {
		// The image loader fetches the avatar asynchronously and shows the default drawable
		// meanwhile.
		imageLoader.displayImage(experter.getAvatar(), iv_avatar, options);
		tv_name.setText(experter.getNick());
		tv_hospital.setText(experter.getEmployer());
		tv_job.setText(experter.getTitle());

		// Every "#" in the template string is replaced with the reply count, so a reply_num of 12
		// puts "12" in each place.
		tv_comment.setText(this
				.getString(R.string.expert_angel_comment)
				.replace("#",
						new StringBuilder(String.valueOf(experter
								.getReply_num())).toString()));
		tv_praise.setText(new StringBuilder(String.valueOf(experter.getDig()))
				.toString());

		tv_identification.setText(experter.getAttestation_info());

		// Any is_follow value other than 0 is shown as followed.
		if (experter.getIs_follow() == 0) {
			AttentionUnChecked();
			// Going through performClick applies the same session check as a user tap, so a
			// visitor without a session is sent to login instead.
			if(reqType!=0){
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
		// Content and the bottom bar are made visible only once they are filled.
		sv.setVisibility(View.VISIBLE);
		rl_bottom.setVisibility(View.VISIBLE);
	}

	/**
	 * 关注和取消关注操作
	 * 
	 * @param isAttentionId
	 *            关注Id
	 */
	private void AttentionOperation(final int isAttentionId) {

		// isAttentionId 1 asks to follow and 0 asks to unfollow; the local state changes only
		// after the server answers with code 0.
		if (progressDialog != null) {
			progressDialog.setMessage(this.getString(R.string.isuploading));
			progressDialog.show();
		}

		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		// Type 1 is sent as a fixed value on every follow request from this screen.
		params.put("type", 1);
		params.put("object_id", this.id);
		params.put("is_attention", isAttentionId);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				progressDialog.dismiss();
				if (data != null) {
					try {
						JsonObject jsonObject = HttpJsonParser
								.getJsonObject(data);
						int returnCode = jsonObject.get("code").getAsInt();
						switch (returnCode) {
						case 0:
							String message;
							// The requested action, not the reply, decides which state is applied,
							// so a success for 0 always ends up unfollowed.
							if (isAttentionId == 0) {
								message = getString(R.string.attention_cancel_expert);
								experter.setIs_follow(0);
								AttentionUnChecked();
							} else {
								message = getString(R.string.attention_success);
								experter.setIs_follow(1);
								AttentionChecked();
							}
							Toast.makeText(ExpertAngelDetailActivity.this,
									message, Toast.LENGTH_LONG).show();
							break;
						// Codes 1 to 4 only show a message; the flag and the button keep their
						// current state.
						case 1:
							Toast.makeText(ExpertAngelDetailActivity.this,
									getString(R.string.attention_object_null),
									Toast.LENGTH_LONG).show();
							break;
						case 2:
							// "关注类型错误"
							Toast.makeText(ExpertAngelDetailActivity.this,
									getString(R.string.attention_type_error),
									Toast.LENGTH_LONG).show();
							break;
						case 3:
							// "关注类型不合法"
							Toast.makeText(ExpertAngelDetailActivity.this,
									getString(R.string.attention_type_illegal),
									Toast.LENGTH_LONG).show();
							break;
						case 4:
							// "重复关注"
							Toast.makeText(ExpertAngelDetailActivity.this,
									getString(R.string.attention_repeat),
									Toast.LENGTH_LONG).show();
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

	// Praise
	private void PraiseOpreation() {
		// Takes no direction argument: the same request toggles the praise, and the reply's
		// is_good says which state resulted.
		if (progressDialog != null) {
			progressDialog.setMessage(this.getString(R.string.isuploading));
			progressDialog.show();
		}
		RequestParams params = httpInstance.getRequestParams();
		params.put("__session", uUtils.getSession());
		params.put("experts_id", this.id);
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				progressDialog.dismiss();
				try {
					if (data != null) {
						JsonObject jsonObject = HttpJsonParser
								.getJsonObject(data);
						int returnCode = jsonObject.get("code").getAsInt();
						switch (returnCode) {
						case 0:
							// is_good and num are read from the top level of the same reply that
							// holds code.
							int praise_state = HttpJsonParser.getJsonObject(
									data).get("is_good").getAsInt();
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
							// The count shown comes from the server reply, not from adding or
							// subtracting locally.
							currentPraiseNum = HttpJsonParser.getJsonObject(data).get("num").getAsInt();
							tv_praise.setText(currentPraiseNum + "");
							// Marks that the list which opened this screen needs the new count.
							dataRefresh = true;
							Toast.makeText(ExpertAngelDetailActivity.this,
									message, Toast.LENGTH_LONG).show();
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
	 * Styles the follow button as not followed; AttentionChecked is its opposite and both are
	 * called after each state change.
	 */
	private void AttentionUnChecked() {
		ll_attention.setBackgroundResource(R.drawable.expert_operate_unchecked);
		iv_attention.setImageResource(R.drawable.export_attention);
		tv_attention
				.setTextColor(getResources().getColor(R.color.experts_tip_color));
		tv_attention.setText(getString(R.string.expert_add_attention));
	}

	private void AttentionChecked() {
		ll_attention.setBackgroundResource(R.drawable.expert_operate_checked);
		iv_attention.setImageResource(R.drawable.expert_attention_cancel);
		tv_attention.setTextColor(getResources().getColor(R.color.posts_line));
		tv_attention.setText(getString(R.string.person_allready_attention));
	}

	/**
	 * Unlike the follow helpers, these leave tv_praise's text alone because it shows the count.
	 */
	private void PraiseUnChecked() {
		ll_praise.setBackgroundResource(R.drawable.expert_operate_unchecked);
		iv_praise.setImageResource(R.drawable.export_praise_ok);
		tv_praise.setTextColor(getResources().getColor(R.color.experts_tip_color));
	}

	private void PraiseChecked() {
		ll_praise.setBackgroundResource(R.drawable.expert_operate_checked);
		iv_praise.setImageResource(R.drawable.expert_praise_cancel);
		tv_praise.setTextColor(getResources().getColor(R.color.posts_line));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backControl();
			break;
		case R.id.ll_attention:
			// A null session means not logged in; login is opened with request code 0.
			if (uUtils.getSession() == null) {
				startLogin();
			} else {
				if(experter!=null){
					// Unfollowing needs confirmation, while following is sent at once.
					if (experter.getIs_follow() == 1) {
						CustomDeleteDialog dialog = new CustomDeleteDialog(
								ExpertAngelDetailActivity.this);
						dialog.setTitleText(
								ExpertAngelDetailActivity.this
										.getString(R.string.speek_notice),
								ExpertAngelDetailActivity.this
										.getString(R.string.sure_to_cancel_attention));
						dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {
		
							@Override
							public void OnDailogListen(int code, View view) {
								// Code 0 from the dialog is taken as confirmation; any other code
								// sends nothing.
								if (code == 0) {
									AttentionOperation(0);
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
				if(experter!=null){
					// Removing a praise is confirmed first; giving one is sent directly, and both
					// cases go through the same toggle request.
					if (experter.getIs_good() == 1) {
						CustomDeleteDialog dialog = new CustomDeleteDialog(
								ExpertAngelDetailActivity.this);
						dialog.setTitleText(
								ExpertAngelDetailActivity.this
										.getString(R.string.speek_notice),
								ExpertAngelDetailActivity.this
										.getString(R.string.sure_to_cancel_praise));
						dialog.setOnDailogListener(new CustomDeleteDialog.OnDailogListener() {
		
							@Override
							public void OnDailogListen(int code, View view) {
								if (code == 0) {
									PraiseOpreation();
								}
							}
						});
						dialog.show();
					} else {
						PraiseOpreation();
					}
				}
			}
			break;
		case R.id.rl_class:
			Intent intent_class = new Intent(this, ExpertsClassroomActivity.class);
			intent_class.putExtra("id", this.id);
			// Passes the avatar and nick along with the id so the classroom screen can show the
			// expert without fetching it again.
			intent_class.putExtra("avatar", experter.getAvatar());

			intent_class.putExtra("nick", experter.getNick());
			
			startActivity(intent_class);
			break;
		case R.id.rl_ask: 
			startActivity(new Intent(this,AngelOthersConsultsActivity.class).putExtra("id", this.id));
			break;
		case R.id.btn_message:  
			String session = uUtils.getSession();
			// Unlike the follow and praise branches, this check also treats an empty session as
			// not logged in; login uses request code 1.
			if (TextUtils.isEmpty(session)) {
				Intent intent = new Intent(ExpertAngelDetailActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);   
				this.startActivityForResult(intent, 1);
			} else {
				Intent intent = new Intent(ExpertAngelDetailActivity.this, AngelConsultActivity.class);
				intent.putExtra("id", this.id);
				startActivity(intent);
			}
			break;
		}
	}
	private void startLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Waits for a result so that onActivityResult can reload the details after login.
		this.startActivityForResult(intent, 0);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 35: login finished, reload the details
		if (resultCode == 35) {
			// The request code is not checked, so returns from either login launch reload the
			// details and refresh the follow and praise state for the new session.
			getAngelDetail();
		}
	}

	@Override
	public void onBackPressed() {
		// backControl sets the result before finishing, so it is in place when the activity
		// closes.
		backControl();
		super.onBackPressed();
	}
	
	private void backControl(){
		// Result code 10 is set only when a praise changed; otherwise the caller gets no result
		// data.
		if (dataRefresh) {
			Intent intent = new Intent();
			intent.putExtra("refresh_pos", refresh_pos);
			intent.putExtra("praise_num", currentPraiseNum);
			ExpertAngelDetailActivity.this.setResult(10, intent);
		}
		finish();
	}

}
