/*
 * Shared helpers for the school tests. They open the main activity and the school tab, advance the
 * main looper, and start activities that an earlier click queued. They also hand URLs to a
 * WebView's client. `openSchool` sets `main`, which `openClass` and the tests then use. `page`
 * fetches the WebView's last loaded URL over the network, so it works only while that URL is
 * http(s). `count` reads the server's request log while holding the server's lock.
 */
package com.ixtenia.android.school;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;

import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Opens the school tab and the screens it starts the way a person does, against the stand-in. */
abstract class SchoolTestBase extends AppTestBase {

	/**
	 * Null until `openSchool` runs. Each call replaces it with a new activity.
	 */
	MainContentActivity main;

	SchoolFragment openSchool() {
		// `setup()` drives the activity through create, start and resume, so its views exist
		// before the tab is clicked.
		main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.ilove_school).performClick();
		frame();
		SchoolFragment school = (SchoolFragment) main.getSupportFragmentManager().findFragmentByTag("school");
		assertNotNull(school);
		// Callers read the class list's adapter right away, so this waits until one is set.
		waitFor(() -> classList(school).getAdapter() != null);
		return school;
	}

	/** Lets a frame pass, so the pagers lay out their pages. */
	static void frame() {
		pass(50);
	}

	/** Lets time pass on the main looper, for what the screens post with a delay. */
	static void pass(long millis) {
		// `idleFor` moves the main looper's clock forward by the given time and runs every task
		// that falls due within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static ListView classList(SchoolFragment school) {
		return (ListView) school.getView().findViewById(R.id.lv);
	}

	/** Taps the class at a row of the list and starts the screen the tap asks for. */
	ClassRoomActivity openClass(SchoolFragment school, int row) {
		ListView lv = classList(school);
		// The row comes straight from the adapter, with no convertView, so rows that are not on
		// screen work too.
		rowView(lv, row).findViewById(R.id.rl_content).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(ClassRoomActivity.class, intent).setup().get();
	}

	static View rowView(ListView lv, int row) {
		ListAdapter adapter = lv.getAdapter();
		return adapter.getView(row, null, lv);
	}

	static <T extends Activity> T start(Class<T> type, Activity from) {
		// This consumes the oldest intent started from `from`. Two calls in a row therefore start
		// two different queued screens.
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A press and release on a view, for the views that act on touch. */
	static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart with no movement, which a view reads as
		// a tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** The page the WebView last loaded, as the stand-in serves it. */
	static String page(WebView web) throws Exception {
		// Reads the whole response as UTF-8. It fails if the last loaded URL is a `javascript:`
		// callback.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Follows the page's link for a bridge command, as a tap on it does. */
	static void tapLink(WebView web, String html, String cmd) {
		// The link must have exactly `class="cmd"`, one space, then `href`; only the first such
		// link is followed.
		Matcher m = Pattern.compile("class=\"" + cmd + "\" href=\"([^\"]+)\"").matcher(html);
		if (!m.find()) {
			throw new AssertionError("no " + cmd + " link in " + html);
		}
		bridge(web, m.group(1));
	}

	static void bridge(WebView web, String url) {
		// Calls the client the app installed directly, as a tap in the page would; its boolean
		// answer is ignored. `idle` then runs what the client posted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		idle();
	}


	static int count(String path) {
		// Iterates the log while holding the server's lock, so it sees a consistent list.
		synchronized (server) {
			int n = 0;
			for (String l : server.log) {
				// Only exact `POST path` lines count. A request with a query string, or sent with
				// another method, is not counted.
				n += l.equals("POST " + path) ? 1 : 0;
			}
			return n;
		}
	}

}
