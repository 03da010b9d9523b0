/*
 * Runs the app's main screen: a bottom bar of five tabs, each swapping its own fragment into the
 * main_content container. A tap goes through onClick, which records the tab in currentIndex,
 * recolors the bar through showChoose and swaps fragments through setFragment. onResume replays
 * currentIndex through the same pair on every resume, after discarding all fragments with
 * removeAllFragment when Utils.isRefresh is set. Static fields on this class, Utils and
 * MedicalApplication let other screens steer it, and onActivityResult routes results from started
 * screens. After login a broadcast receiver turns incoming push messages into red-dot markers.
 */
package com.ixtenia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.experts.ExpertsFragment;
import com.ixtenia.android.framework.MedicalApplication;
import com.ixtenia.android.home.HomeFragment;
import com.ixtenia.android.home.notice.MainNoticeActivity;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.person.PersonFragment;
import com.ixtenia.android.school.SchoolFragment;
import com.ixtenia.android.speak.SpeakFragment;
import com.ixtenia.android.utils.CrashHandler;
import com.ixtenia.android.utils.HttpJsonParser;
import com.ixtenia.android.utils.Utils;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements OnClickListener itself so all five tab containers share one onClick; each field group
 * below is one tab's container, icon and label, bound in initViews.
 */
public class MainContentActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	RelativeLayout homeRelative;
	ImageView homeIcon;
	TextView homeText;

	RelativeLayout schoolRelative;
	ImageView schoolIcon;
	TextView schoolText;

	RelativeLayout expertRelative;
	ImageView expertIcon;
	TextView expertText;

	RelativeLayout speakRelative;
	ImageView speakIcon;
	TextView speakText;

	RelativeLayout personRelative;
	ImageView personIcon;
	TextView personText;
	TextView titleDes, titleBack;
	RelativeLayout rl_root;

	/**
	 * Page constants are 1-based and feed showChoose and setFragment, while currentIndex uses
	 * 0-based slots (0 home to 4 person); the switch in onResume maps one to the other.
	 */
	final int HOME_PAGE = 1;
	final int SCHOOL_PAGE = 2;
	final int EXPERT_PAGE = 3;
	final int SPEAK_PAGE = 4;
	final int PERSON_PAGE = 5;
	int testCurrnetItem = 0;
	/**
	 * Set to 4 only by a tap on the person tab and to 0 by the other tabs; after a refresh,
	 * onResume uses it to return to the person tab when a session exists.
	 */
	int tempindex = 0;
	HttpInteractive httpInstance;
	Resources resources;
	private int currentIndex = 0;

	/**
	 * Last tab container handled; onClick ignores a repeat tap on it, and setting it to null makes
	 * the next tap run even for the tab already shown.
	 */
	View currentView;

	ImageView expert_point; // 专家名师小红点
	ImageView mine_point; // 个人中心小红点

	private UserInfoUtils uUtils;
	HomeFragment homeFragment;
	PersonFragment personFragment;
	SchoolFragment schoolFragment;
	SpeakFragment speekFragment;
	ExpertsFragment expertsFragment;
	/**
	 * Set in onCreate and cleared in finish, giving other code static access to the live activity.
	 */
	public static MainContentActivity instance = null;
	/**
	 * Read in onActivityResult: when any result arrives with result code 0 while this is set, it
	 * is cleared and the person tab is shown.
	 */
	public static boolean payRefresh = false;
	/**
	 * Consumed in onResume only when homeFragment exists; otherwise it stays set for a later
	 * resume.
	 */
	public static boolean needRefreshCalendar = false;
	String session;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_main);
		MedicalApplication.getApp().addActivity(this);
		uUtils = UserInfoUtils.get(this);
		fManager = getSupportFragmentManager();
		// A non-null bundle means the activity is being recreated and the fragment manager has
		// restored earlier fragments; they are looked up by the tags setFragment uses so no second
		// copies get added, and every one but home is hidden.
		if (arg0 != null) {
			homeFragment = (HomeFragment) fManager.findFragmentByTag("home");
			schoolFragment = (SchoolFragment) fManager.findFragmentByTag("school");
			expertsFragment = (ExpertsFragment) fManager.findFragmentByTag("expert");
			speekFragment = (SpeakFragment) fManager.findFragmentByTag("speek");
			personFragment = (PersonFragment) fManager.findFragmentByTag("person");
			// With home as currentFragment, the setFragment(HOME_PAGE) call below hides and
			// re-shows the same restored fragment in one transaction; if no home was restored,
			// currentFragment is null and a new one is added.
			currentFragment = homeFragment;
			fragmentTransaction = fManager.beginTransaction();
			for (Fragment f : new Fragment[] { schoolFragment, expertsFragment, speekFragment, personFragment })
				if (f != null)
					fragmentTransaction.hide(f);
			fragmentTransaction.commit();
		}
		httpInstance = HttpInteractive.getInstance(this);
		resources = getResources();
		instance = this;

		// Writes isFist=1 to the "welcome" preferences each time this screen is created; mode 0 is
		// MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences("welcome", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("isFist", 1);
		editor.commit();

		// Views must be bound before showChoose, which recolors the tab icons and labels.
		initViews();
		showChoose(1);

		setFragment(HOME_PAGE);

		// currentView stays null after start, so the first tap on any tab, home included, runs its
		// case in onClick.
		currentView = null;
	}

	public void initViews() {
		homeRelative = (RelativeLayout) findViewById(R.id.ilove_home);
		homeText = (TextView) findViewById(R.id.home_txt);
		homeIcon = (ImageView) findViewById(R.id.home_icon);

		schoolRelative = (RelativeLayout) findViewById(R.id.ilove_school);
		schoolText = (TextView) findViewById(R.id.school_txt);
		schoolIcon = (ImageView) findViewById(R.id.school_icon);

		speakRelative = (RelativeLayout) findViewById(R.id.ilove_speak);
		speakText = (TextView) findViewById(R.id.speak_txt);
		speakIcon = (ImageView) findViewById(R.id.speak_icon);

		expertRelative = (RelativeLayout) findViewById(R.id.ilove_expert);
		expertText = (TextView) findViewById(R.id.expert_txt);
		expertIcon = (ImageView) findViewById(R.id.expert_icon);

		personRelative = (RelativeLayout) findViewById(R.id.ilove_mine);
		personText = (TextView) findViewById(R.id.mine_txt);
		personIcon = (ImageView) findViewById(R.id.mine_icon);

		homeRelative.setOnClickListener(this);
		schoolRelative.setOnClickListener(this);
		expertRelative.setOnClickListener(this);
		speakRelative.setOnClickListener(this);
		personRelative.setOnClickListener(this);

		expert_point = (ImageView) findViewById(R.id.expert_point);
		mine_point = (ImageView) findViewById(R.id.mine_point);
		// Both red dots start hidden; MessageReceiver shows mine_point, and the expert and person
		// cases of onClick hide their dots again.
		expert_point.setVisibility(View.INVISIBLE);
		mine_point.setVisibility(View.INVISIBLE);

	}

	@Override
	public void onClick(View v) {

		if (currentView == v) {
			return;
		}
		currentView = v;
		switch (v.getId()) {
		case R.id.ilove_home:
			currentIndex = 0;
			tempindex = 0;
			showChoose(HOME_PAGE);
			setFragment(HOME_PAGE);
			// stateRefresh is an app-wide flag cleared on first use, so the mission view is
			// rebuilt once per setting; homeFragment is read right after setFragment(HOME_PAGE)
			// has created it or looked it up by tag.
			if (MedicalApplication.getApp().stateRefresh) {
				MedicalApplication.getApp().setStateRefresh(false);
				homeFragment.initMissionView();
			}
			break;
		case R.id.ilove_school:
			currentIndex = 1;
			tempindex = 0;
			showChoose(SCHOOL_PAGE);
			setFragment(SCHOOL_PAGE);
			break;
		case R.id.ilove_expert:
			currentIndex = 2;
			tempindex = 0;
			showChoose(EXPERT_PAGE);
			setFragment(EXPERT_PAGE);
			expert_point.setVisibility(View.INVISIBLE);
			break;
		case R.id.ilove_speak:
			currentIndex = 3;
			tempindex = 0;
			showChoose(SPEAK_PAGE);
			setFragment(SPEAK_PAGE);
			break;
		case R.id.ilove_mine:
			// currentIndex and tempindex are set to 4 before the session check, so they hold 4
			// even when the login screen opens instead and the highlight stays on the previous
			// tab.
			currentIndex = 4;
			tempindex = 4;
			String session = uUtils.getSession();
			if (session == null) {
				gotoLogin();
			} else {
				showChoose(PERSON_PAGE);
				setFragment(PERSON_PAGE);
				mine_point.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears any stored session and commits it before opening LoginActivity for request code 1;
	 * REORDER_TO_FRONT brings an existing login screen forward instead of stacking another.
	 */
	private void gotoLogin() {
		uUtils.setSession(null);
		uUtils.commit();
		Intent intent = new Intent(MainContentActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivityForResult(intent, 1);
	}

	/**
	 * Lights exactly one tab per page constant and dims the other four; any other value leaves
	 * every tab unchanged.
	 */
	private void showChoose(int index) {
		switch (index) {
		case HOME_PAGE:
			highLightOrDimHome(true);
			highLightOrDimSchool(false);
			highLightOrDimExpert(false);
			highLightOrDimBBS(false);
			highLightOrDimPerson(false);
			break;
		case SCHOOL_PAGE:
			highLightOrDimHome(false);
			highLightOrDimSchool(true);
			highLightOrDimExpert(false);
			highLightOrDimBBS(false);
			highLightOrDimPerson(false);
			break;
		case SPEAK_PAGE:
			highLightOrDimHome(false);
			highLightOrDimSchool(false);
			highLightOrDimExpert(false);
			highLightOrDimBBS(true);
			highLightOrDimPerson(false);
			break;
		case EXPERT_PAGE:
			highLightOrDimHome(false);
			highLightOrDimSchool(false);
			highLightOrDimExpert(true);
			highLightOrDimBBS(false);
			highLightOrDimPerson(false);
			break;
		case PERSON_PAGE:
			highLightOrDimHome(false);
			highLightOrDimSchool(false);
			highLightOrDimExpert(false);
			highLightOrDimBBS(false);
			highLightOrDimPerson(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Each highLightOrDim method pairs a red or gray label color with the selected or default
	 * icon; resources must already be set, which onCreate does before the first call.
	 */
	private void highLightOrDimHome(boolean shouldLight) {
		if (shouldLight) {
			homeText.setTextColor(resources
					.getColor(R.color.light_red_background));
			homeIcon.setImageResource(R.drawable.home_selected);
		} else {
			homeText.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			homeIcon.setImageResource(R.drawable.home_default);
		}
	}

	private void highLightOrDimSchool(boolean shouldLight) {
		if (shouldLight) {
			schoolText.setTextColor(resources
					.getColor(R.color.light_red_background));
			schoolIcon.setImageResource(R.drawable.school_selected);
		} else {
			schoolText.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			schoolIcon.setImageResource(R.drawable.school_default);
		}
	}

	private void highLightOrDimExpert(boolean shouldLight) {
		if (shouldLight) {
			expertText.setTextColor(resources
					.getColor(R.color.light_red_background));
			expertIcon.setImageResource(R.drawable.expert_selected);
		} else {
			expertText.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			expertIcon.setImageResource(R.drawable.expert_default);
		}
	}

	/**
	 * Drives the speak tab, used for SPEAK_PAGE.
	 */
	private void highLightOrDimBBS(boolean shouldLight) {
		if (shouldLight) {
			speakText.setTextColor(resources
					.getColor(R.color.light_red_background));
			speakIcon.setImageResource(R.drawable.speak_selected);
		} else {
			speakText.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			speakIcon.setImageResource(R.drawable.speak_default);
		}
	}

	private void highLightOrDimPerson(boolean shouldLight) {
		if (shouldLight) {
			personText.setTextColor(resources
					.getColor(R.color.light_red_background));
			personIcon.setImageResource(R.drawable.person_selected);
		} else {
			personText.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			personIcon.setImageResource(R.drawable.person_default);
		}
	}

	/**
	 * The fragment setFragment showed last; the next switch hides it first, so one tab's fragment
	 * is visible in main_content at a time.
	 */
	Fragment currentFragment;
	/**
	 * Tag of the last page passed to setFragment; onCreate uses the same tags to find restored
	 * fragments.
	 */
	String tagString;
	FragmentManager fManager;

	/**
	 * Latest transaction; removeAllFragment treats null as "no fragment was ever added", which
	 * holds until setFragment or the restore path in onCreate runs.
	 */
	FragmentTransaction fragmentTransaction;

	/**
	 * The fragments are removed in a new committed transaction and the fields cleared, only when a
	 * transaction has been started before.
	 * Clearing them makes the next setFragment create and add new fragment instances.
	 */
	public void removeAllFragment() {

		// currentFragment is left pointing at a removed fragment, so the next setFragment also
		// hides that instance in its new transaction before adding fresh ones.
		if (fragmentTransaction != null) {
			fragmentTransaction = fManager.beginTransaction();
			if (homeFragment != null) {
				fragmentTransaction.remove(homeFragment);
				homeFragment = null;
			}
			if (schoolFragment != null) {
				fragmentTransaction.remove(schoolFragment);
				schoolFragment = null;
			}
			if (expertsFragment != null) {
				fragmentTransaction.remove(expertsFragment);
				expertsFragment = null;
			}
			if (speekFragment != null) {
				fragmentTransaction.remove(speekFragment);
				speekFragment = null;
			}
			if (personFragment != null) {
				fragmentTransaction.remove(personFragment);
				personFragment = null;
			}
			// commitAllowingStateLoss lets this run even after the activity state has been saved,
			// at the cost of the change not being kept in that saved state.
			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置默认页和他们的状态
		Log.e("MainContentActivity", "MainContent--needRefreshCalendar-->"
				+ needRefreshCalendar);
		if (needRefreshCalendar) {
			if (homeFragment != null) {
				homeFragment.refreshCalendar();
				needRefreshCalendar = false;
			}
		}

		// Push delivery follows login state: resumed when a session exists, stopped when not, each
		// only if not already in that state.
		String session = uUtils.getSession();
		if (session != null) {

			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.resumePush(getApplicationContext());
			}
		} else {
			if (!JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.stopPush(getApplicationContext());
			}
		}
		Utils.isInFahterMain = false;
		// When another screen sets Utils.isRefresh, the tab is chosen anew and all fragments are
		// discarded so fresh ones are built below. With a session the message receiver is
		// registered again and the person tab kept only if it was the last tab tapped (tempindex
		// 4); without one, or when Utils.isLogout is set, it falls back to home (0).
		if (Utils.isRefresh) {
			Utils.isRefresh = false;
			currentView = null;
			if (uUtils.getSession() != null) {
				registerMessageReceiver();
				if (tempindex == 4) {
					currentIndex = 4;
				}
			} else {
				currentIndex = 0;
			}

			if (Utils.isLogout) {
				currentIndex = 0;
				Utils.isLogout = false;
			}
			removeAllFragment();
		}
		// Re-applies the current tab on every resume and sets currentView, so a tap on the tab
		// already shown is ignored. Example: after removeAllFragment with currentIndex 2,
		// setFragment(EXPERT_PAGE) creates a new ExpertsFragment and adds it under tag "expert".
		switch (currentIndex) {
		case 0:
			currentView = homeRelative;
			showChoose(HOME_PAGE);
			setFragment(HOME_PAGE);
			break;
		case 1:
			currentView = schoolRelative;
			showChoose(SCHOOL_PAGE);
			setFragment(SCHOOL_PAGE);

			break;
		case 2:
			currentView = expertRelative;
			showChoose(EXPERT_PAGE);
			setFragment(EXPERT_PAGE);

			break;
		case 3:
			currentView = speakRelative;
			showChoose(SPEAK_PAGE);
			setFragment(SPEAK_PAGE);
			break;
		case 4:
			currentView = personRelative;
			showChoose(PERSON_PAGE);
			setFragment(PERSON_PAGE);
			break;
		default:
			break;
		}
		// Lifecycle hooks of the push and analytics libraries, paired with the calls in onPause.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	/**
	 * Fragment的切换方法
	 * 
	 * @param currentFrag
	 */
	private void setFragment(int currentFrag) {

		// Each switch is one transaction: hide the previous fragment, add a new one or show the
		// existing one, then commit.
		fragmentTransaction = fManager.beginTransaction();
		if (currentFragment != null) {
			fragmentTransaction.hide(currentFragment);
		}

		tagString = "home";
		switch (currentFrag) {
		case HOME_PAGE:
			tagString = "home";
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				fragmentTransaction.add(R.id.main_content, homeFragment,
						tagString);
			} else {
				// An existing instance is shown again only when a previous fragment was recorded,
				// and it is re-fetched by tag so the field follows what the fragment manager
				// holds. If that lookup returns null, the field and currentFragment become null
				// and nothing is shown, so the next call for this page creates a new fragment.
				if (currentFragment != null) {
					homeFragment = (HomeFragment) fManager
							.findFragmentByTag(tagString);
					if (homeFragment != null) {
						fragmentTransaction.show(homeFragment);
					}

				}
			}
			currentFragment = homeFragment;
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case SCHOOL_PAGE:
			tagString = "school";
			if (schoolFragment == null) {
				schoolFragment = new SchoolFragment();
				fragmentTransaction.add(R.id.main_content, schoolFragment,
						tagString);
			} else {
				if (currentFragment != null) {
					schoolFragment = (SchoolFragment) fManager
							.findFragmentByTag(tagString);
					if (schoolFragment != null) {
						fragmentTransaction.show(schoolFragment);
					}

				}

			}
			currentFragment = schoolFragment;
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case EXPERT_PAGE:
			tagString = "expert";
			if (expertsFragment == null) {
				expertsFragment = new ExpertsFragment();
				fragmentTransaction.add(R.id.main_content, expertsFragment,
						tagString);
			} else {
				if (currentFragment != null) {
					expertsFragment = (ExpertsFragment) fManager
							.findFragmentByTag(tagString);
					if (expertsFragment != null) {
						fragmentTransaction.show(expertsFragment);
					}

				}
			}
			currentFragment = expertsFragment;
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case SPEAK_PAGE:
			tagString = "speek";
			if (speekFragment == null) {
				speekFragment = new SpeakFragment();
				fragmentTransaction.add(R.id.main_content, speekFragment,
						tagString);
			} else {
				if (currentFragment != null) {
					speekFragment = (SpeakFragment) fManager
							.findFragmentByTag(tagString);
					if (speekFragment != null) {
						fragmentTransaction.show(speekFragment);
					}

				}
			}
			currentFragment = speekFragment;
			fragmentTransaction.commitAllowingStateLoss();
			break;
		case PERSON_PAGE:
			tagString = "person";
			if (personFragment == null) {
				personFragment = new PersonFragment();
				fragmentTransaction.add(R.id.main_content, personFragment,
						tagString);
			} else {
				if (currentFragment != null) {
					personFragment = (PersonFragment) fManager
							.findFragmentByTag(tagString);
					if (personFragment != null) {
						fragmentTransaction.show(personFragment);
					}

				}
			}
			currentFragment = personFragment;
			fragmentTransaction.commitAllowingStateLoss();
			if (personFragment != null) {
				// 跳转到我的页面的时候刷新消息数量
				personFragment.getMessageCount();
			}
			break;
		default:
			break;
		}
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms: a press more than 2 s after the last prompt shows
		// press_exit and stores the time, and a press inside the window sends the user to the home
		// launcher and calls MedicalApplication.recycle. Since exitTime starts at 0, the first
		// press always prompts. Example: presses at t=0 and t=1500 ms leave; at t=0 and t=2500 ms
		// the second only prompts again. Returning true consumes the key, so the default handling
		// does not finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.press_exit), Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME);
				startActivity(intent);
				MedicalApplication.getApp().recycle();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// Clears the static handle so code reading instance sees null once this activity is
		// finished through finish().
		instance = null;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The branches below are separate ifs, not else-ifs, so one result can match several; for
		// example any result code 0 also checks payRefresh. Here the cropped image is read from
		// the crop_image_uri extra, and only when it decodes into a bitmap is the file at that
		// URI's path uploaded; the bitmap itself serves only as that check.
		if (requestCode == 273
				&& resultCode == RESULT_OK) {
			Bitmap bitmap = null;
			bitmap = readCropImage(intent);
			if (bitmap != null) {
				Uri uri = (Uri) intent.getParcelableExtra("crop_image_uri");
				try {
					// Any exception from the path or from setting up the upload is only printed,
					// so a bad result does not end the activity.
					uploadCalendarBg(uri.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == 273
				&& resultCode == 0x1111) {
			// Result code 0x1111 for the same request only reloads the home calendar.
			homeFragment.refreshCalendar();
		}
		// Request 9 with result 10 carries the item position (default -1) and praise count
		// (default 0) for ExpertsFragment, flags it to refresh, and switches to the expert tab.
		if (requestCode == 9 && resultCode == 10) {
			int refreshPos = intent.getIntExtra("refresh_pos", -1);
			expertsFragment.refreshPos = refreshPos;
			expertsFragment.refreshPage = true;
			expertsFragment.praise_num = intent.getIntExtra("praise_num", 0);
			currentIndex = 2;
			currentView = expertRelative;
			showChoose(EXPERT_PAGE);
			setFragment(EXPERT_PAGE);
		}
		// 扫一扫(ExpertsFragment 以请求 1 启动 CaptureActivity)：网址用浏览器打开，其他内容提示出来
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String result = intent.getStringExtra("result");
			if (URLUtil.isNetworkUrl(result)) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result)));
			} else {
				Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			}
		}
		// A result code of 0 from any request lands on the person tab while payRefresh is set, and
		// the flag is cleared so this happens once.
		if (resultCode == 0 && payRefresh) {
			payRefresh = false;
			currentIndex = 4;
			currentView = personRelative;
			showChoose(PERSON_PAGE);
			setFragment(PERSON_PAGE);
		}
		// For request 1002 the app goes to the home launcher after a 1000 ms delay, posted to a
		// handler on the thread running this callback; then MedicalApplication.recycle runs and
		// the update-dialog flag is cleared.
		if (requestCode == 1002) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					MedicalApplication.getApp().recycle();
					MedicalApplication.IS_UPDATE_DIALOG_SHOWING = false;
				}
			}, 1000);

		}

		// Result code 36 drops the person slot back to home and clears currentView, so the
		// following onResume shows home instead of the person tab.
		if (resultCode == 36) {
			if (currentIndex == 4) {
				currentIndex = 0;
			}
			currentView = null;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Returns null when the intent is null or the image cannot be opened or decoded.
	 */
	private Bitmap readCropImage(Intent data) {
		Bitmap bitmap = null;
		if (data != null) {
			Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");
			bitmap = getBitmap(uri);
		}
		return bitmap;
	}

	/**
	 * The stream is closed in finally whenever it was opened; an error while closing is ignored
	 * because decoding has already finished.
	 */
	private Bitmap getBitmap(Uri uri) {
		InputStream in = null;
		Bitmap bitmap = null;
		try {
			in = getInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * file: URIs are read straight from their path; other schemes go through the ContentResolver.
	 * A missing file yields null rather than an exception.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream in = null;
		try {
			if (mUri.getScheme().equals("file")) {
				in = new FileInputStream(mUri.getPath());
			} else {
				in = getContentResolver().openInputStream(mUri);
			}
		} catch (FileNotFoundException ex) {
		}
		return in;
	}

	/**
	 * Posts the image as the multipart field upfile, declared image/jpeg, together with the
	 * session, to /v4/user/bannerimage; a null path or a missing file sends nothing. The listener
	 * is set on httpInstance just before the post so this upload's reply reaches it.
	 */
	public void uploadCalendarBg(String path) {
		if (path != null) {
			File bg_image = new File(path);
			RequestParams params = httpInstance.getRequestParams();
			if (bg_image.exists()) {
				try {
					params.put("upfile", bg_image, "image/jpeg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				params.put("__session", uUtils.getSession());
				httpInstance
						.setOnHttpResultListener(new OnHttpResultListener() {
							@Override
							public void onSuccess(int statusCode,
									int schemaCode, String content) {
								if (content != null) {
									try {
										// The reply is parsed as JSON and only code 0 is acted on:
										// a short toast and a call asking the home fragment to
										// reload the calendar background. Parse errors are printed
										// and logged through CrashHandler, and the error callbacks
										// below do nothing.
										int returncode = HttpJsonParser
												.getJsonObject(content)
												.get("code").getAsInt();
										switch (returncode) {
										case 0:
											Toast toast = Toast.makeText(
													MainContentActivity.this,
													"上传成功", 500);
											toast.show();
											homeFragment.requestCalendarBg();
											break;
										}
									} catch (Exception e) {
										e.printStackTrace();
										CrashHandler.trackLog(e);
									}
								}
							}

							@Override
							public void onCodeError(int statusCode,
									int schemaCode) {

							}

							@Override
							public void onNetWorkError(int statusCode,
									int schemaCode, String content) {

							}

							@Override
							public void onFailure(int statusCode,
									int schemaCode) {

							}
						});
				httpInstance.post("/v4/user/bannerimage", params);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// The receiver exists only after registerMessageReceiver has run, so it is unregistered
		// only in that case.
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.ixtenia.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Unregisters any earlier receiver first, so repeated calls from onResume leave one
	 * registered. The filter carries priority 1000 and only MESSAGE_RECEIVED_ACTION.
	 */
	public void registerMessageReceiver() {
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * Reads the extras JSON and its integer type; extras that fail to parse, or a null object,
	 * leave type -1, which matches no branch below.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String extra = intent.getStringExtra(KEY_EXTRAS);
				Log.v("devuser", "推送消息" + extra);
				if (extra != null) {
					int type = -1;
					try {
						JsonObject obj = HttpJsonParser.getJsonObject(extra);
						if (obj != null) {
							type = obj.get("type").getAsInt();
						}
					} catch (Exception e) {
						type = -1;
						e.printStackTrace();
						CrashHandler.trackLog(e);
					}
					// 系统消息 或者 活动消息
					if (type == 8 || type == 9) {
						// These types need a session; MESSAGE_TYPE becomes 1, and the home red dot
						// is refreshed at once, or HomeFragment.hasNotice is set when no home
						// fragment exists yet.
						if (uUtils.getSession() == null) {
							return;
						}
						MainNoticeActivity.MESSAGE_TYPE = 1;
						// 首页小红点
						if (homeFragment != null) {
							homeFragment.refreshMessageRedPoint();
						} else {
							HomeFragment.hasNotice = true;
						}
					}
					// 粉丝消息 评论消息 专家答复 赞
					if (type == 2 || type == 3 || type == 14 || type == 15) {
						// MESSAGE_TYPE moves from 1 to 2 and is otherwise reset to 0, before the
						// session check, so it changes even when logged out. Example: a type 8
						// message then a type 2 leaves 2; a type 2 alone leaves 0.
						if(MainNoticeActivity.MESSAGE_TYPE==1){
							MainNoticeActivity.MESSAGE_TYPE=2;
						}else{
							MainNoticeActivity.MESSAGE_TYPE=0;
						}
						if (uUtils.getSession() == null) {
							return;
						}
						// 首页小红点
						if (homeFragment != null) {
							homeFragment.refreshMessageRedPoint();
						} else {
							HomeFragment.hasNotice = true;
						}
					}
					// 挂号提醒
					if (type == 13) {
						// No session check here. An existing person fragment is told directly, or
						// PersonFragment.hasAppointNotice is set, and mine_point is shown unless
						// the person tab is current (currentIndex 4).
						if(MainNoticeActivity.MESSAGE_TYPE==1){
							MainNoticeActivity.MESSAGE_TYPE=2;
						}else{
							MainNoticeActivity.MESSAGE_TYPE=0;
						}
						// 小红点
						if (personFragment != null) {
							personFragment.appointNotice(true);
						} else {
							PersonFragment.hasAppointNotice = true;
						}
						if (currentIndex != 4) {
							mine_point.setVisibility(View.VISIBLE);
						}
					}

					// 报告提醒
					if (type == 11) {
						// Unlike the type above, this only sets PersonFragment.hasReportNotice
						// when no person fragment exists and makes no call on an existing one.
						if(MainNoticeActivity.MESSAGE_TYPE==1){
							MainNoticeActivity.MESSAGE_TYPE=2;
						}else{
							MainNoticeActivity.MESSAGE_TYPE=0;
						}
						if (personFragment == null) {
							PersonFragment.hasReportNotice = true;
						}
						if (currentIndex != 4) {
							mine_point.setVisibility(View.VISIBLE);
						}

					}
				}
			}
		}
	}
}
