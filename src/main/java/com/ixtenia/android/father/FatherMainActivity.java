/*
 * Hosts three tab fragments (home, interaction, mine) in main_content and switches between them by
 * hiding the current one and then showing or adding the chosen one. Tab taps go through onClick to
 * showChoose, which recolors the three tab labels, and to setFragment, which runs the fragment
 * transaction and records currentFragment. After recreation, onCreate finds the fragments by tag
 * and hides the interaction and mine tabs before selecting home. The activity also forwards
 * image-crop results to FatherMineFragment, keeps a static instance reference, and needs a second
 * back press within two seconds before it finishes.
 */
package com.ixtenia.android.father;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtenia.android.R;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 爸爸版UI
 * 
 *
 */
public class FatherMainActivity extends FragmentActivity implements
		View.OnClickListener {
	TextView homeTextView;
	TextView interacTextView;
	TextView personTextView;
	TextView titleBack;
	TextView titleDes;
	/**
	 * Tab ids passed to showChoose and setFragment; each maps to one fragment tag: home, interac,
	 * person.
	 */
	final int HOME_PAGE = 1;
	final int INTERAC_PAGE = 2;
	final int PERSON_PAGE = 3;
	String tagString;
	FragmentTransaction fragmentTransaction;
	FragmentManager fManager;
	FatherHomeFragment  fatherHomeFragment;
	FatherInteracFragment fatherInteracFragment;
	FatherMineFragment fatherMineFragment;
	Fragment currentFragment;
	HttpInteractive httpInstance;
	Resources resources;
	View currentView;
	String session;
	File head_image = new File(Utils.image_path + "person_head.jpg");
	/**
	 * Set at the end of onCreate and cleared in finish; being public static, it is reachable from
	 * other classes while set.
	 */
	public static FatherMainActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_father_main);
		fManager = getSupportFragmentManager();
		// On recreation the FragmentManager has already re-added the old fragments, so they are
		// looked up by tag rather than created again; interac and person are hidden so only home
		// is visible after setFragment(HOME_PAGE) below.
		if (savedInstanceState != null) {
			fatherHomeFragment = (FatherHomeFragment) fManager.findFragmentByTag("home");
			fatherInteracFragment = (FatherInteracFragment) fManager.findFragmentByTag("interac");
			fatherMineFragment = (FatherMineFragment) fManager.findFragmentByTag("person");
			fragmentTransaction = fManager.beginTransaction();
			if (fatherInteracFragment != null)
				fragmentTransaction.hide(fatherInteracFragment);
			if (fatherMineFragment != null)
				fragmentTransaction.hide(fatherMineFragment);
			fragmentTransaction.commit();
		}
		httpInstance = HttpInteractive.getInstance(this);
		resources = getResources();
		// Writes isFist = 1 to the private welcome preferences each time this activity is created.
		SharedPreferences settings = getSharedPreferences("welcome", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("isFist", 1);
		editor.commit();
		initViews();
		setFragment(HOME_PAGE);
		instance = this;
	}

	public void initViews() {
		homeTextView = (TextView) findViewById(R.id.ilove_father_home);
		interacTextView = (TextView) findViewById(R.id.ilove_father_interac);
		personTextView = (TextView) findViewById(R.id.ilove_father_mine);
		homeTextView.setOnClickListener(this);
		interacTextView.setOnClickListener(this);
		personTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores a repeat tap on the tab that is already selected; onResume resets currentView to
		// null, so after returning to the activity the first tap is always handled.
		if (currentView != v) {
			currentView = v;
			if (v.getId() == R.id.ilove_father_home) {
				showChoose(HOME_PAGE);
				setFragment(HOME_PAGE);
			} else if (v.getId() == R.id.ilove_father_interac) {
				showChoose(INTERAC_PAGE);
				setFragment(INTERAC_PAGE);
			} else if (v.getId() == R.id.ilove_father_mine) {
				showChoose(PERSON_PAGE);
				setFragment(PERSON_PAGE);
				// Only the mine tab logs an analytics event.
				MobclickAgent.onEvent(this, "and_growth_record_click");
			}
		}
	}

	/**
	 * Colors the chosen tab's text light_red_background with its selected icon and the other two
	 * light_little_gray_font with their default icons; an index other than the three constants
	 * changes nothing.
	 */
	private void showChoose(int index) {

		if (index == HOME_PAGE) {
			homeTextView.setTextColor(resources
					.getColor(R.color.light_red_background));
			homeTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.home_selected_new), null,
					null);
			interacTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			interacTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.interac_default_new), null,
					null);
			personTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			personTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.person_default_father),
					null, null);
		} else if (index == INTERAC_PAGE) {
			homeTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			homeTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.home_default_new), null,
					null);
			interacTextView.setTextColor(resources
					.getColor(R.color.light_red_background));
			interacTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.interac_selected_new),
					null, null);
			personTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			personTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.person_default_father),
					null, null);

		} else if (index == PERSON_PAGE) {
			homeTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			homeTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.home_default_new), null,
					null);
			interacTextView.setTextColor(resources
					.getColor(R.color.light_little_gray_font));
			interacTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.interac_default_new), null,
					null);
			personTextView.setTextColor(resources
					.getColor(R.color.light_red_background));
			personTextView.setCompoundDrawablesWithIntrinsicBounds(null,
					resources.getDrawable(R.drawable.person_selected_father),
					null, null);

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the father main screen as the one in front on each resume.
		Utils.isInFahterMain = true;
		MobclickAgent.onResume(this);
		currentView = null;
	}

	private void setFragment(int currentFrag) {
		// A new transaction per switch: hide the current fragment, then add the chosen one the
		// first time or show it afterwards, and commit.
		fragmentTransaction = fManager.beginTransaction();
		if (currentFragment != null)
			fragmentTransaction.hide(currentFragment);
		tagString = "home";
		if (currentFrag == HOME_PAGE) {
			tagString = "home";
			if (fatherHomeFragment == null) {
				 fatherHomeFragment = new FatherHomeFragment();
				fragmentTransaction.add(R.id.main_content,
						 fatherHomeFragment, tagString);

			} else {
				 // Re-fetches by tag, which returns the fragment already added under home.
				 fatherHomeFragment = (FatherHomeFragment) fManager
						.findFragmentByTag(tagString);
				fragmentTransaction.show( fatherHomeFragment);
			}
			currentFragment =  fatherHomeFragment;
			fragmentTransaction.commit();
		} else if (currentFrag == INTERAC_PAGE) {
			tagString = "interac";
			if (fatherInteracFragment == null) {
				 fatherInteracFragment = new FatherInteracFragment();
				fragmentTransaction.add(R.id.main_content,
						 fatherInteracFragment, tagString);

			} else if (currentFragment != null) {
				 // Showing an existing fragment happens only when some fragment is current; it is
				 // looked up again by its tag.
				 fatherInteracFragment = (FatherInteracFragment) fManager
						.findFragmentByTag(tagString);
				fragmentTransaction.show( fatherInteracFragment);

			}
			currentFragment =  fatherInteracFragment;
			fragmentTransaction.commit();

		} else if (currentFrag == PERSON_PAGE) {
			tagString = "person";
			if (fatherMineFragment == null) {
				 fatherMineFragment = new FatherMineFragment();
				fragmentTransaction.add(R.id.main_content,
						 fatherMineFragment, tagString);

			} else if (currentFragment != null) {
				 fatherMineFragment = (FatherMineFragment) fManager
						.findFragmentByTag(tagString);
				fragmentTransaction.show( fatherMineFragment);
			}
			currentFragment =  fatherMineFragment;
			fragmentTransaction.commit();
		}

	}

	@Override
	public void onBackPressed() {
		// Back through onBackPressed sends the user to the launcher home screen with a new-task
		// intent instead of finishing this activity.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * Returns null when there is no result intent, otherwise the bitmap decoded from the
	 * crop_image_uri extra.
	 */
	private Bitmap readCropImage(Intent data) {
		Bitmap image = null;
		if (data == null) {
		} else {
			Uri mUri = (Uri) data.getParcelableExtra("crop_image_uri");
			image = getBitmap(mUri);
		}
		return image;
	}

	/**
	 * Opens the URI, decodes it, and closes the stream in finally when one was opened; an
	 * IOException is printed and yields null.
	 */
	private Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
		return bitmap;
	}

	/**
	 * file URIs are opened by path directly, all others through the ContentResolver; a missing
	 * file is caught and yields null, and a URI without a scheme makes getScheme return null so
	 * equals throws NullPointerException.
	 */
	private InputStream getInputStream(Uri mUri) throws IOException {
		InputStream in = null;
		try {
			in = mUri.getScheme().equals("file")
					? new FileInputStream(mUri.getPath())
					: getContentResolver().openInputStream(mUri);
		} catch (FileNotFoundException e) {
		}
		return in;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A crop result that decodes is passed as a file path to FatherMineFragment.uploadImage,
		// with exceptions printed and swallowed; a result that decodes to null shows a toast
		// instead.
		if (resultCode == RESULT_OK) {
			if (readCropImage(data) != null) {
				Uri uri = (Uri) data.getParcelableExtra("crop_image_uri");
				try {
					if(fatherMineFragment != null)
					fatherMineFragment.uploadImage(uri.getPath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(this, "空滴", Toast.LENGTH_SHORT).show();
			}
		}
		// Result code 20 makes the mine tab reload; it is checked separately from RESULT_OK.
		if (resultCode == 20) {
			if(fatherMineFragment != null)
			fatherMineFragment.reload();
		}
	};

	@Override
	public void finish() {
		// Clears the static reference before finishing so it no longer points at this activity.
		instance = null;
		super.finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
	}
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Back on ACTION_DOWN is consumed: the first press shows press_exit and stores the
			// time, and a second press within 2000 ms finishes. E.g. presses at 0 ms and 1500 ms:
			// 1500 is not above 2000, so finish runs; a press at 2500 ms instead shows the toast
			// again. exitTime starts at 0, so the first press shows the toast.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), getString(R.string.press_exit),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		// Other keys, and back on ACTION_UP, go to the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
