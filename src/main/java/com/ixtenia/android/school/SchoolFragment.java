/*
 * Builds a two-page tab screen. The classroom page holds a five-sector touch turntable that stays
 * in step with a classroom list fetched over HTTP. The playground page is a WebView whose
 * intercepted URLs are turned into commands. onCreateView runs initViews, which builds both pages;
 * building the classroom page starts the request, and its success handler fills `list` and picks
 * the starting sector. Turntable taps, list scrolling and stored load data all funnel into
 * switchState, which shares the last pointer angles in defaultRaduis/defaultRaduisSmall. Results
 * from launched activities rebuild one or both pages in place.
 */
package com.ixtenia.android.school;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ClassRoom;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.customview.ProgressWheel;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.school.emoji.EmojiConversionUtil;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.web.WebAppInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolFragment extends Fragment implements View.OnClickListener {

	/**
	 * Always holds exactly two pages, index 0 the classroom page and index 1 the playground page.
	 * refreshFirstTab and refreshSecondTab replace entries by these indices, so the order must not
	 * change.
	 */
	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;

	private TextView tv_classroom;
	private TextView tv_playground;

	private LinearLayout indicator;
	private ImageView myGround;
	private RelativeLayout rl_turn_table;
	private RelativeLayout rl_turn_table_small;
	private ImageView iv_turn_table;
	private ImageView iv_small_point;
	private ListView lv;

	RequestParams requestRecommendParams;
	private ImageView iv_point;
	private ImageView iv_center_line;
	private MedalView medalView;

	private WebView groundWebView;

	/**
	 * Turntable centre in the touch coordinates of rl_turn_table, set in createFirstView. The
	 * listener measures every touch's slope and distance from this point.
	 */
	private float CenterX = 0.0f;
	private float CenterY = 0.0f;

	/**
	 * Last rotation angle in degrees given to iv_point (and, for the Small field, iv_small_point).
	 * Each new rotation starts here so the pointer turns from where it stopped instead of jumping
	 * back to zero.
	 */
	private int defaultRaduis = 0;
	private int defaultRaduisSmall = 0;

	// 图片加载
	DisplayImageOptions options;
	/**
	 * Set to true by the playground WebView client when loading reports an error or ends on
	 * about:blank.
	 */
	boolean loadFailed;

	HttpInteractive httpInteractive;
	Gson gson;

	UserInfoUtils uUtils;

	LayoutInflater inflater;

	/**
	 * Classrooms parsed from the last successful response, in the same order as lv's rows. It is
	 * null until that response arrives.
	 */
	List<ClassRoom> list;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.school_fragment, container, false);
		// httpInteractive, gson and uUtils must be assigned before initViews, because building the
		// classroom page immediately posts the request and its handler parses with gson.
		httpInteractive = HttpInteractive.getInstance(getActivity());
		gson = new Gson();
		uUtils = UserInfoUtils.get(getActivity());
		initViews(view);
		getGestationalWeeks();
		return view;

	}

	private void initViews(View view) {
		indicator = (LinearLayout) view.findViewById(R.id.indicator);
		tv_classroom = (TextView) view.findViewById(R.id.tv_classroom);
		tv_classroom.setOnClickListener(this);
		tv_playground = (TextView) view.findViewById(R.id.tv_playground);
		tv_playground.setOnClickListener(this);

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);

		// The classroom page is added before the playground page so list indices match pager
		// positions and tab handling.
		viewList.add(createFirstView());
		viewList.add(createSecondView());
		viewPager.setAdapter(new SchoolPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());
		myGround = (ImageView) view.findViewById(R.id.my_ground);
		myGround.setOnClickListener(this);
		
		// Loads the emoji text on a worker thread to keep the UI thread free. The same load is
		// repeated before the publish screen is opened.
		new Thread(new Runnable() {
			@Override
			public void run() {
				EmojiConversionUtil.getInstace().getFileText(
						getActivity().getApplication());
			}
		}).start();

	}

	private View createFirstView() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.school_fragment_class_page, null);

		rl_turn_table = (RelativeLayout) view.findViewById(R.id.rl_turn_table);
		rl_turn_table.setOnTouchListener(listener);

		rl_turn_table_small = (RelativeLayout) view
				.findViewById(R.id.rl_turn_table_small);
		rl_turn_table_small.setOnClickListener(this);

		// Integer screen half-width, e.g. 1080 px wide gives 540. CenterY is 150 dp, the same
		// value the listener uses as the outer ring radius.
		CenterX = Utils.getScreenMetrics(getActivity()).widthPixels / 2;
		CenterY = Utils.dip2px(getActivity(), 150);
		
		iv_turn_table = (ImageView) view.findViewById(R.id.iv_turn_table);
		iv_small_point = (ImageView) view.findViewById(R.id.iv_small_point);
		medalView = new MedalView(getActivity());
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getActivity(), 150));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		medalView.setLayoutParams(lp);
		rl_turn_table.addView(medalView);

		iv_point = new ImageView(getActivity());
		Bitmap bm = BitmapFactory.decodeResource(getActivity().getResources(),
				R.drawable.school_classroom_point);
		RelativeLayout.LayoutParams lp_point = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_point.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp_point.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// The negative bottom margin of half the bitmap height places the point image's centre on
		// the bottom edge. The bitmap is decoded only to read that height; the ImageView loads the
		// resource itself, so the bitmap is recycled once measured.
		lp_point.setMargins(0, 0, 0, -bm.getHeight() / 2);
		iv_point.setLayoutParams(lp_point);
		iv_point.setImageResource(R.drawable.school_classroom_point);
		rl_turn_table.addView(iv_point);
		if (bm != null) {
			bm.recycle();
		}
		ImageView iv_arrow = new ImageView(getActivity());
		RelativeLayout.LayoutParams lp_arrow = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_arrow.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lp_arrow.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp_arrow.setMargins(0, 0, 0, Utils.dip2px(getActivity(), 5));
		iv_arrow.setLayoutParams(lp_arrow);
		iv_arrow.setImageResource(R.drawable.school_turntable_arrow_down);
		rl_turn_table.addView(iv_arrow);
		
		lv = (ListView) view.findViewById(R.id.lv);
		iv_center_line = (ImageView) view.findViewById(R.id.iv_center_line);
		Bitmap bitmap = BitmapFactory.decodeResource(
				getActivity().getResources(), R.drawable.classroom_center_line);
		// Tiles the centre-line image down to at least the screen height. It stays hidden until
		// classroom data loads successfully.
		iv_center_line.setImageBitmap(createRepeater(Utils.getScreenMetrics(getActivity()).heightPixels, bitmap));
		iv_center_line.setVisibility(View.GONE);
		// Any touch on the list collapses the large turntable into the small one. Returning false
		// still lets the list scroll.
		lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (rl_turn_table.getVisibility() == View.VISIBLE) {
					closeTurnTable();
				}
				return false;
			}
		});

		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// When scrolling settles while the small turntable shows, the sector follows the
				// first visible row. Pregnancy values 1 to 5 map to sectors 0 to 4, e.g. pregnancy
				// 3 gives sector 2.
				if (scrollState == SCROLL_STATE_IDLE) {
					if (rl_turn_table_small.getVisibility() == View.VISIBLE) {
						int range = list.get(lv.getFirstVisiblePosition())
								.getPregnancy() - 1;
						switchState(range);
					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		// Starts the network load. The page view is passed so the handler stops this page's own
		// progress wheel.
		getClassRoomData(view);
		return view;
	}

	/**
	 * count is the ceiling of height over tile height. For example, a 1920 px height with a 100 px
	 * tile gives (1920 + 99) / 100 = 20 tiles, a 2000 px tall bitmap drawn top to bottom.
	 */
	public static Bitmap createRepeater(int height, Bitmap src) {
		int count = (height + src.getHeight() - 1) / src.getHeight();

		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight()
				* count, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int idx = 0; idx < count; ++idx) {
			canvas.drawBitmap(src, 0, src.getHeight() * idx, null);
		}

		return bitmap;
	}

	// slope boundaries between the five sectors of the turn table
	private final double[] sector_range = { Math.tan(Math.PI / 5), Math.tan(Math.PI * 2 / 5),
			Math.tan((Math.PI / 2)), -Math.tan(Math.PI * 2 / 5),
			-Math.tan(Math.PI / 5) };

	/**
	 * Classifies each touch by its slope and distance from the turntable centre. Only taps inside
	 * the ring change the sector; other zones collapse the turntable or swallow the touch.
	 */
	private View.OnTouchListener listener = new View.OnTouchListener() {

		private float startX = 0.0f;
		private float startY = 0.0f;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// minusX is positive left of centre and minusY positive above it. When minusX is 0 the
			// slope stays 0 and the final else branch picks sector 2, straight up.
			float minusY = CenterY - event.getY();
			float minusX = CenterX - event.getX();
			float angle = 0.0f;
			if (minusX != 0) {
				angle = minusY / minusX;
			}
			int range = 0;
			if (minusY == 0) {
				if (minusX >= 0) {
					range = 0;
				} else {
					range = 4;
				}
			} else if (minusX > 0) {
				// Left side: a slope below tan 36° gives sector 0, up to tan 72° gives 1, anything
				// else gives 2. For example, a touch 100 px left and 50 px above has slope 0.5,
				// below about 0.727, so sector 0. A negative slope on this side also lands in 2.
				if (angle > 0 && angle < sector_range[0]) {
					range = 0;
				} else if (angle >= sector_range[0] && angle < sector_range[1]) {

					range = 1;
				} else {
					range = 2;
				}
			} else if (minusX < 0) {
				// Right side mirrors the left: a slope at or below -tan 72° gives 2, up to -tan
				// 36° gives 3, the rest gives 4.
				if (angle <= sector_range[3]) {
					range = 2;
				} else if (angle > sector_range[3] && angle <= sector_range[4]) {
					range = 3;
				} else {
					range = 4;
				}
			} else {
				range = 2;
			}

			double powX = Math.pow(Math.abs(minusX), 2);
			double powY = Math.pow(Math.abs(minusY), 2);

			double Radius = Math.sqrt(powX + powY);

			final double MaxRadius = Utils.dip2px(getActivity(), 150);
			double MinRadius = Utils.dip2px(getActivity(), 94);
			boolean returnable = false;
			// The active ring lies between 94 dp and 150 dp. Returning true on the down event is
			// what lets the matching up event reach this listener. A tap needs under 16 px of
			// movement on both axes, e.g. down (300,100) and up (310,105) qualifies.
			if (Radius >= MinRadius && Radius < MaxRadius) {
				returnable = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getX();
					startY = event.getY();
					break;

				case MotionEvent.ACTION_UP:
					float endX = event.getX();
					float endY = event.getY();

					if ((Math.abs(endX - startX) < 16)
							&& (Math.abs(endY - startY) < 16)) {
						switchState(range);
						listViewAutoScroll(range);
					}
					break;

				default:
					break;
				}

			} else {
				// Within 50 dp the turntable collapses and the touch is consumed. Between 50 dp
				// and the inner ring the touch is consumed without effect. Beyond the outer ring
				// it collapses and returns false so the touch passes on.
				if (Radius <= Utils.dip2px(getActivity(), 50)) {
					closeTurnTable();
					returnable = true;
				} else if (Radius > Utils.dip2px(getActivity(), 50)
						&& Radius < MinRadius) {
					returnable = true;
				} else {
					closeTurnTable();
					returnable = false;
				}
			}
			return returnable;
		}
	};

	/**
	 * Builds the playground page. When a session exists it is appended as the __session query
	 * parameter so the page loads as the signed-in user.
	 */
	private View createSecondView() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.school_fragment_playground_page, null);
		final ProgressWheel progress_wheel = (ProgressWheel) view
				.findViewById(R.id.progress_wheel);
		groundWebView = ((WebView) view.findViewById(R.id.ground_web_view));
		groundWebView.setVerticalScrollBarEnabled(true);
		groundWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		String targetUrl = HttpInteractive.serverUrl("http://apihtml.school-app.example/v5/school/eventlist");
		String session = UserInfoUtils.get(getActivity()).getSession();
		if (!TextUtils.isEmpty(session)) {
			targetUrl += "?" + "__session" + "=" + session;
		}
		// The wheel spins from here until onPageFinished stops it.
		progress_wheel.spin();
		groundWebView.loadUrl(targetUrl);
		WebSettings webSettings = groundWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript must be enabled for the page to call the WebAppInterface exposed as
		// "client_side".
		groundWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
				"client_side");
		groundWebView.setWebViewClient(new SchoolWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The command array is read only after the superclass has handled the URL.
				// Returning true keeps the WebView from navigating to it itself.
				super.shouldOverrideUrlLoading(view, url);

				String[] commend = getCommendArray();
				dealCmd(commend);

				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadFailed = true;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				progress_wheel.stopSpinning();
				// A page ending on about:blank counts as a failed load.
				if (TextUtils.equals("about:blank", url)) {
					loadFailed = true;
				}
				super.onPageFinished(view, url);
			}
		});
		groundWebView.setWebChromeClient(new MyWebChromeClient());
		return view;
	}

	class MyWebChromeClient extends WebChromeClient {// 这里用于处理页面中的js弹框
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return super.onJsAlert(view, url, message, result);

		}
	}

	/**
	 * commend[0] names the command; unknown names and null or empty arrays do nothing. Both the
	 * setLocation and my_ground paths open GroundWebActivity with request code 200, which
	 * onActivityResult does not handle by request code.
	 */
	private void dealCmd(String[] commend) {
		if (commend == null || commend.length <= 0) {
			return;
		}
		String callBackStr = "";
		Intent intent;
		if (TextUtils.equals("login", commend[0])) {
			intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, 200);
		} else if (TextUtils.equals("checkLogin", commend[0])) {
			// Reports the login state back to the page by loading a javascript: URL, with
			// commend[2] as the first argument. For example, ["checkLogin", x, "7"] with a session
			// loads BaicareJSBridge.callback(7,true).
			callBackStr = "javascript:BaicareJSBridge.callback(" + commend[2]
					+ "," + !TextUtils.isEmpty(uUtils.getSession()) + ") ";
			groundWebView.loadUrl(callBackStr);
		} else if (TextUtils.equals("setLocation", commend[0])) {
			Activity avtivity = (Activity) groundWebView.getContext();
			intent = new Intent(avtivity, GroundWebActivity.class);
			String originCommend = commend[1];
			// Takes everything after the first '=' of commend[1], e.g. "u=abc" gives "abc". With
			// no '=', indexOf returns -1, so the whole string is passed.
			int position = originCommend.indexOf("=") + 1;
			intent.putExtra("target_url",
					originCommend.substring(position));
			startActivityForResult(intent, 200);
		} else if (TextUtils.equals("newPlayground", commend[0])) {
			// Without a session the user is sent to login with request code 1. Otherwise the
			// publish screen opens with request code 3, whose result rebuilds the playground page.
			if (TextUtils.isEmpty(UserInfoUtils.get(getActivity())
					.getSession())) {
				intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 1);
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						EmojiConversionUtil.getInstace().getFileText(
								getActivity().getApplication());
					}
				}).start();
				intent = new Intent(getActivity(), PublishActivity.class);
				intent.putExtra("title", "发布新操场");
				intent.putExtra("visit_type", 3);
				startActivityForResult(intent, 3);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("SPFXXX", "requestCode--》" + requestCode);
		Log.e("SPFXXX", "resultCode--》" + resultCode);
		// Both switches run, one on requestCode and one on resultCode, so a single result can
		// trigger refreshes from each.
		switch (requestCode) {
		case 3:
			refreshSecondTab();
			break;

		case 4112:
			if (resultCode == 4096) {
				// Only this branch reads data, and only when the result code is 4096. The
				// classroom page rebuilds only if the "refresh" extra is true.
				boolean needRefresh = data.getBooleanExtra(
						"refresh", false);
				if (needRefresh) {
					refreshFirstTab();
				}
				break;
			} else if (resultCode == 69633) {
				refreshSecondTab();
			}
			break;
		}
		// Result code 34 rebuilds the playground page. Result code 35 rebuilds both; since the
		// playground page is rebuilt last, the pager ends on page 1.
		switch (resultCode) {
		case 34:
			refreshSecondTab();
			break;
		case 35:
			// 登录都由操场页发起：课堂列表按新用户重载，停留在操场页并带上session重新加载
			refreshFirstTab();
			refreshSecondTab();
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Recreating the page reruns createFirstView, which reassigns the turntable fields and posts a
	 * fresh classroom request. Setting a new adapter makes the pager rebuild its pages from
	 * viewList.
	 */
	private void refreshFirstTab() {
		viewList.remove(0);
		viewList.add(0, createFirstView());
		viewPager.setAdapter(new SchoolPagerAdapter(viewList));
		viewPager.setCurrentItem(0);
	}

	/**
	 * Recreating the page reloads the web page with the current session. The pager is left on the
	 * playground page.
	 */
	private void refreshSecondTab() {
		viewList.remove(1);
		viewList.add(1, createSecondView());
		viewPager.setAdapter(new SchoolPagerAdapter(viewList));
		viewPager.setCurrentItem(1);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The tab buttons change page only when it is not already current. The my_ground button
		// opens the user's playground when signed in and login otherwise.
		switch (v.getId()) {
		case R.id.tv_classroom:
			if (viewPager.getCurrentItem() != 0) {
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.tv_playground:
			if (viewPager.getCurrentItem() != 1) {
				viewPager.setCurrentItem(1);
			}
			break;
		case R.id.my_ground:
			String session = UserInfoUtils.get(getActivity()).getSession();
			if (!TextUtils.isEmpty(session)) {
				Intent intent = new Intent(getActivity(),
						GroundWebActivity.class);
				String myGroundUrl = HttpInteractive.serverUrl("http://apihtml.school-app.example/v5/school/myplayground");
				intent.putExtra("target_url", myGroundUrl);
				startActivityForResult(intent, 200);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivityForResult(intent, 200);
			}

			break;

		case R.id.rl_turn_table_small:
			// Expands the large turntable and reattaches the touch listener that closeTurnTable
			// removed.
			rl_turn_table.startAnimation(createDisplayAnimation());
			rl_turn_table_small.setAnimation(createDisappearAnimation());
			rl_turn_table_small.setVisibility(View.GONE);
			rl_turn_table.setVisibility(View.VISIBLE);
			rl_turn_table.setOnTouchListener(listener);
			break;

		default:
			break;
		}
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The my_ground button shows only on the playground page. The indicator background and
			// the two tab text colours swap to mark the selected tab.
			switch (arg0) {
			case 0:
				myGround.setVisibility(View.GONE);
				indicator.setBackgroundResource(R.drawable.school_tab_selectbg_left);
				((TextView) tv_classroom)
						.setTextColor(getActivity().getResources().getColor(
								R.color.white));
				((TextView) tv_playground)
						.setTextColor(getActivity().getResources().getColor(
								R.color.title_bar_red_text));
				break;
			case 1:
				myGround.setVisibility(View.VISIBLE);
				indicator.setBackgroundResource(R.drawable.school_tab_selectbg_right);
				((TextView) tv_classroom)
						.setTextColor(getActivity().getResources().getColor(
								R.color.title_bar_red_text));
				((TextView) tv_playground)
						.setTextColor(getActivity().getResources().getColor(
								R.color.white));
				break;
			}
		}
	}

	/**
	 * Sectors 0 to 4 each pick a turntable image and rotate both pointers. Any other value changes
	 * no image, and rotateAnimation starts no animation.
	 */
	private void switchState(int range) {
		switch (range) {
		case 0:
			iv_turn_table.setImageResource(R.drawable.school_turntable_one);
			break;
		case 1:
			iv_turn_table.setImageResource(R.drawable.school_turntable_two);
			break;
		case 2:
			iv_turn_table.setImageResource(R.drawable.school_turntable_three);
			break;
		case 3:
			iv_turn_table.setImageResource(R.drawable.school_turntable_four);
			break;
		case 4:
			iv_turn_table.setImageResource(R.drawable.school_turntable_five);
			break;
		}
		rotateAnimation(range, iv_point, 0);
		rotateAnimation(range, iv_small_point, 1);
	}

	/**
	 * Scrolls to the first row whose pregnancy equals range + 1, e.g. sector 2 finds the first row
	 * with pregnancy 3. It does nothing while list is null.
	 */
	private void listViewAutoScroll(int range) {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				int index = list.get(i).getPregnancy();
				if (index == range + 1) {
					lv.smoothScrollToPositionFromTop(i, 0);
					break;
				}
			}
		}
	}

	/**
	 * Sectors map to -72, -36, 0, 36 and 72 degrees, 36° apart across the turntable. type 0 reads
	 * and updates defaultRaduis, any other type defaultRaduisSmall. For example, from -36 a tap on
	 * sector 3 animates -36 to 36 and stores 36; setFillAfter keeps the pointer at its end angle.
	 */
	private void rotateAnimation(int range, ImageView iv, int type) {
		RotateAnimation rotateAnimation = null;
		int startRaduis;
		if (type == 0) {
			startRaduis = defaultRaduis;
		} else {
			startRaduis = defaultRaduisSmall;
		}
		switch (range) {
		case 0:
			rotateAnimation = new RotateAnimation(startRaduis, -72,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);

			if (type == 0) {
				defaultRaduis = -72;
			} else {
				defaultRaduisSmall = -72;
			}
			break;
		case 1:
			rotateAnimation = new RotateAnimation(startRaduis, -36,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			if (type == 0) {
				defaultRaduis = -36;
			} else {
				defaultRaduisSmall = -36;
			}
			break;
		case 2:
			rotateAnimation = new RotateAnimation(startRaduis, 0,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			if (type == 0) {
				defaultRaduis = 0;
			} else {
				defaultRaduisSmall = 0;
			}
			break;
		case 3:
			rotateAnimation = new RotateAnimation(startRaduis, 36,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			if (type == 0) {
				defaultRaduis = 36;
			} else {
				defaultRaduisSmall = 36;
			}
			break;
		case 4:
			rotateAnimation = new RotateAnimation(startRaduis, 72,
					Animation.RELATIVE_TO_SELF, 0.5F,
					Animation.RELATIVE_TO_SELF, 0.5F);
			if (type == 0) {
				defaultRaduis = 72;
			} else {
				defaultRaduisSmall = 72;
			}
			break;
		}
		if (rotateAnimation != null) {
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			iv.startAnimation(rotateAnimation);
		}
	}

	/**
	 * Removing the touch listener stops the hidden large turntable from reacting until the small
	 * one is tapped again.
	 */
	private void closeTurnTable() {
		rl_turn_table.startAnimation(createDisappearAnimation());
		rl_turn_table_small.startAnimation(createDisplayAnimation());
		rl_turn_table_small.setVisibility(View.VISIBLE);
		rl_turn_table.setVisibility(View.GONE);
		rl_turn_table.setOnTouchListener(null);
	}

	/**
	 * Scales around the horizontal centre of the bottom edge (pivot 0.5, 1.0), so the view grows
	 * up from its base. The disappear animation runs the same scale in reverse.
	 */
	private Animation createDisplayAnimation() {
		Animation scaleAnimation = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		scaleAnimation.setDuration(300);
		return scaleAnimation;
	}

	private Animation createDisappearAnimation() {
		Animation scaleAnimation = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1.0f);
		scaleAnimation.setDuration(300);
		return scaleAnimation;
	}

	/**
	 * The result listener is set on httpInteractive before posting so the response reaches this
	 * handler. Any parse exception is logged through CrashHandler, and list keeps its previous
	 * value.
	 */
	private void getClassRoomData(View view) {

		final ProgressWheel progress_wheel = (ProgressWheel) view
				.findViewById(R.id.progress_wheel);
		RequestParams params = httpInteractive.getRequestParams();
		params.put("__session", UserInfoUtils.get(getActivity()).getSession());

		httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {

			@Override
			public void onSuccess(int statusCode, int code, String data) {
				Log.v("classroom", "classroom" + data);
				progress_wheel.stopSpinning();
				try {
					if (data != null) {
						JSONTokener token = new JSONTokener(data);
						JSONObject object = (JSONObject) token.nextValue();
						JSONArray medalArray = new JSONArray(object.getString("honers"));
						int[] medals = gson.fromJson(medalArray.toString(), new TypeToken<int[]>() {
						}.getType());
						boolean firstVis = false;
						boolean secondVis = false;
						boolean thirdVis = false;
						boolean fouthVis = false;
						boolean fifthVis = false;
						// Each value 1 to 5 in "honers" lights the matching medal, e.g. [1,3] sets
						// only the first and third. Other values are ignored.
						for (int i : medals) {
							if (i == 1) {
								firstVis = true;
							}
							if (i == 2) {
								secondVis = true;
							}
							if (i == 3) {
								thirdVis = true;
							}
							if (i == 4) {
								fouthVis = true;
							}
							if (i == 5) {
								fifthVis = true;
							}
						}
						medalView.setCompleteProgress(firstVis, secondVis, thirdVis, fouthVis, fifthVis);
						medalView.postInvalidate();
						
						JSONArray jsonArray = new JSONArray(object.getString("classrooms"));
						list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ClassRoom>>() {
						}.getType());
						lv.setAdapter(new ClassRoomAdapter(getActivity(), SchoolFragment.this, list));
						iv_center_line.setVisibility(View.VISIBLE);
						// Runs only after list is assigned, which the list-walking methods below
						// rely on.
						initListAndTurnTable();
					}
				} catch (Exception e) {
					CrashHandler.trackLog(e);
					e.printStackTrace();
				}
			}

			@Override
			public void onCodeError(int statusCode, int code) {
				progress_wheel.stopSpinning();
			}

			@Override
			public void onNetWorkError(int statusCode, int code, String data) {
				progress_wheel.stopSpinning();
			}

			@Override
			public void onFailure(int statusCode, int code) {
				progress_wheel.stopSpinning();
			}
		});
		progress_wheel.spin();
		httpInteractive.post("/v5/teacher/classroomlist", params);
	}

	/**
	 * Counts whole days left until the due date, rounds them up to weeks, and subtracts from 40.
	 * For example, 30 days left gives 4 full weeks plus 2 days, so 5 weeks, and the method returns
	 * 35. The call in onCreateView discards the result.
	 */
	public int getGestationalWeeks() {
		Date curDate = new Date(System.currentTimeMillis());
		Long curTime = curDate.getTime();
		Long dueTime = UserInfoUtils.get(getActivity()).getDue_date();
		Long diff = dueTime - curTime;
		Long days = diff / (24l * 60 * 60 * 1000);
		int weeks = Integer.valueOf(days / 7 + "");
		if (days % 7 != 0) {
			weeks++;
		}
		return 40 - weeks;
	}

	private void initDefaultState() {
		int weeks = getGestationalWeeks();
		Log.i("xxx", weeks + "fuck");
		int range;
		// Week bands map to sectors: up to 12 gives 0, 13–20 gives 1, 21–27 gives 2, 28–36 gives
		// 3, and anything higher gives 4. For example, 35 weeks gives sector 3. The first row
		// whose pregnancy equals the sector plus one is then selected.
		if (weeks <= 12) {
			range = 0;
		} else if (weeks >= 13 && weeks <= 20) {
			range = 1;
		} else if (weeks >= 21 && weeks <= 27) {
			range = 2;
		} else if (weeks >= 28 && weeks <= 36) {
			range = 3;
		} else {
			range = 4;
		}
		switchState(range);
		for (int i = 0; i < list.size(); i++) {
			int index = list.get(i).getPregnancy();
			if (index == range + 1) {
				lv.setSelection(i);
				break;
			}
			
		}
	}

	private void initListAndTurnTable() {
		// With a session, the first row whose is_browser is 1 sets the sector and list position;
		// if no row has it, nothing changes. Without a session, a mother_status of 2 selects
		// sector 0 without moving the list, and anything else falls back to the gestational-week
		// mapping.
		if (!TextUtils.isEmpty(uUtils.getSession())) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getIs_browser() == 1) {
					int range = list.get(i).getPregnancy() - 1;
					switchState(range);
					lv.setSelection(i);
					break;
				}
			}
		} else {
			if (uUtils.getMother_status() == 2) {
				switchState(0);
			} else {
				initDefaultState();
			}
		}
	}
}
