/*
 * Builds the top panel of a lesson detail screen, which shows either a web-hosted video or a
 * swipeable set of images, along with the title, labels, view count and a favorite toggle. The
 * constructor wires the views and listeners, then posts a detail request; its response (or cached
 * data on network error) drives showUI, which picks the video or image layout from the material
 * type, and getClassInfo, which hands the counts to the host through onFinish. When the test has
 * not been taken, the end of the video, or an extra last page after the images, offers entry into
 * the test through OnTestingTrigger. Each request reuses the one httpInteractive and replaces its
 * result listener, so the listener set last handles the response. Full-screen video is handled by
 * moving the web view's custom view into the supplied full-screen container and hiding the other
 * supplied views.
 */
package com.ixtenia.android.school;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ClassRoomDetailBean;
import com.ixtenia.android.beans.MaterialBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.web.BaiCareWebViewClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 类描述：多媒体或多图片课详情顶部Frame
 * 
 */
public class MediaFrame extends BaseFrame implements View.OnClickListener {

	/**
	 * Container that receives the web view's full-screen video view; it is visible only while that
	 * view is shown.
	 */
	private FrameLayout mFull_video_view;
	// video dispaly
	private View xCustomView;
	/**
	 * Callback handed over with the full-screen view; it is told when that view is hidden.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	/**
	 * Created only in initWebView, so hideCustomView can be used only after a video lesson has
	 * loaded.
	 */
	private xWebChromeClient xwebchromeclient;

	// 控件
	private TextView tv_browse_num; // 浏览数量
	private ImageView iv_collection; // 收藏
	private TextView tv_media_title;
	private LinearLayout ll_label;
	private TextView tv_label1;
	/**
	 * Shows "current page/total pages" in image mode and the duration in video mode.
	 */
	private TextView tv_media_info; // 当前播放数目/图片总数目 或者 当前播放时间/总时间
	private ViewPager vp_ppt;
	private ImageView iv_filp_left;
	private ImageView iv_filp_right;
	private LinearLayout indicator;
	private WebView wv_media;
	private ImageView iv_media; // 默认的视频图标
	private RelativeLayout rl_no_content; // 点击重新加载
	private RelativeLayout mEnterTest;
	private TextView tv_enter_test;
	
	private Activity mActivity;
	private Context mContext;
	private LayoutInflater inflater;
	private View item;
	private ImageView image;
	private DisplayImageOptions options;
	private MyAdapter adapter;
	/**
	 * Image URLs in page order; filled only for non-video material and read by the pager adapter.
	 */
	private String[] urls;
	private ImageView[] indicator_imgs;
	/**
	 * Default URL, replaced by the material's file path when the lesson is a video.
	 */
	private String mediaUrl = HttpInteractive.serverUrl("http://test.example/school/videotest.html");
	/**
	 * Index of the selected pager page, kept up to date by MyListener and used by the flip arrows.
	 */
	private int mCurrentPosition = 0;
	private String mMediaInfo = null;
	/**
	 * Lesson id from the "id" intent extra, or 1 if the extra is missing; it is sent with every
	 * request.
	 */
	private int mId;
	
	/**
	 * Holds the status value that the next favorite request will send, which is the opposite of
	 * the current state: after showUI reads 0 from the server, this becomes 1.
	 */
	private int isCollection;
	/**
	 * 0 means the test is still open; in that case the image pager gets one extra last page and
	 * video end shows the test entry.
	 */
	private int isTest ; // 是否已答题, 1已答题, 0未答题
	/**
	 * Material type from the server; 1 selects the web view video, any other value selects the
	 * image pager.
	 */
	private int type = 1; // 1视频
	
	/**
	 * Must be set through setTestingTriggerListener before the test entry is clicked or a finish
	 * request succeeds, since both call it without a null check.
	 */
	OnTestingTrigger testTriggerListener;
	private View mTop;
	private View mSv_content;
	private View mOpt_btn_layout;
	/**
	 * The order matters: fields and the inflater must exist before views are looked up, listeners
	 * need the views, and the request goes last because its callbacks write to the views.
	 */
	public MediaFrame(Context cn, View top, View content, View fullview,View opt_btn_layout) {
		super(cn);
		initVairable(cn,top,content,fullview,opt_btn_layout);
		initView();
		initListener();
		initData();
	}
	
