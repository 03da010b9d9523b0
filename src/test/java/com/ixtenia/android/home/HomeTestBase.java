/*
 * Helpers for home-tab tests that act as a user against the `StubServer` held by the base class.
 * The static helpers seed a user's record and sign in, or post signed form requests straight to
 * the server. `openHome` builds the main activity and stores it in `main`, so tests read `main`
 * only after calling it. The other helpers follow the intents an activity started and read or tap
 * list rows. Row helpers turn an item index into an adapter position by adding the list's header
 * count.
 */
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
import com.ixtenia.stub.StubServer;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Opens the home tab and the screens it starts the way a person does, against the stand-in. */
abstract class HomeTestBase extends AppTestBase {

	MainContentActivity main;


	/** A seed or new user, pregnant with the due date the given number of days from now, signed in. */
	static void signInPregnant(String mobile, int daysToDue) {
		// The due date is in epoch seconds, and the `86400L` literal makes the product long so
		// large day counts cannot overflow int; for example, 30 days adds 2,592,000 seconds, and a
		// negative count gives a date in the past.
		long due = System.currentTimeMillis() / 1000 + daysToDue * 86400L;
		// Both fields go onto the server's record before `signIn`, so they are already there when
		// the user signs in.
		server.userByMobile(mobile).put("mother_status", "1");
		server.userByMobile(mobile).put("due_date", String.valueOf(due));
		signIn(mobile);
	}

	/** What a user does elsewhere in the app (a comment, a follow, a record), posted to the stand-in as the app posts it. */
	static void postAs(String mobile, String path, String... kv) throws IOException {
		// The same seconds timestamp goes into `__timestamp` and into the md5 of `SALT` plus
		// timestamp, so the two must come from this one value.
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		StringBuilder form = new StringBuilder("__session=" + server.openSession(server.userByMobile(mobile))
				+ "&__timestamp=" + ts + "&__key=" + StubServer.md5(StubServer.SALT + ts));
		// `kv` is read as key/value pairs, and a trailing key without a value is dropped by the `i
		// + 1` check; only values are URL-encoded, keys are appended as given.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		// Setting `doOutput` makes `HttpURLConnection` send the form as a POST body.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// Reading the response code sends the request, and any status but 200 fails the test;
		// closing the input stream then releases the connection.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	HomeFragment openHome() {
		// `setup()` runs create, start and resume, and `idle()` lets queued work run so the
		// fragment tagged "home" is attached before the lookup.
		main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		idle();
		HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("home");
		assertNotNull(home);
		return home;
	}

	/** The activity the given one started last, built and shown with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T next(Activity from, Class<T> expected) {
		// `getNextStartedActivity` removes the intent from the shadow's queue, so each call sees
		// the next started activity, and null when none is left.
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
		// Returns -1 when no adapter is set yet, so a list that has not loaded differs from an
		// empty one; for example, 7 adapter items with 1 header and 1 footer give 5.
		return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i (0 = first item) of a list, as its adapter draws it. */
	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	/** Taps row i (0 = first item) of a list, as the list reports the position. */
	static void tapRow(AdapterView<?> lv, int i) {
		// Only a `ListView` has header views, so other adapter views use the index as the position
		// directly; the position is also passed as the item id.
		int position = (lv instanceof ListView ? ((ListView) lv).getHeaderViewsCount() : 0) + i;
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		idle();
	}
}
