/*
 * Checks the home fragment against the server that the base classes start. Each test seeds records
 * for a user by posting them or by editing the user on the server, then signs that user in and
 * opens the home. It then waits until the fragment shows what the server answered. Clicks go on
 * through screens started from the main activity, whose intents are read back and checked. Each
 * test signs in with a different number.
 */
package com.ixtenia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.home.mission.MissionDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The home dashboard: calendar, message point, today's tasks and their detail, the calendar background. */
public class HomeFragmentTest extends HomeTestBase {

	@Test
	public void dashboardShowsCalendarTasksAndHealthCurve() throws Exception {
		// Dates are sent in seconds; 7 * 86400 is one week, so 60.5 is dated a week before 62.5,
		// and 62.5 is the latest weight.
		long now = System.currentTimeMillis() / 1000;
		postAs("13900000001", "/v4/health/record", "type", "1", "date", String.valueOf(now - 7 * 86400), "mama_weight", "60.5");
		postAs("13900000001", "/v4/health/record", "type", "1", "date", String.valueOf(now), "mama_weight", "62.5");
		signInPregnant("13900000001", 100);
		HomeFragment home = openHome();
		View v = home.getView();
		waitFor(() -> ((TextView) v.findViewById(R.id.calendar_des)).getText().toString().equals("距预产期还有100天"));
		ListView lv = (ListView) v.findViewById(R.id.lv);
		waitFor(() -> count(lv) == 3);
		assertEquals("补充叶酸片", ((TextView) row(lv, 0).findViewById(R.id.tv_title)).getText().toString());
		// the latest weight saved; no blood pressure saved: the grey curve without a number
		TextView weight = (TextView) v.findViewById(R.id.weight_text);
		waitFor(() -> weight.getVisibility() == View.VISIBLE && "62.5".equals(weight.getText().toString()));
		assertEquals(View.INVISIBLE, v.findViewById(R.id.low_text).getVisibility());
	}

	@Test
	public void tickingATaskAndItsDetail() {
		signInPregnant("13900000004", 50);
		HomeFragment home = openHome();
		ListView lv = (ListView) home.getView().findViewById(R.id.lv);
		waitFor(() -> count(lv) == 3);
		// getView with a null convertView builds a fresh row from the adapter; its icon still
		// reaches the adapter's click handling.
		View row = lv.getAdapter().getView(1, null, lv);
		ImageView state = (ImageView) row.findViewById(R.id.iv_state);
		state.performClick();
		// The icon is not clickable while its request runs; the wait ends only when it is
		// clickable again and shows the completed drawable.
		waitFor(() -> state.isClickable()
				&& shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.homepage_mission_complete);

		tapRow(lv, 0);
		MissionDetailActivity detail = next(main, MissionDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tv_title);
		waitFor(() -> "补充叶酸片".equals(title.getText().toString()));
		assertEquals("孕早期如何补充叶酸", ((TextView) detail.findViewById(R.id.tv_article_title)).getText().toString());
		Button done = (Button) detail.findViewById(R.id.btn_done);
		assertEquals("完成任务", done.getText().toString());
		done.performClick();
		waitFor(() -> "已完成".equals(done.getText().toString()));
		detail.findViewById(R.id.rl_link).performClick();
		Intent article = nextIntent(detail);
		assertTrue(article.getStringExtra("htmlUrl").endsWith("/v1/article/page?id=101"));
		detail.findViewById(R.id.title_back).performClick();
		// The detail's back button reports result code 1 to the home.
		assertEquals(1, shadowOf(detail).getResultCode());

		// offline, a tap gives the icon back as it was, for another try
		goOffline();
		state.performClick();
		assertTrue(state.isClickable());
		// The icon keeps the completed drawable it had before the tap.
		assertEquals(R.drawable.homepage_mission_complete, shadowOf(state.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void bornBabyHeightKeepsItsDecimal() throws Exception {
		String mobile = "13900000003";
		postAs(mobile, "/v4/health/record", "type", "4", "date", String.valueOf(System.currentTimeMillis() / 1000), "baby_height", "75.5");
		// The user is edited on the server before signing in, so the login answer already carries
		// the birthday, 200 days back.
		server.userByMobile(mobile).put("mother_status", "2");
		server.userByMobile(mobile).put("birthday", String.valueOf(System.currentTimeMillis() / 1000 - 200 * 86400L));
		signIn(mobile);
		TextView height = (TextView) openHome().getView().findViewById(R.id.high_text);
		waitFor(() -> height.getVisibility() == View.VISIBLE && height.getText().length() > 0);
		// The height posted as 75.5 shows as "75.5", decimal included.
		assertEquals("75.5", height.getText().toString());
	}

	@Test
	public void guestMessageEntranceOpensLogin() {
		// No one is signed in, so the message entrance sends the guest to the login screen.
		HomeFragment home = openHome();
		home.getView().findViewById(R.id.msg_entrance_layout).performClick();
		assertEquals(LoginActivity.class.getName(), nextIntent(main).getComponent().getClassName());
	}

	@Test
	public void changeAndResetTheCalendarBackground() throws Exception {
		signInPregnant("13900000005", 30);
		HomeFragment home = openHome();
		View calendar = home.getView().findViewById(R.id.fancyflow_ll);
		Drawable initial = calendar.getBackground();

		home.getView().findViewById(R.id.change_calend_bg).performClick();
		Intent change = nextIntent(main);
		assertEquals(ChangeHomeBgActivity.class.getName(), change.getComponent().getClassName());
		assertEquals(2, change.getIntExtra("enterType", 0));
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg_crop_image.jpg");
		// A 40 by 30 bitmap is written as a JPEG into the cache directory to serve as the cropped
		// picture the change screen would return.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(main).receiveResult(change, Activity.RESULT_OK,
				new Intent().putExtra("crop_image_uri", Uri.fromFile(picture)));
		// server.log records each request as "METHOD path"; the background is fetched again only
		// after the upload.
		waitFor(() -> server.log.contains("GET /v4/user/bannerfile"));
		waitFor(() -> calendar.getBackground() != initial);
		Drawable uploaded = calendar.getBackground();

		ChangeHomeBgActivity changeScreen = org.robolectric.Robolectric.buildActivity(ChangeHomeBgActivity.class, change).setup().get();
		changeScreen.findViewById(R.id.item_popupwindows_recovery).performClick();
		waitFor(changeScreen::isFinishing);
		// The reset returns result code 0x1111, which is fed back to the main activity as is.
		assertEquals(0x1111, shadowOf(changeScreen).getResultCode());
		shadowOf(main).receiveResult(change, 0x1111, null);
		waitFor(() -> calendar.getBackground() != uploaded);
		// assertNotSame compares object identity, so it shows the drawable was replaced, not that
		// its pixels differ.
		assertNotSame(uploaded, calendar.getBackground());
	}
}