	private void initVairable(Context cn,View top,View content,View fullview,View opt_btn_layout) {
		mContext = cn;
		mActivity = (Activity) mContext;
		inflater = LayoutInflater.from(mContext);
		mTop = top;
		mSv_content = content;
		mOpt_btn_layout = opt_btn_layout;
		mFull_video_view = (FrameLayout) fullview; 
		// Falls back to id 1 when the starting intent carries no "id" extra.
		mId = mActivity.getIntent().getIntExtra("id", 1);
		
		// Every loading, empty-URI and failure state shows the same placeholder, and downloaded
		// images are cached on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.speek_default_icon) // 设置图片在下载期间显示的图片
		.showImageForEmptyUri(R.drawable.speek_default_icon)// 设置图片Uri为空或是错误的时候显示的图片
		.showImageOnFail(R.drawable.speek_default_icon) // 设置图片加载或解码过程中发生错误显示的图片
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.build(); 
	}

	private void initView() {
		tv_browse_num = (TextView) findViewByID(R.id.tv_browse_num);
		wv_media = (WebView) findViewByID(R.id.wv_media);
		iv_media = (ImageView) findViewByID(R.id.iv_media);
		rl_no_content = (RelativeLayout) findViewByID(R.id.rl_no_content);
		vp_ppt = (ViewPager) findViewByID(R.id.vp_ppt);
		indicator = (LinearLayout)findViewByID(R.id.indicator);
		iv_filp_left = (ImageView) findViewByID(R.id.iv_filp_left);
		iv_filp_right = (ImageView) findViewByID(R.id.iv_filp_right);
		tv_media_info = (TextView) findViewByID(R.id.tv_media_info);
		tv_media_title = (TextView) findViewByID(R.id.tv_media_title);
		ll_label = (LinearLayout) findViewByID(R.id.ll_label);
		tv_label1 = (TextView) findViewByID(R.id.tv_label1);
		iv_collection = (ImageView) findViewByID(R.id.iv_collection);
		mEnterTest = (RelativeLayout) findViewByID(R.id.rl_enter_test);
		tv_enter_test = (TextView) findViewByID(R.id.tv_enter_test);
	}

	@Override
	public int getContentViewID() {
		return R.layout.school_class_detail_top;
	}

	/**
	 * Called only from showUI for video material, once mediaUrl and mMediaInfo hold the server
	 * values.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings ws = wv_media.getSettings();
		
		ws.setBuiltInZoomControls(true); // 缩放按钮
		// 将图片调整到适合webview的大小
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(false);
		// 缩放至屏幕的大小
		ws.setLoadWithOverviewMode(true);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationDatabasePath("/data/data/com.ixtenia.android/databases/");
		ws.setDomStorageEnabled(true);
		ws.setSupportZoom(false);
		// This later call takes effect, so the built-in zoom controls end up turned off, matching
		// setSupportZoom(false).
		ws.setBuiltInZoomControls(false);
		ws.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
		ws.setAllowFileAccess(true); // 是否可访问本地文件，默认值 true
		// 是否允许通过file url加载的Javascript读取本地文件，默认值 false
		ws.setAllowFileAccessFromFileURLs(false);
		// 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https)，默认值 false
		ws.setAllowUniversalAccessFromFileURLs(false);

		xwebchromeclient = new xWebChromeClient();
		wv_media.setWebChromeClient(xwebchromeclient);
		wv_media.setWebViewClient(new BaiCareWebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				String commend[] = getCommendArray();
				dealCmd(commend);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				String commend[] = getCommendArray();
				dealCmd(commend);
				
				wv_media.setVisibility(View.GONE);
				rl_no_content.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(TextUtils.equals("about:blank", url)){
					
				}
				super.onPageFinished(view, url);
			}
		});
		// Without a duration from the server the info label reads "00:00".
		if (TextUtils.isEmpty(mMediaInfo)) {
			tv_media_info.setText("00:00");
		} else {
			tv_media_info.setText(mMediaInfo);
		}
		Log.e("SPFXXX", "mediaUrl--->" + mediaUrl);
		wv_media.loadUrl(mediaUrl); 
		
	}
	
	/**
	 * Only the first element is checked; "video-ended" switches to the test entry, and null, empty
	 * or other commands do nothing.
	 */
	private void dealCmd(String[] commend) {
		if (commend!=null&&commend.length>0) {
			String cmd = commend[0];
			if(TextUtils.equals("video-ended", cmd)){
				showTestUI();
			}
		}
	}

