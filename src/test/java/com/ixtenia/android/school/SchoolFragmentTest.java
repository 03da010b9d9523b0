/*
 * Checks the school tab: how many rows the class list has and one row's title, plus the playground
 * page's URL with and without a session. It also checks the reply to the `checkLogin` bridge
 * command and that the login round trip returns to the playground. The third test opens the school
 * before any sign-in, so its first URL carries no `__session` and its callback answers false.
 */
package com.ixtenia.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.R;

import org.junit.Test;

public class SchoolFragmentTest extends SchoolTestBase {

	@Test
	public void classListShowsTheStandInClasses() {
		signIn("13900001001");
		SchoolFragment school = openSchool();
		assertEquals(4, classList(school).getAdapter().getCount());
		// The row is built fresh from the adapter, so its title can be read without the list
		// having laid it out.
		TextView title = (TextView) rowView(classList(school), 1).findViewById(R.id.tv_title);
		assertEquals("认识第一次产检", title.getText().toString());
	}

	@Test
	public void playgroundAnswersCheckLoginAndOpensPublish() throws Exception {
		signIn("13900001002");
		SchoolFragment school = openSchool();
		school.getView().findViewById(R.id.tv_playground).performClick();
		frame();
		// Page 1 of the school pager is the playground. The click must have switched to it.
		assertEquals(1, ((ViewPager) school.getView().findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(View.VISIBLE, school.getView().findViewById(R.id.my_ground).getVisibility());
		WebView web = (WebView) school.getView().findViewById(R.id.ground_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("/v5/school/eventlist?__session="));
		String html = page(web);

		bridge(web, "baicarejsbridge://checkLogin/7?");
		assertEquals("javascript:BaicareJSBridge.callback(7,true) ", shadowOf(web).getLastLoadedUrl());

		// The HTML captured before the bridge call is passed in, because the last loaded URL is
		// now the `javascript:` callback, which `page` cannot fetch.
		tapLink(web, html, "newPlayground");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("visit_type", 0));
	}

	@Test
	public void loginFromThePlaygroundComesBackToThePlayground() throws Exception {
		SchoolFragment school = openSchool();
		school.getView().findViewById(R.id.tv_playground).performClick();
		frame();
		WebView web = (WebView) school.getView().findViewById(R.id.ground_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/v5/school/eventlist"));
		String html = page(web);

		bridge(web, "baicarejsbridge://checkLogin/3?");
		assertEquals("javascript:BaicareJSBridge.callback(3,false) ", shadowOf(web).getLastLoadedUrl());

		tapLink(web, html, "login");
		Intent login = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		signIn("13900001003");
		// Signing in before delivering the login screen's code 35 lets the fragment reload the
		// playground with a session.
		shadowOf(main).receiveResult(login, 35, null);
		frame();

		assertEquals(1, ((ViewPager) school.getView().findViewById(R.id.viewpager)).getCurrentItem());
		web = (WebView) school.getView().findViewById(R.id.ground_web_view);
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("__session="));
	}
}
