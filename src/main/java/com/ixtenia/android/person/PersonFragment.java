/*
 * Builds the personal-centre tab. onCreateView inflates the layout, wires click listeners on the
 * entry rows and shows the nickname, avatar, status and badge stored in uUtils. onResume redraws
 * that stored data and, when a session exists, posts two requests: /record/getrecord for up to two
 * growth-record thumbnails and /v3/notice/getcount for the appointment dot. The record row becomes
 * clickable only once its request has answered. onClick routes each row to its activity.
 */
package com.ixtenia.android.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.NewRecordBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.circularimage.CircleImageView;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.setting.SettingMainActivity;
import com.ixtenia.android.setting.SettingSuggestActivity;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 
 * 个人中心的fragment
 * 
 */
public class PersonFragment extends Fragment implements View.OnClickListener{
	View rootView;
	CircleImageView mother_icon;
	TextView mother_name;
	TextView mother_status;
	DisplayImageOptions m_options;
	RelativeLayout attention_layout, record_layout;
	RelativeLayout favorite_layout, lovecode_layout;
	HttpInteractive httpInteractive;
	RelativeLayout setting_layout;
	RelativeLayout appointment_layout;
	ImageView iv_pretty_mother;
	RelativeLayout customer_service_layout;
	RelativeLayout advice_layout;

	ImageView appointment_point;
	ImageView baby_record_default;

	/**
	 * Read in onCreateView: if set, the appointment dot is shown and the flag cleared, so it
	 * affects only the next view creation.
	 */
	public static boolean hasAppointNotice = false;
	public static boolean hasReportNotice = false;

	DisplayImageOptions noimg_options;
	Gson gson;
	NewRecordBean recordBean;

	List<NewRecordBean.ImageUrl> urls;
	ImageView image_one;
	ImageView image_two;
	String mather_head;
	String staus;
	String usename;
	public static boolean NEED_REFRESH = false;
	View main;

	RelativeLayout rl_update_info;

