/*
 * Shows a set of images in a swipeable full-screen pager, with the author's name, a date and a
 * praise counter for record images. onCreate reads the entry type from the intent and picks one of
 * three setups. These are a preview built from a URL array, record images whose ids and praise
 * counts come in the intent, or images fetched from the server by record id for the push and
 * circle entries. Each setup fills imageUrls, dotCount and viewsList, then attaches a new
 * ViewPagerAdapter whose pages load their images when instantiated. onPageSelected keeps
 * currPosition in step, and the praise and report actions use it as an index into all_img_id and
 * all_praise_num. Closing returns result 8 after a successful praise, or 50 when the user goes on
 * to the test page.
 */
package com.ixtenia.android.person;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.PushImagesBean;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.polites.android.GestureImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 描述    : 诊室图片展示页面
 */
public class PersonShowImageActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Page count: the number of image URLs, plus one trailing prompt page in course-detail mode
	 * when not entered from the test page. It drives page inflation, the offscreen limit and the
	 * "n/total" title.
	 */
	private int dotCount;
	/**
	 * One inflated show_image_item view per page, indexed by page position; the adapter writes and
	 * reads this same field through setData.
	 */
	private List<View> viewsList;
	
	RelativeLayout rlShowImageBottom;
	ViewPager showImageViewPager;
	LinearLayout dotViewLinearLayout;
	
	ImageView[] imgDots;
	
	String[] imageUrls; // 图片路径数组
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;// 图片参数
	
	ViewPagerAdapter adapter;
	
	ImageView backView;
	TextView operaView;
	TextView descView;
	TextView name;
	TextView date;
	TextView praise_count;
	PopupWindow moreWindow;
	
	// 页面入口类型
	int enterType = 0;
	
	// 显示第几张
	int currPosition;
	
	// 获取自己的uid
	int currentMid = 0;
	int currentFid = 0;
	
	// 诊室传进入的，只保存诊室的作者的信息
	int uid;
	/**
	 * Image ids and praise counts parallel to imageUrls; only the record and push entries fill
	 * them, so in preview mode they stay null.
	 */
	int[] all_img_id;
	int[] all_praise_num;
	
	String nickName;
	String dateStr;
	
	// 这个ID是推送过来的图片ID
	int push_iamge_id;
	int push_record_id;
	int record_id;
	
	// 网络访问到对象
	HttpInteractive httpInstance;
	
	PushImagesBean imgesBeans;
	
	// 标示推送跳转对象是否需要刷新一级页面
	public boolean isRefresh = false;
	
	Gson gson;
	
	private int classDetailFlag;	//0为治疗方案入口，1为课程详情入口
	private int isTest;	//是否从我的测试二级页面进入，0：不是 1：是
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.person_show_image);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		httpInstance = HttpInteractive.getInstance(this);
		gson = new Gson();
		// An empty or failing URI shows the launcher icon; loaded images are cached on disk.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher).cacheOnDisk(true)
		.build();
		
		// 获取自己的uid
		if(uUtils.getUid()!=null&&!"".equals(uUtils.getUid())&&!TextUtils.isEmpty(uUtils.getUid())){
			// Both ids get the same parsed uid and are later compared with the author uid; they
			// stay 0 when no uid is stored.
			currentMid = Integer.parseInt(uUtils.getUid());
			currentFid = Integer.parseInt(uUtils.getUid());
		}
		
		Intent intent = getIntent();
		enterType = intent.getIntExtra("enterType", 0);		//当前页面的类型
		classDetailFlag = getIntent().getIntExtra("classDetailFlag", 0);
		isTest = getIntent().getIntExtra("IsTest", 0);
		// Views must be looked up before any entry method, since each one writes to them.
		initViews();
		
		if (enterType == 1) {	// 查看治疗方案入口、我的诊室入口
			getEntryRecord(intent);
		} else if (enterType == 3) {
			getEntryPush(intent);
		} else if(enterType == 4){	// 友吧圈二级界面接洽过来会走这个分支	
			getEntryPush(intent);
		}else {	// 课程画面进入
			getEntryPreview(intent);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void getEntryPreview(Intent intent){
		imageUrls = intent.getStringArrayExtra("ImageUrls");
		//判断是否为课程详情入口，只有课程详情入口才需要多一张图片进行提示
		if(classDetailFlag == 1 && isTest == 0){
			// Example: three URLs from course detail, not from the test page, give dotCount 4, and
			// page index 3 becomes the test prompt page.
			dotCount = imageUrls.length + 1;
		}else{
			dotCount = imageUrls.length;
		}		
		viewsList = getPageList();
		currPosition = intent.getIntExtra("currPosition", 0);
		// 没有底部
		rlShowImageBottom.setVisibility(View.GONE);
		// 没有更多按钮
		operaView.setVisibility(View.GONE);
		// The button is enabled, but gotoPraise sends nothing here because all_img_id stays null
		// in this entry.
		praise_count.setBackgroundResource(R.drawable.red_filled);
		praise_count.setEnabled(true);
		
		// This entry reads no name or date extras, so these fields still hold their initial null
		// values.
		name.setText(nickName);
		date.setText(dateStr);
		
		showImageViewPager.setOnPageChangeListener(this);
		adapter = new ViewPagerAdapter();
		adapter.setData(viewsList);
		// A limit equal to the page count keeps every page alive once created, so each page's
		// image is requested only once.
		showImageViewPager.setOffscreenPageLimit(dotCount);
		showImageViewPager.setAdapter(adapter);
		// 先跳转到当前点击的图片的位置
		showImageViewPager.setCurrentItem(currPosition);
		if(classDetailFlag == 1){	//从课程详情进入图片详情需要显示页码
			// Example: currPosition 0 with dotCount 4 replaces the title with "1/4".
			descView.setText((currPosition + 1) + "/" + dotCount);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public void getEntryRecord(Intent intent) {
		imageUrls = intent.getStringArrayExtra("ImageUrls");
		dotCount = imageUrls.length;
		viewsList = getPageList();
		currPosition = intent.getIntExtra("currPosition", 0);
		uid = intent.getIntExtra("uid", 0);
		all_img_id = intent.getIntArrayExtra("img_id");
		all_praise_num = intent.getIntArrayExtra("praise_num");
		nickName = intent.getStringExtra("nickname");
		dateStr = intent.getStringExtra("date");
		record_id = intent.getIntExtra("RECORD_ID", -1);
		
		// 上面显示赞的次数
		praise_count.setText(all_praise_num[currPosition] + "");
		// 不是自己的图片时可以赞
		if (uid != currentMid && uid != currentFid) {
			operaView.setVisibility(View.VISIBLE);
			operaView.setBackgroundResource(R.drawable.other_more);
			praise_count.setBackgroundResource(R.drawable.red_filled);
			praise_count.setEnabled(true);
		} else {
			praise_count.setBackgroundResource(R.drawable.praise_filled_down);
			praise_count.setEnabled(false);
		}
		
		name.setText(nickName);
		date.setText(dateStr);
		
		showImageViewPager.setOnPageChangeListener(this);
		adapter = new ViewPagerAdapter();
		adapter.setData(viewsList);
		showImageViewPager.setOffscreenPageLimit(dotCount);
		showImageViewPager.setAdapter(adapter);
		// 先跳转到当前点击的图片的位置
		showImageViewPager.setCurrentItem(currPosition);
		
	}
	
	@SuppressWarnings("deprecation")
	public void getEntryPush(Intent intent) {
		// 推送过来的uid和当前的uid,做个判断
		uid = intent.getIntExtra("push_uid", 0);
		// Same ownership rule as the record entry, applied before any server data arrives, using
		// the uid from the push extras.
		if (uid != currentMid && uid != currentFid) {
			operaView.setVisibility(View.VISIBLE);
			operaView.setBackgroundResource(R.drawable.other_more);
			praise_count.setBackgroundResource(R.drawable.red_filled);
			praise_count.setEnabled(true);
		} else {
			praise_count.setBackgroundResource(R.drawable.praise_filled_down);
			praise_count.setEnabled(false);
		}
		push_record_id = intent.getIntExtra("record_id", 0);
		push_iamge_id = intent.getIntExtra("image_id", 0);
		// The push record id also becomes record_id, so gotoPraise can send it.
		record_id = push_record_id;
		// The pager is built only later, inside the response callback.
		getPushImage();
	}
	
	public void getPushImage() {
		// Requests every image of the record from /record/getimgpath, passing the record id, the
		// author uid and the session.
		RequestParams params = httpInstance.getRequestParams();
		params.put("record_id", push_record_id);
		params.put("uid", uid);
		params.put("__session", getSession());
		
		// The listener is registered on the shared HttpInteractive instance before posting; the
		// error callbacks are empty, so on failure the pager stays empty.
		httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
			
			@Override
			public void onSuccess(int statusCode, int code, String data) {
				try {
					if (data != null) {
						int returncode = HttpJsonParser.getJsonObject(data)
								.get("code").getAsInt();
						// Only a response code of 0 is parsed into PushImagesBean; any other code
						// leaves the page untouched.
						if (returncode == 0) {
							imgesBeans = gson.fromJson(data, PushImagesBean.class);
							if (imgesBeans != null) {
								List<PushImagesBean.Imageitem> imaglist = imgesBeans.getData();
								// 有图片路径
								if (imaglist != null && imaglist.size() >= 1) {
									// 声明图片路径数组，和其他数组
									String[] urls = new String[imaglist.size()];
									int[] praise_count_list = new int[imaglist.size()];
									int[] imgids = new int[imaglist.size()];
									// 获取所有该图片路径以及其他参数
									for (int i = 0; i < imaglist.size(); i++) {
										PushImagesBean.Imageitem item
										= imaglist.get(i);
										// A null item leaves a null URL, image id 0 and praise
										// count 0 in its slot.
										if (item != null) {
											urls[i] = item.getImg_path();
											praise_count_list[i] = item
													.getPraise_num();
											imgids[i] = item.getImg_id();
										}
									}
									// 获取当前作者
									nickName = imgesBeans.getNickname();
									// 获取发表日期，需要做时间撮转换（秒）
									String dateString = imgesBeans.getDate();
									// The date comes in seconds and is multiplied by 1000 for
									// Date's milliseconds; for example "60" becomes 60000 ms. A
									// non-numeric string throws and ends in the catch below.
									long datet = Long.parseLong(dateString);
									Date d = new Date(1000 * datet);
									SimpleDateFormat sdf = new SimpleDateFormat(
											"MM-dd HH:mm");
									dateStr = sdf.format(d);
									// 添加路径到全局数组
									imageUrls = urls;
									dotCount = imageUrls.length;
									viewsList = getPageList();
									// 把其他的也加到数组
									all_img_id = imgids;
									all_praise_num = praise_count_list;
									// Finds the index of the pushed image id; with no match,
									// currPosition keeps its earlier value, initially 0.
									for (int i = 0; i < all_img_id.length; i++) {
										if (push_iamge_id == all_img_id[i]) {
											currPosition = i;
											break;
										}
									}
									
									// 上面显示赞的次数
									praise_count
									.setText(all_praise_num[currPosition] + "");
									name.setText(nickName);
									date.setText(dateStr);
									
									// Same pager setup as the other entries, done here because the
									// data exists only once the response arrives.
									showImageViewPager
									.setOnPageChangeListener(PersonShowImageActivity.this);
									adapter = new ViewPagerAdapter();
									adapter.setData(viewsList);
									showImageViewPager.setOffscreenPageLimit(dotCount);
									showImageViewPager.setAdapter(adapter);
									// 先跳转到当前点击的图片的位置
									showImageViewPager.setCurrentItem(currPosition);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any parsing or view error is printed and passed to CrashHandler, and the
					// screen is left as it was.
					e.printStackTrace();
					CrashHandler.trackLog(e);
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
		
		// The post is made after the listener is set, so the response reaches that listener.
		httpInstance.post("/record/getimgpath", params);
	}
	
	private void initViews() {
		// The title text defaults to the picture title string until a course-detail page counter
		// overwrites it.
		backView = (ImageView) findViewById(R.id.title_back);
		descView = (TextView) findViewById(R.id.title_desc);
		backView.setImageResource(R.drawable.title_back_red);
		operaView = (TextView) findViewById(R.id.title_opera);
		operaView.setOnClickListener(this);
		descView.setText(getResources().getString(R.string.pic_page_title));
		backView.setOnClickListener(this);
		
		name = (TextView) findViewById(R.id.name);
		date = (TextView) findViewById(R.id.date);
		
		praise_count = (TextView) findViewById(R.id.praise_count);
		praise_count.setOnClickListener(this);
		
		rlShowImageBottom = (RelativeLayout) findViewById(R.id.rlShowImageBottom);
		showImageViewPager = (ViewPager) findViewById(R.id.showImageViewPager);
		
		// 图片页码指示器
		dotViewLinearLayout = (LinearLayout) findViewById(R.id.dotViewLinearLayout);
	}
	
	@Override
	public void onClick(View v) {
		// Back finishes, first setting result 8 if a praise succeeded; "more" opens the report
		// popup; the counter sends a praise.
		switch (v.getId()) {
		case R.id.title_back: {
			// 推送进入，如果当前对象有刷新，设置回执
			if (isRefresh) {
				setResult(8);
			}
			if (enterType == 3) {
				finish();
			} else {
				finish();
			}
		}
		break;
		case R.id.title_opera: {
			initMoreDialog();
		}
		break;
		case R.id.praise_count: {
			gotoPraise();
		}
		break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@SuppressLint("InflateParams")
	public void initMoreDialog() {
		// The popup offers only the report action; the blacklist entry is hidden.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.other_more_dialog, null);
		TextView report = (TextView) view.findViewById(R.id.report);
		TextView addblack = (TextView) view.findViewById(R.id.addblack);
		addblack.setVisibility(View.GONE);
		report.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moreWindow.dismiss();
				// 跳转到举报界面
				Intent intent = new Intent(PersonShowImageActivity.this,
						PersonReportActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("interName", "/record/recordimgreport");
				// Reports the image on the current page; the "more" button is only made visible in
				// the record and push entries, which set all_img_id.
				bundle.putInt("paramValue", all_img_id[currPosition]);
				bundle.putString("paramName", "image_id");
				bundle.putString("keyType", "reason_type");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		moreWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that touches outside the popup can dismiss it.
		moreWindow.setBackgroundDrawable(new ColorDrawable());
		// 设置点击popupWindow之外部分，让popupWindow消失
		moreWindow.setOutsideTouchable(true);
		// 设置popupWindow进出动画
		moreWindow.setAnimationStyle(R.style.AnimationTop);
		moreWindow.update();
		moreWindow.setTouchable(true);
		// 设置popuWindow可聚焦
		moreWindow.setFocusable(true);
		
		// 在指定控件下方
		moreWindow.showAsDropDown(operaView);
	}
	
	@Override
	public void onBackPressed() {
		// Mirrors the title back button: result 8 marks that a praise happened so the caller can
		// refresh.
		if (isRefresh) {
			setResult(8);
		}
		if (enterType == 3) {
			finish();
		} else {
			finish();
		}
	}
	
	// 点赞操作、
	public void gotoPraise() {
		// A praise is sent only with a non-negative record id and known image ids, which rules out
		// the preview entry.
		if (record_id >= 0 && all_img_id != null) {
			RequestParams params = httpInstance.getRequestParams();
			params.put("type", 1);
			params.put("image_id", all_img_id[currPosition]);
			params.put("target_uid", uid);
			params.put("record_id", record_id);
			params.put("__session", getSession());
			
			httpInstance.setOnHttpResultListener(new OnHttpResultListener() {
				
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						try {
							int returncode = HttpJsonParser
									.getJsonObject(data).get("code").getAsInt();
							if (returncode == 0) {
								// 赞成功，修改本次进程的赞数量
								int currPraiseNum = all_praise_num[currPosition];
								all_praise_num[currPosition] = currPraiseNum + 1;
								// 上面显示赞的次数
								praise_count.setText(all_praise_num[currPosition]
										+ "");
								Toast.makeText(PersonShowImageActivity.this,
										"+1", 500).show();
								// 设置当前点过赞作为标志
								isRefresh = true;
							} else {
								Toast.makeText(PersonShowImageActivity.this,
										"操作失败", 500).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							CrashHandler.trackLog(e);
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
			httpInstance.post("/record/pointgood", params);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// The praise label is updated only in entries that have praise data; in preview mode
		// all_praise_num is null.
		currPosition = position;
		if(enterType == 1
				|| enterType == 3 
				|| enterType == 4){
			praise_count.setText(all_praise_num[currPosition] + "");
		}
		if(classDetailFlag == 1){	//从课程详情进入图片详情需要显示页码
			descView.setText((position + 1) + "/" + dotCount);
		}
	}
	
	@SuppressLint("InflateParams")
	private List<View> getPageList() {
		// Inflates dotCount empty pages with no parent; their content is filled in
		// instantiateItem.
		List<View> views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < dotCount; i++) {
			View view = inflater.inflate(R.layout.show_image_item, null);
			views.add(view);
		}
		return views;
	}
	
	/**
	 * Each page object is the page view itself, so isViewFromObject compares the two by identity.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		
		@Override
		public int getCount() {
			if (viewsList == null) {
				return 0;
			} else {
				return viewsList.size();
			}
		}
		
		/**
		 * Writes the activity's viewsList field, so the adapter and the activity share one list.
		 */
		public void setData(List<View> pViewList) {
			viewsList = pViewList;
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (null == viewsList || viewsList.size() == 0) {
				return;
			}
			container.removeView(viewsList.get(position));
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (null == viewsList || viewsList.size() == 0) {
				return null;
			}
			// The page at index imageUrls.length exists only in course-detail mode when not
			// entered from the test page; it hides the image view and shows the test prompt
			// instead.
			if (classDetailFlag==1 && isTest == 0 && position == imageUrls.length) {	//当classDetailFlag为1时，找到进入手机测试的提示图
			
				View view = viewsList.get(position);
				GestureImageView imgview = (GestureImageView) view.findViewById(R.id.gesture_image);
				RelativeLayout rl_enter_test = (RelativeLayout) view.findViewById(R.id.rl_enter_test);
				TextView tv_enter_test = (TextView) view.findViewById(R.id.tv_enter_test);

				imgview.setVisibility(View.GONE);
				rl_enter_test.setVisibility(View.VISIBLE);
				tv_enter_test.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With no session, opens LoginActivity as request 100; otherwise it
						// returns result 50 and closes.
						String session = UserInfoUtils.get(PersonShowImageActivity.this).getSession();
						if(TextUtils.isEmpty(session)){
							Intent intent = new Intent(PersonShowImageActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivityForResult(intent, 100);
						}else{
							setResult(50);
				 			finish();
						}						
					}
				});										
			} else {
				
				View imageView = viewsList.get(position);
				GestureImageView view = (GestureImageView) imageView.findViewById(R.id.gesture_image);
				// Loads this page's URL into its GestureImageView using the options built in
				// onCreate.
				String imgPath = imageUrls[position];
				imageLoader.displayImage(imgPath, view, options);
			}
			
			// The view is removed before it is added, because ViewGroup.addView throws when the
			// child already has a parent.
			container.removeView(viewsList.get(position));
			container.addView(viewsList.get(position));
			return viewsList.get(position);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 35 after logging in from the prompt page is handled like a tap while logged in:
		// result 50 and close.
		if (resultCode == 35) {	//在没有登录的状态下直接在此页面登录后，设置回执，直接进行跳转
			Log.i("wplog", "onActivityResult() !!!!");
			setResult(50);
			finish();
		}
	}
}
