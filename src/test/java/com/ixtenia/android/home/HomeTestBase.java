package com.ixtenia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;

import org.robolectric.Robolectric;

/** Opens the home tab and the screens it starts the way a person does, against the stand-in. */
abstract class HomeTestBase extends AppTestBase {

	MainContentActivity main;

	/** A seed or new user, pregnant with the due date the given number of days from now, signed in. */
	static void signInPregnant(String mobile, int daysToDue) {
		long due = System.currentTimeMillis() / 1000 + daysToDue * 86400L;
		server.userByMobile(mobile).put("mother_status", "1");
		server.userByMobile(mobile).put("due_date", String.valueOf(due));
		signIn(mobile);
	}

	HomeFragment openHome() {
		main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		idle();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
		assertNotNull(home);
		return home;
	}

	/** The activity the given one started last, built and shown with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static Intent nextIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	static ListView list(View pullList) {
		return ((PullToRefreshListView) pullList).getRefreshableView();
	}

	static int count(ListView lv) {
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Taps row i (0 = first item) of a list, as the list reports the position. */
	static void tapRow(AdapterView<?> lv, int i) {
		int position = (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0) + i;
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		idle();
	}
}