	@Override
	public View onCreateView(LayoutInflater inflater, 
			@Nullable ViewGroup container, 
			@Nullable Bundle savedInstanceState) {
		// Cast to RelativeLayout, so the root of person_main has to be one.
		rootView = (RelativeLayout) inflater.inflate(R.layout.person_main,null);
		httpInteractive = HttpInteractive.getInstance(getActivity());
		gson = new Gson();
		
		rl_update_info = (RelativeLayout) rootView.findViewById(R.id.rl_update_info);
		appointment_point = (ImageView) rootView.findViewById(R.id.appointment_point);

		// Has to be assigned before loadUserInfo below and before onResume, both of which read
		// uUtils.
		uUtils = UserInfoUtils.get(getActivity());
		
		if (hasAppointNotice) {
			appointment_point.setVisibility(View.VISIBLE);
			hasAppointNotice = false;
		}
		
		rl_update_info.setOnClickListener(this);
		
		setting_layout = (RelativeLayout) rootView.findViewById(R.id.setting_layout);
		main = rootView.findViewById(R.id.main);
		setting_layout.setOnClickListener(this);
		appointment_layout = (RelativeLayout) rootView.findViewById(R.id.appointment_layout);
		appointment_layout.setOnClickListener(this);
		lovecode_layout = (RelativeLayout) rootView.findViewById(R.id.lovecode_layout);
		lovecode_layout.setOnClickListener(this);
		attention_layout = (RelativeLayout) rootView.findViewById(R.id.attention_layout);
		attention_layout.setOnClickListener(this);
		favorite_layout = (RelativeLayout) rootView.findViewById(R.id.favorite_layout);
		favorite_layout.setOnClickListener(this);
		record_layout = (RelativeLayout) rootView.findViewById(R.id.record_layout);
		
		advice_layout = (RelativeLayout) rootView.findViewById(R.id.advice_layout);
		advice_layout.setOnClickListener(this);
		customer_service_layout = (RelativeLayout) rootView.findViewById(R.id.customer_service_layout);
		customer_service_layout.setOnClickListener(this);
		rootView.findViewById(R.id.report_layout).setOnClickListener(this);
		baby_record_default = (ImageView) rootView.findViewById(R.id.baby_record_default);

		image_one = (ImageView) rootView.findViewById(R.id.image_one);
		image_two = (ImageView) rootView.findViewById(R.id.image_two);

		// Runs before loadUserInfo because that method writes to mother_name, mother_status and
		// mother_icon, which are found here.
		initImageIcon(rootView);
		loadUserInfo();
		return rootView;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * The null check covers calls made before onCreateView has found the dot. INVISIBLE hides the
	 * dot but keeps its space in the layout.
	 */
	public void appointNotice(boolean notice) {
		if (appointment_point != null) {
			if (notice) {
				appointment_point.setVisibility(View.VISIBLE);
			} else {
				appointment_point.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		// Redraws stored data on each resume, which also rebuilds noimg_options before
		// startRequest's reply can use it.
		loadUserInfo();
		if(NEED_REFRESH){
			NEED_REFRESH = false;
		}
		
		// Both requests send the session, so a user without one gets neither.
		if (uUtils.getSession() != null) {
			startRequest();
			getMessageCount();
		}
		super.onResume();
	}
	
	/**
	 * On a zero code with an mcode value, opens WXEntryActivity with that string as WX_CODE; a
	 * non-zero code, network error or failure shows a toast. A missing code field throws, and the
	 * exception is logged through CrashHandler.
	 */
	OnHttpResultListener listener = new OnHttpResultListener(){

		@Override
		public void onSuccess(int statusCode, int code, String data) {
			if (data != null) {
				try {
					synchronized (data) {
						int returncode = HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
						if (returncode == 0) {
							JsonElement codeobj = HttpJsonParser
									.getJsonObject(data).get("mcode");
							if(codeobj != null){
								String codeString = codeobj.getAsString();
								Intent wxInent = new Intent(getActivity(), WXEntryActivity.class);
								wxInent.putExtra("WX_CODE", codeString);
								getActivity().startActivity(wxInent);
							}
						} else {
							Toast.makeText(getActivity(), "生成验证码失败",
									500).show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashHandler.trackLog(e);
				}
			}
		}

		@Override
		public void onNetWorkError(int statusCode, int code, String data) {
			Toast.makeText(getActivity(), "网络错误", 500).show();
		}

		@Override
		public void onFailure(int statusCode, int code) {
			Toast.makeText(getActivity(), "请求失败", 500).show();
		}

		@Override
		public void onCodeError(int statusCode, int code) {
			Toast.makeText(getActivity(), "请求失败", 500).show();
		}};
	
	public void getMessageCount() {
		// A detached fragment has no activity to build the request from, so nothing is sent.
		if(getActivity() == null)
			return;
		HttpInteractive messagecount_request = HttpInteractive.getInstance(getActivity());
		RequestParams params = messagecount_request.getRequestParams();
		params.put("__session", uUtils.getSession());
		messagecount_request.setOnHttpResultListener(new OnHttpResultListener(){

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				if (data != null) {
					 try {
						 int returncode = HttpJsonParser.getJsonObject(data).get("code").getAsInt();
						 // order_count is read before code is checked, so a reply without it
						 // throws and is logged, leaving the dot as it was.
						 int orderCount = HttpJsonParser.getJsonObject(data).get("order_count").getAsInt();
						 if(returncode == 0) {
							 HttpJsonParser.getJsonObject(data).get("count").getAsInt(); 
							 // For example an order_count of 3 shows the dot and 0 hides it.
							 if(orderCount>0) {
								 appointNotice(true);
							 }else {
								 appointNotice(false);
							 }
						 }
					 }catch (Exception e) {
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
				}
			}

			// Errors are ignored here, so the dot keeps its current state.
			@Override
			public void onCodeError(int statusCode, int code) {
				
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				
			}

			@Override
			public void onFailure(int statusCode, int code) {
				
			}});
		messagecount_request.post("/v3/notice/getcount", params);
	}
	
	public void initImageIcon(View view) {
		mother_icon = (CircleImageView) view.findViewById(R.id.mother_icon);
		mother_icon.setOnClickListener(this);
		mother_name = (TextView) view.findViewById(R.id.mother_name);
		iv_pretty_mother = (ImageView) view.findViewById(R.id.iv_pretty_mother);
		mother_status = (TextView) view.findViewById(R.id.mother_status);
	}
	
	private void countWidgetMargin(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		RelativeLayout rl_avatar = (RelativeLayout) rootView.findViewById(R.id.rl_avatar);
		Utils.calcViewMeasure(rl_avatar);
		// Trace: on a 1080 px wide screen with a 300 px avatar block, (1080 - 300) / 2 = 390 is
		// the block's left edge when centred; adding 38 dp (114 px at density 3) gives 504.
		int LeftMargin = (dm.widthPixels - rl_avatar.getMeasuredWidth()) / 2
				+ Utils.dip2px(getActivity(), 38);
		
		Utils.calcViewMeasure(mother_name);
		RelativeLayout.LayoutParams lp;
		lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Subtracting half the name width centres the name on that x position: a 200 px name gets
		// a left margin of 504 - 100 = 404. The name sits 18 dp below rl_avatar.
		lp.setMargins(LeftMargin - mother_name.getMeasuredWidth()/2, Utils.dip2px(getActivity(), 18), 0, 0);
		lp.addRule(RelativeLayout.BELOW, R.id.rl_avatar);
		mother_name.setLayoutParams(lp);
	}
	
	UserInfoUtils uUtils;
	private void loadUserInfo(){
		usename = uUtils.getNickname();
		mather_head = uUtils.getAvatar();
		// Concatenation turns the status into a string; "1" and "2" pick a label, and any other
		// value leaves the text from the layout or an earlier call.
		staus = uUtils.getMother_status()+"";
		
		initLoaderMother();
		initnoImg();
		if ("1".equals(staus)) {
			mother_status.setText("我是孕妈咪");
		}
		if ("2".equals(staus)) {
			mother_status.setText("我是辣妈咪");
		}
		
		// Falls back to the uid when no nickname is stored.
		if(usename != null){
			mother_name.setText(usename);
		}else{
			mother_name.setText(uUtils.getUid());
		}
		
		if (1 == uUtils.getBeautiful()) {
			iv_pretty_mother.setVisibility(View.VISIBLE);
		} else {
			iv_pretty_mother.setVisibility(View.GONE);
		}
		
		// Runs after the name text is set, because the margin depends on the name's measured
		// width.
		countWidgetMargin();
		ImageLoader.getInstance().displayImage(mather_head, mother_icon,
				m_options);
	}
	
	public void initLoaderMother() {
		// Caches the avatar in memory and on disk and shows default_mother while loading, for an
		// empty URI and on failure.
		m_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_mother)
				.showImageForEmptyUri(R.drawable.default_mother)
				.showImageOnFail(R.drawable.default_mother).cacheOnDisk(true)
				.cacheInMemory(true).build();
	}

	public void initnoImg() {
		// Same caching for record thumbnails, with default_text_icon as the placeholder.
		noimg_options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_text_icon)
				.showImageForEmptyUri(R.drawable.default_text_icon)
				.showImageOnFail(R.drawable.default_text_icon)
				.cacheOnDisk(true).cacheInMemory(true).build();

	}

	public void startRequest() {
		// Uses the fragment's httpInteractive, replacing its listener before the post.
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", uUtils.getSession());
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener(){

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.i("result", data);
				// The record row is made clickable only when a reply arrives, in any of the four
				// callbacks, so taps before then do nothing; if no reply has been parsed yet,
				// recordBean is null and onClick ignores the tap.
				record_layout.setOnClickListener(PersonFragment.this);
				if (data != null) {
					recordBean = gson.fromJson(data, NewRecordBean.class);
					// An is_record of 0 shows the default image and hides both thumbnails.
					if (recordBean.getIs_record() == 0) {
						baby_record_default.setVisibility(View.VISIBLE);
						image_one.setVisibility(View.GONE);
						image_two.setVisibility(View.GONE);
					} else {
						baby_record_default.setVisibility(View.GONE);
						urls = recordBean.getList();
						if (urls != null && urls.size() > 0) {
							// Only indexes 0 and 1 are drawn, into image_one and image_two; later
							// entries are skipped.
							for (int i = 0; i < urls.size(); i++) {
								if (i == 0) {
									ImageLoader
											.getInstance()
											.displayImage(
													urls.get(i).getUrl(),
													image_one, noimg_options);
									image_one.setVisibility(View.VISIBLE);
								}
								if (i == 1) {
									ImageLoader
											.getInstance()
											.displayImage(
													urls.get(i).getUrl(),
													image_two, noimg_options);
									image_two.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				record_layout.setOnClickListener(PersonFragment.this);
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				record_layout.setOnClickListener(PersonFragment.this);
			}

			@Override
			public void onFailure(int statusCode, int code) {
				record_layout.setOnClickListener(PersonFragment.this);
			}});
		httpInteractive.post("/record/getrecord", params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The avatar and the update-info row both open PersonInfosActivity with INTENT_TYPE 0.
		case R.id.mother_icon:
		case R.id.rl_update_info:
			Intent infoIntent = new Intent(getActivity(), PersonInfosActivity.class);
			infoIntent.putExtra("INTENT_TYPE", 0);
			startActivity(infoIntent);
			break;
		case R.id.record_layout:
			if (recordBean != null) {
				// Without a record the guide opens, otherwise the record page; the analytics event
				// fires in either case.
				if (recordBean.getIs_record() == 0) {
					Intent intent = new Intent(getActivity(),
							PersonRecordGuide.class);
					startActivity(intent);
				} else{
					Intent intent = new Intent(getActivity(),
							PersonRecordActivity.class);
					startActivity(intent);
				}
				MobclickAgent.onEvent(getActivity(), "and_growth_record_click");
			} 
			break;
		case R.id.attention_layout:
			Intent attentionIntent = new Intent(getActivity(), PersonAttentionActivity.class);
			startActivity(attentionIntent);
			break;
		case R.id.favorite_layout:
			Intent favoriteIntent = new Intent(getActivity(), FavoritePage.class);
			startActivity(favoriteIntent);
			break;
		case R.id.lovecode_layout:
			Intent codeIntent = new Intent(getActivity(), PersonCodeActivity.class);
			startActivity(codeIntent);
			break;
		case R.id.appointment_layout:
			// Clears the dot as the appointment list opens; the next getcount reply may show it
			// again.
			appointNotice(false);
			Intent orderIntent = new Intent(getActivity(),PersonOrderActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.advice_layout:
			Intent intent = new Intent(getActivity(), SettingSuggestActivity.class);
			startActivity(intent);
			break;
		case R.id.customer_service_layout:
			Intent xiaoaiIntent = new Intent(getActivity(), ContactXiaoaiActivity.class);
			startActivity(xiaoaiIntent);
			break;
		case R.id.setting_layout:
			Intent settingIntent = new Intent(getActivity(), SettingMainActivity.class);
			startActivityForResult(settingIntent, 1);
			break;
		case R.id.report_layout:
			Intent reportIntent = new Intent(getActivity(), PersonReportListActivity.class);
			startActivity(reportIntent);
			break;
		}
	}
	
}