	/**
	 * Has no effect once the test is taken, so the video stays in place when isTest is 1.
	 */
	public void showTestUI(){
		if(isTest==0){
			wv_media.setVisibility(View.GONE);
			vp_ppt.setVisibility(View.GONE);
			mEnterTest.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * For video it brings the web view back and hides the test entry; for images it marks the test
	 * as taken and rebuilds the pager without the extra test page.
	 */
	public void afterTest(){
		if (type==1) {
			wv_media.setVisibility(View.VISIBLE);
			vp_ppt.setVisibility(View.GONE);
			mEnterTest.setVisibility(View.GONE);
		}else{
			isTest = 1;
			initViewPager();
		}
		
	}
	/**
	 * Page count is urls.length, plus one test page while isTest is 0; for example, 3 images with
	 * the test open give 4 pages and the label "1/4". A count of 0 can only happen when the test
	 * is taken and there are no images, and then nothing is built.
	 */
	private void initViewPager() {
	    int count = 0;
	    if(isTest==1){
	    	count = urls.length;
	    }else{
	    	count = urls.length+1;
	    }
		if (count == 0) {
			return;
		}
		indicator_imgs = new ImageView[count];
		List<View> list = new ArrayList<View>();
		for(int i = 0;i<count;i++){
			// Each page gets its own inflated view so the adapter can fill it by position.
			item = inflater.inflate(R.layout.viewpager_item, null);
			list.add(item);
		}
		
		adapter = new MyAdapter(list);
		vp_ppt.setAdapter(adapter);
		vp_ppt.setOnPageChangeListener(new MyListener());
		
		// 小原点图片
		for(int i = 0;i<count;i++){
			ImageView imgView = new ImageView(mContext);
			// Each indicator dot is 10 by 10 with 7 on each side and 10 above and below; the first
			// dot starts selected.
			LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(10, 10);
			params_linear.setMargins(7, 10, 7, 10);
			imgView.setLayoutParams(params_linear);
			indicator_imgs[i] = imgView;
			if (i == 0) {
				indicator_imgs[i].setBackgroundResource(R.drawable.guide_point_choose);
			} else {
				indicator_imgs[i].setBackgroundResource(R.drawable.guide_point_default);
			}
			indicator.addView(indicator_imgs[i]);
		}
		
		tv_media_info.setText("1"+"/"+indicator_imgs.length+"");
		
	}

	private void initListener() {
		iv_collection.setOnClickListener(this);
		iv_media.setOnClickListener(this);
		rl_no_content.setOnClickListener(this);
		// Any touch hides the info label; on API 19 or newer, with a URL present, playback opens
		// in PlayMediaActivity using request code 1001. Returning false lets the web view still
		// receive the event.
		wv_media.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tv_media_info.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT >= 19) {
					if (!TextUtils.isEmpty(mediaUrl)) {
						Intent intent = new Intent(mContext, PlayMediaActivity.class);
						intent.putExtra("mediaUri", mediaUrl);
						intent.putExtra("mId", mId);
						mActivity.startActivityForResult(intent,1001);
					}
				}
				setWebViewEnable(false);
				return false;
			}
		});
		
		tv_enter_test.setOnClickListener(this);
		iv_filp_left.setOnClickListener(this);
		iv_filp_right.setOnClickListener(this);
	}
	
	/**
	 * Posts the detail request under the lesson id tag; both the live response and the cached data
	 * from a network error go through the same parse path.
	 */
	public void initData() {
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", getSession());
		params.put("id", mId);
		httpInteractive.setTag(String.valueOf(mId));
		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
			@Override
			public void onSuccess(int flag, int statusCode, String data) {
				// A null body, a non-object response, a missing field or any parse exception
				// leaves the screen unchanged, because the catch blocks are empty.
				if (data == null) {
					return;
				}
				JSONTokener token = new JSONTokener(data);
				try {
					JSONObject object = (JSONObject) token.nextValue();
					int returnCode = object.getInt("code");
					if (returnCode == 0) {
						// setSaveAble receives true only for a response with code 0, and false for
						// any other code.
						httpInteractive.setSaveAble(true);
						String info = object.getString("data");
						ClassRoomDetailBean classRoomDetailBean = gson.fromJson(info, ClassRoomDetailBean.class);
						if (classRoomDetailBean == null) {
							return;
						}
						showUI(classRoomDetailBean);
						getClassInfo(classRoomDetailBean);
					} else {
						httpInteractive.setSaveAble(false);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onNetWorkError(int flag, int statusCode, String cachedata) {
				if (cachedata == null) {
					return;
				}
				JSONTokener token = new JSONTokener(cachedata);
				try {
					JSONObject object = (JSONObject) token.nextValue();
					int returnCode = object.getInt("code");
					if (returnCode == 0) {
						String info = object.getString("data");
						ClassRoomDetailBean classRoomDetailBean = gson
								.fromJson(info, ClassRoomDetailBean.class);
						if (classRoomDetailBean == null) {
							return;
						}
						showUI(classRoomDetailBean);
						getClassInfo(classRoomDetailBean);
					}
				} catch (Exception e) {
				}
			}

			@Override
			public void onFailure(int flag, int statusCode) {
			}

			@Override
			public void onCodeError(int flag, int statusCode) {
			}

		});
		httpInteractive.post("/v5/teacher/classroomdetail", params);

		// Registers the base frame's onFinish as the finish callback; getClassInfo reports through
		// this same object.
		setOnRequestFinish(onFinish);
	}

	/**
	 * Copies the counts, flags, share URL and title into a map and reports them through onFinish
	 * with code 0 and no second argument, so the host can fill the rest of the screen.
	 */
	public void getClassInfo(ClassRoomDetailBean cBean) {
		int exercise_num = cBean.getExercise_num();
		int is_test = cBean.getIs_test();
		int comment_num = cBean.getComment_num();
		int note_num = cBean.getNote_num();
		int praise_num = cBean.getPraise_num();
		int is_praise = cBean.getIs_praise();
		String url = cBean.getShare_url();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("exercise_num", exercise_num);
		map.put("is_test", is_test);
		map.put("comment_num", comment_num);
		map.put("note_num", note_num);
		map.put("praise_num", praise_num);
		map.put("share_url", url);
		map.put("title", cBean.getTitle());
		map.put("is_praise", is_praise);
		if (onFinish != null) {
			onFinish.OnRequestFinish(0, null, map);
		}
	}

	/**
	 * Sets isTest and type before building either layout, since initViewPager and the pager
	 * adapter read them.
	 */
	@SuppressLint("NewApi")
	private void showUI(ClassRoomDetailBean classRoomDetailBean) {
		MaterialBean materialBean = classRoomDetailBean.getMaterial();
		isTest = classRoomDetailBean.getIs_test();
		type = materialBean.getMaterial_type();
		
		if(type==1){
			mediaUrl = materialBean.getFile_path();
			mMediaInfo = materialBean.getDuration();
			
			wv_media.setVisibility(View.VISIBLE);
			iv_media.setVisibility(View.GONE);
			vp_ppt.setVisibility(View.GONE);
			indicator.setVisibility(View.GONE);
			iv_filp_left.setVisibility(View.GONE);
			iv_filp_right.setVisibility(View.GONE);
			initWebView();
		
		}else{
			List<String> imagelistBeans = materialBean.getImagelist();
			// A null or empty image list returns here, before the view count, title, labels and
			// favorite icon are set.
			if(imagelistBeans != null && imagelistBeans.size() >= 1)
			{
				int count = imagelistBeans.size();
				urls = new String[count];
				for (int i = 0; i < count; i++) 
				{
					urls[i] = imagelistBeans.get(i);
				}
				vp_ppt.setVisibility(View.VISIBLE);
				indicator.setVisibility(View.GONE);
				wv_media.setVisibility(View.GONE);
				iv_media.setVisibility(View.GONE);
				iv_filp_left.setVisibility(View.GONE);
				// The first page is shown at the start, so only the right arrow is visible.
				iv_filp_right.setVisibility(View.VISIBLE);
				initViewPager();
			}else{
				return;
			}
		}

		tv_browse_num.setText(String.valueOf(classRoomDetailBean.getRead_num()));
		tv_media_title.setText(classRoomDetailBean.getTitle());

		// Labels come as one comma-separated string shown in a single view; "a,b" becomes "a  b".
		// An empty value hides the row but keeps its space.
		String labInfo = classRoomDetailBean.getLabels();
		if (TextUtils.isEmpty(labInfo)) {
			ll_label.setVisibility(View.INVISIBLE);
		} else {
			ll_label.setVisibility(View.VISIBLE);
			String labInfos = labInfo;
			// 将","改为" "
			if (labInfo.contains(",")) {
				labInfos = labInfo.replaceAll(",", "  ");
			}
			tv_label1.setText(labInfos);
		}

		isCollection = classRoomDetailBean.getIs_collect();
		// Server flag 0 shows the "choose" icon and leaves 1 queued for the next request; any
		// other value shows the default icon and queues 0.
		if (isCollection == 0) {
			iv_collection.setImageResource(R.drawable.classdetail_collection_choose);
			isCollection = 1;
		} else {
			iv_collection.setImageResource(R.drawable.classdetail_collection_default);
			isCollection = 0;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_no_content:
			// Retries the failed load and brings the web view back in place of the reload panel.
			wv_media.reload();
			rl_no_content.setVisibility(View.GONE);
			wv_media.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_collection:
			doCollection();
			break;
		case R.id.tv_enter_test:
			testTriggerListener.startTest();
			break;
		case R.id.iv_filp_left:
			// ViewPager clamps the target into the page range, so pressing left on page 0 or right
			// on the last page stays put.
			vp_ppt.setCurrentItem(mCurrentPosition-1);
			break;
		case R.id.iv_filp_right:
			vp_ppt.setCurrentItem(mCurrentPosition+1);
			break;
		}
	}

	/**
	 * Tries the session stored in the user info before giving up; with no session the login screen
	 * opens with request code 100, otherwise the current isCollection value is sent as the new
	 * status.
	 */
	private void doCollection() {

		if (TextUtils.isEmpty(session)) {
			session = UserInfoUtils.get(context).getSession(); // 重新获取一次
		}

		if (TextUtils.isEmpty(session)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mActivity.startActivityForResult(intent, 100);
		} else {
			// The icon stays disabled until a success or network-error callback arrives, which
			// blocks repeated taps while a request is pending.
			iv_collection.setEnabled(false);
			RequestParams params = httpInteractive.getRequestParams();
			params.put("__session", session);
			params.put("id", mId);
			params.put("status", isCollection);
			params.put("type", 1);
			
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int flag, int statusCode, String data) {
					iv_collection.setEnabled(true);
					if (data == null) {
						return;
					}
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						// Only code 0 flips the icon and isCollection; any other code shows a
						// failure toast and keeps both.
						if (returnCode == 0) {
							if (isCollection == 0) {
								iv_collection.setImageResource(R.drawable.classdetail_collection_choose);
								isCollection = 1;
							} else {
								iv_collection.setImageResource(R.drawable.classdetail_collection_default);
								isCollection = 0;
							}
						} else {
							Toast.makeText(mActivity, "操作失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {

					}
				}
				@Override
				public void onNetWorkError(int flag, int statusCode, String cachedata) {
					iv_collection.setEnabled(true);
					Toast.makeText(mActivity, "网络错误，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onFailure(int flag, int statusCode) {
				}
				@Override
				public void onCodeError(int flag, int statusCode) {
				}

			});
			httpInteractive.post("/v5/teacher/collect", params);
		}

	}
	/**
	 * Uses the same session check as doCollection, then posts the finish request; only a code 0
	 * reply starts the test, and network errors are ignored.
	 */
	public void havaFinish(){
		if (TextUtils.isEmpty(session)) {
			session = UserInfoUtils.get(context).getSession(); // 重新获取一次
		}

		if (TextUtils.isEmpty(session)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			mActivity.startActivityForResult(intent, 100);
		} else {
			RequestParams params = httpInteractive.getRequestParams();
			params.put("__session", getSession());
			params.put("id", mId);
			
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int flag, int statusCode, String data) {
					if (data == null) {
						return;
					}
					JSONTokener token = new JSONTokener(data);
					try {
						JSONObject object = (JSONObject) token.nextValue();
						int returnCode = object.getInt("code");
						if (returnCode == 0) {
							testTriggerListener.startTest();
						} 
					} catch (Exception e) {

					}
				}
				
				@Override
				public void onNetWorkError(int flag, int statusCode, String cachedata) {
				}
				@Override
				public void onFailure(int flag, int statusCode) {
				}
				@Override
				public void onCodeError(int flag, int statusCode) {
				}
				
			});
			httpInteractive.post("/v5/teacher/finish", params);
		}
	}
	
	/**
	 * True only between onShowCustomView and onHideCustomView, so the host can route a back press
	 * to hideCustomView.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}


	/**
	 * Loading a blank page replaces the current page, which stops any media that page was playing.
	 */
	public void setWebViewNull(){
		if(wv_media != null){
			wv_media.loadUrl("about:blank");
		}
	}
	/**
	 * On API 19 or newer the page is reloaded, which resets what it was showing; below that,
	 * WebView.onPause is invoked by reflection and any reflection failure is only printed.
	 */
	public void pauseWebView() {
		if (Build.VERSION.SDK_INT >= 19) {
			wv_media.reload();
		} else {
			try {
				Method method = wv_media.getClass().getMethod("onPause");
				method.invoke(wv_media, (Object[]) null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Mirrors pauseWebView: on API 19 or newer nothing needs resuming because the page was
	 * reloaded, so onResume is invoked by reflection only below that level.
	 */
	public void onResumeWebView(){
		if (Build.VERSION.SDK_INT < 19) {
			try {
				Method method = wv_media.getClass().getMethod("onResume");
				method.invoke(wv_media, (Object[]) null);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setWebViewEnable(boolean flag){
		wv_media.setEnabled(flag);
	}
	
	
	public void setTestingTriggerListener(OnTestingTrigger listener){
		testTriggerListener = listener;
	}
	public static interface OnTestingTrigger{
		public void startTest();
	}
	
	/**
	 * Pages are the views that initViewPager built in advance, indexed by position;
	 * instantiateItem fills one each time the pager asks for it.
	 */
	private class MyAdapter extends PagerAdapter{

		private List<View> mList;
		
		public MyAdapter(List<View> list) {
			this.mList = list;
		}

		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mList.get(position));
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match.
			return arg0 == arg1;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The page at index urls.length exists only while isTest is 0; it hides the image and
			// shows the test entry, whose click sends the finish request.
			if (isTest == 0 && position ==  urls.length) {
				View view = mList.get(position);
				ImageView imageView = (ImageView) view.findViewById(R.id.image);
				RelativeLayout rl_enter_test = (RelativeLayout) view.findViewById(R.id.rl_enter_test);
				TextView tv_enter_test = (TextView) view.findViewById(R.id.tv_enter_test);
				
				imageView.setVisibility(View.GONE);
				rl_enter_test.setVisibility(View.VISIBLE);
				
				tv_enter_test.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						havaFinish();
					}
				});
			}else{
				View view = mList.get(position);
				image = (ImageView) view.findViewById(R.id.image);
				String  umgUrl =urls[position];
				ImageLoader.getInstance().displayImage(umgUrl, image,options);
				
				// Opens the full image viewer with all URLs, the tapped position and the test
				// flag, using request code 50.
				image.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,PersonShowImageActivity.class);
						intent.putExtra("enterType", 0);
						intent.putExtra("ImageUrls", urls);
						intent.putExtra("classDetailFlag", 1);
						intent.putExtra("currPosition", position);
						intent.putExtra("IsTest", isTest);
						mActivity.startActivityForResult(intent,50);
					}
				});
			}

			// Removing the view first keeps addView from failing when the pager asks again for a
			// view that still has a parent.
			container.removeView(mList.get(position));
			container.addView(mList.get(position));
			
			return mList.get(position);
		}
	}
    private  class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Resets every dot, highlights the selected one and updates "n/total"; the first page
		 * hides the left arrow and the last page hides the right. With 4 pages, position 3 shows
		 * "4/4" and only the left arrow.
		 */
		@Override
		public void onPageSelected(int position) {
			mCurrentPosition = position;
			int count = indicator_imgs.length;
			for (int i = 0; i < count; i++) {
				indicator_imgs[i].setBackgroundResource(R.drawable.guide_point_default);
			}
			indicator_imgs[position].setBackgroundResource(R.drawable.guide_point_choose);
			tv_media_info.setText((position+1)+"/"+indicator_imgs.length+"");
			if(position==0){
				iv_filp_left.setVisibility(View.GONE);
				iv_filp_right.setVisibility(View.VISIBLE);
			}else if(position==count-1){
				iv_filp_left.setVisibility(View.VISIBLE);
				iv_filp_right.setVisibility(View.GONE);
			}else{
				iv_filp_left.setVisibility(View.VISIBLE);
				iv_filp_right.setVisibility(View.VISIBLE);
			}
		}
	}
    
    public class xWebChromeClient extends WebChromeClient {
    	private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public void onReceivedTitle(WebView view, String title) {
		}

		/**
		 * The orientation change and the hiding of the surrounding views happen before the check,
		 * so a second request still leaves the screen in landscape while the new view is refused
		 * at once through its callback.
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mTop.setVisibility(View.GONE);
			mSv_content.setVisibility(View.GONE);
			mOpt_btn_layout.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			
			mFull_video_view.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			mFull_video_view.setVisibility(View.VISIBLE);
		}

		@Override
		public void onHideCustomView() {
			// Does nothing unless a full-screen view is showing, which makes repeated calls
			// harmless.
			if (xCustomView == null)// 不是全屏播放状态
			return;
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
			// Hide the custom view.
			xCustomView.setVisibility(View.GONE);
			// Remove the custom view from its container.
			mFull_video_view.removeView(xCustomView);
			// Cleared before the callback is told, so inCustomView reports false from this point
			// on.
			xCustomView = null;			
			mFull_video_view.setVisibility(View.GONE);
			xCustomViewCallback.onCustomViewHidden();
			// Show the content view.
			mTop.setVisibility(View.VISIBLE);
			mSv_content.setVisibility(View.VISIBLE);
			mOpt_btn_layout.setVisibility(View.VISIBLE);
		}
		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded once on first request and then reused.
			if (xdefaltvideo == null) {
				xdefaltvideo = BitmapFactory.decodeResource(
						mContext.getResources(),
						R.drawable.ic_launcher);
			}
			return xdefaltvideo;
		}
		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once with no parent and then reused for every loading state.
			if (xprogressvideo == null) {
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress,null);
			}
			return xprogressvideo;
		}

    }
    
    public  class xWebViewClientent extends WebViewClient {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the WebView load each URL itself.
			return false;
        } 
         @Override
         public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
        	 super.onReceivedError(view, errorCode, description, failingUrl);
        	 // Swaps the web view for the reload panel, as the client used by initWebView does.
        	 wv_media.setVisibility(View.GONE);
        	 rl_no_content.setVisibility(View.VISIBLE);
         }
	         @Override
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {
	                   super.onPageStarted(view, url, favicon);
	              }
	         @Override
	         public void onPageFinished(WebView view, String url) {
	        	 super.onPageFinished(view, url);
	    	 }
	        @Override
	         public void onLoadResource(WebView view, String url) {
	        	 super.onLoadResource(view, url);
	    	 }
	        
	        @Override
	        public void onFormResubmission(WebView view, Message dontResend,
	        		Message resend) {
	        	super.onFormResubmission(view, dontResend, resend);
	        }
	        
	        @Override
	        public void onReceivedHttpAuthRequest(WebView view,
	        		HttpAuthHandler handler, String host, String realm) {
	        	super.onReceivedHttpAuthRequest(view, handler, host, realm);
	        }
	        
	        @Override
	        public void onReceivedLoginRequest(WebView view, String realm,
	        		String account, String args) {
	        	super.onReceivedLoginRequest(view, realm, account, args);
	        }
	        
    }
}
