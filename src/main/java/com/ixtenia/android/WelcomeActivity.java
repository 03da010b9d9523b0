/*
 * Launch screen that either skips straight to a main screen or shows a swipeable guide with a dot
 * indicator. The preference welcome/isFist decides: 1 means skip, and any other value (0 when
 * unset) builds the pages. gotoMain is the single exit, reached at once or from the button on the
 * last page. It picks the target screen from the stored session and mother fields, then finishes
 * this activity.
 */
package com.ixtenia.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.father.FatherMainActivity;
import com.ixtenia.android.register.MotherSelectstatusActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页：第一次启动显示引导页，之后直接进入主界面（主界面创建时写入 welcome/isFist=1）；未登录也未选状态的游客先选状态
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

	/**
	 * One guide page and one dot are built per entry, so adding a drawable here adds a page; the
	 * last entry always gets the layout with the confirm button.
	 */
	private static final int[] PAGES = { R.drawable.guide_page01, R.drawable.guide_page02, R.drawable.guide_page03 };

	ViewPager viewPager;
	LinearLayout dotView;
	List<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getSharedPreferences("welcome", 0).getInt("isFist", 0) == 1) {
			// The guide layout is never set on this path, so the window background is all that
			// shows until the next screen starts.
			getWindow().setBackgroundDrawableResource(R.drawable.welcome);
			gotoMain();
			return;
		}
		setContentView(R.layout.guide_page);
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		dotView = (LinearLayout) findViewById(R.id.layout_dotView);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGES.length; i++) {
			// Inflated with a null parent because the pager adapter attaches each view itself when
			// the page is instantiated.
			View page = inflater.inflate(i == PAGES.length - 1 ? R.layout.guide_page_last : R.layout.guide_page_item, null);
			((ImageView) page.findViewById(R.id.imgPage)).setImageResource(PAGES[i]);
			viewList.add(page);
			ImageView dot = new ImageView(this);
			dot.setPadding(5, 0, 5, 0);
			dotView.addView(dot);
		}
		// Only the last page is searched for btnGuidOK; with three drawables in PAGES that is
		// index 2.
		viewList.get(PAGES.length - 1).findViewById(R.id.btnGuidOK).setOnClickListener(this);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
		// The pager starts on page 0 without firing onPageSelected, so the first dot is
		// highlighted by hand.
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < dotView.getChildCount(); i++) {
			((ImageView) dotView.getChildAt(i)).setImageResource(i == position ? R.drawable.guide_point_choose
					: R.drawable.guide_point_default);
		}
	}

	/**
	 * 已登录的爸爸用户进入爸爸主界面，未登录且未选状态的游客先选状态，其他进入宝妈主界面
	 */
	private void gotoMain() {
		UserInfoUtils uUtils = UserInfoUtils.get(this);
		// Example: a session with is_mother 0 gives the father screen; no session with
		// mother_status -1 gives status selection; a session with is_mother 1, or no session with
		// any other status, gives MainContentActivity.
		boolean father = uUtils.getSession() != null && uUtils.getIs_mother() != 1;
		boolean noStatus = uUtils.getSession() == null && uUtils.getMother_status() == -1;
		startActivity(new Intent(this, father ? FatherMainActivity.class
				: noStatus ? MotherSelectstatusActivity.class : MainContentActivity.class));
		// Finishing removes this screen from the back stack, so back does not return to the guide.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGuidOK) {
			gotoMain();
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are built once in onCreate and reused, so the adapter only attaches and
			// detaches them; the page view itself is the key that isViewFromObject compares by
			// identity.
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
}
