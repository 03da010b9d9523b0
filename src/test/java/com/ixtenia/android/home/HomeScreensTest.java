/*
 * Opens the screens reached from the home tab and follows them through their lists, grids and web
 * pages against the server started by the base classes. Each test signs in a pregnant user a set
 * number of days before the due date, opens the home and clicks an entry. It then takes the
 * started intent as the next activity and waits for the answers that fill it. The message-centre
 * tests seed comments, follows and consultations for the signed-in user first, then check where
 * each notice row leads.
 */
package com.ixtenia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.experts.ExpertsOtherConsultActivity;
import com.ixtenia.android.experts.ExpertsUserConsultActivity;
import com.ixtenia.android.home.fancycoverflow.FancyCoverFlow;
import com.ixtenia.android.home.knowledge.HomeGetArticlelistActivity;
import com.ixtenia.android.home.knowledge.HomeKnowledgeActivity;
import com.ixtenia.android.home.knowledge.HomeKnowledgeListActivity;
import com.ixtenia.android.home.knowledge.HomeKnowledgeSearchActivity;
import com.ixtenia.android.home.knowledge.HomeSearchlistActivity;
import com.ixtenia.android.home.knowledge.HomeTimeKnowledgeActivity;
import com.ixtenia.android.home.navigation.HomeAnalysisActivity;
import com.ixtenia.android.home.navigation.HomeArticleDetailActivity;
import com.ixtenia.android.home.navigation.HomeAutognosisActivity;
import com.ixtenia.android.home.navigation.HomeReadActivity;
import com.ixtenia.android.home.navigation.HomeReadDetailActivity;
import com.ixtenia.android.home.notice.MainNoticeActivity;
import com.ixtenia.android.http.DatabaseUtils;
import com.ixtenia.android.person.PersonOthersActivity;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens the home tab opens: reading, self-check, knowledge and the message centre. */
public class HomeScreensTest extends HomeTestBase {

	@Test
	public void readingByDayAndByWeek() throws Exception {
		signInPregnant("13900000006", 100);
		HomeFragment home = openHome();
		FancyCoverFlow flow = (FancyCoverFlow) home.getView().findViewById(R.id.fancyCoverFlow);
		// The cover flow starts on today's position, so clicking that item opens the daily
		// reading.
		int today = flow.getSelectedItemPosition();
		flow.performItemClick(null, today, today);
		HomeReadActivity daily = next(main, HomeReadActivity.class);
		ListView days = list(daily.findViewById(R.id.listview_read));
		// Seven rows, one for each day of the current week.
		waitFor(() -> count(days) == 7);
		// the hot banner opens a seeded post
		daily.findViewById(R.id.rl_hot).performClick();
		assertEquals(5001, nextIntent(daily).getIntExtra("communityId", 0));
		// 100 days before the due date is day 180: week 25, day 5, the sixth row of week 25
		tapRow(days, 5);
		HomeReadDetailActivity detail = next(daily, HomeReadDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.wv_content);
		// The read value names the day's page; tv_next below loads the next day, whose read value
		// is one higher.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("read=10180"));
		// the page is that day's own reading (day 180: the first of the three pregnancy readings)
		assertTrue(new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8)
				.contains("今天和宝宝说说话"));
		detail.findViewById(R.id.tv_next).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("read=10181"));

		home.getView().findViewById(R.id.ll_read).performClick();
		HomeReadActivity weekly = next(main, HomeReadActivity.class);
		ListView weeks = list(weekly.findViewById(R.id.listview_read));
		waitFor(() -> count(weeks) == 3);
		// Opened from ll_read, the list is by week: three rows and no bottom bar.
		assertEquals(View.GONE, weekly.findViewById(R.id.rl_bottom).getVisibility());
	}

	@Test
	public void symptomSelfCheck() {
		signInPregnant("13900000007", 100);
		HomeFragment home = openHome();
		home.getView().findViewById(R.id.ll_autognosis).performClick();
		HomeAutognosisActivity check = next(main, HomeAutognosisActivity.class);
		ListView groups = (ListView) check.findViewById(R.id.lv_show_content);
		waitFor(() -> count(groups) == 3);

		check.findViewById(R.id.tv_show_result).performClick();
		// Asking for a result with nothing selected only shows a toast.
		assertEquals("至少选择一项！", ShadowToast.getTextOfLatestToast());

		GridView digestion = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.gv_item_content);
		tapRow(digestion, 0);
		tapRow(digestion, 1);
		tapRow(digestion, 2);
		// The second tap on item 2 unselects it, leaving items 0 and 1, so the analysis lists two
		// rows.
		tapRow(digestion, 2);
		check.findViewById(R.id.tv_show_result).performClick();
		// The analysis opens only after the server answers; peek leaves the intent queued for next
		// to take.
		waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
		HomeAnalysisActivity result = next(check, HomeAnalysisActivity.class);
		ListView rows = (ListView) result.findViewById(R.id.analysis_listview);
		assertEquals(2, count(rows));
		assertEquals("恶心呕吐", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void knowledgeByWeekByTagAndByKeyword() {
		signInPregnant("13900000008", 100);
		HomeFragment home = openHome();
		home.getView().findViewById(R.id.ll_knowledge).performClick();
		HomeKnowledgeActivity hub = next(main, HomeKnowledgeActivity.class);

		hub.findViewById(R.id.rlGestationalWeeks).performClick();
		HomeTimeKnowledgeActivity weeks = next(hub, HomeTimeKnowledgeActivity.class);
		// Grid position 5 is the sixth week.
		tapRow((GridView) weeks.findViewById(R.id.gvShowPregnancyTime), 5);
		HomeSearchlistActivity week6 = next(weeks, HomeSearchlistActivity.class);
		ListView articles = list(week6.findViewById(R.id.lvSearchList));
		waitFor(() -> count(articles) == 2);
		tapRow(articles, 1);
		// The extra key is spelled "articel_id"; the second article of week 6 carries id 102.
		assertEquals(102, next(week6, HomeArticleDetailActivity.class).getIntent().getIntExtra("articel_id", 0));

		hub.findViewById(R.id.rlPregnancyKnowledge).performClick();
		HomeKnowledgeListActivity tags = next(hub, HomeKnowledgeListActivity.class);
		ListView tagList = list(tags.findViewById(R.id.lvSearchList));
		waitFor(() -> count(tagList) == 2);
		tapRow(tagList, 0);
		// The adapter includes the header rows, so the second data item sits at the header count
		// plus 1.
		waitFor(() -> count(tagList) == 2 && "饮食".equals(((com.ixtenia.android.home.bean.TagBean)
				tagList.getAdapter().getItem(tagList.getHeaderViewsCount() + 1)).getTag_name()));
		tapRow(tagList, 1);
		HomeGetArticlelistActivity tagged = next(tags, HomeGetArticlelistActivity.class);
		waitFor(() -> count(list(tagged.findViewById(R.id.lvSearchList))) == 2);

		hub.findViewById(R.id.etSearchEnter).performClick();
		HomeKnowledgeSearchActivity search = next(hub, HomeKnowledgeSearchActivity.class);
		TextView noData = (TextView) search.findViewById(R.id.tvNoData);
		// Before any keyword is typed, the no-data text is shown.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("孕");
		ListView found = list(search.findViewById(R.id.lvHistory));
		waitFor(() -> count(found) == 4);
		assertEquals(View.GONE, noData.getVisibility());
		// two quick edits: only the answer for the last keyword is listed
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("孕早");
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("孕吐");
		waitFor(() -> count(found) > 0);
		// The second of a pause lets any answer for an earlier keyword arrive; the count stays 1
		// only if such late answers are not listed.
		settle(1000);
		assertEquals(1, count(found));
	}

	@Test
	public void messageCentreListsRepliesAndNotices() throws Exception {
		// 13900000002 asked doctor 林静 twice (both answered, one resolved) and wrote post 5001; a new user comments on it and follows her
		String fan = "13900000010";
		server.userByMobile(fan).put("nickname", "果果妈");
		postAs(fan, "/community/addcommunitycomment", "community_id", "5001", "content", "写得真好");
		// The follow names the followed user by the uid the server stored for that number.
		postAs(fan, "/notice/attention", "type", "2", "is_attention", "1",
				"object_id", (String) server.userByMobile("13900000002").get("uid"));
		signInPregnant("13900000002", 100);
		HomeFragment home = openHome();
		// The red point appears once the check for unread messages answers with some.
		waitFor(() -> home.getView().findViewById(R.id.msg_entrance_redpoint).getVisibility() == View.VISIBLE);
		home.getView().findViewById(R.id.msg_entrance_layout).performClick();
		MainNoticeActivity notice = next(main, MainNoticeActivity.class);
		// The message centre opens on its second page, index 1.
		assertEquals(1, ((ViewPager) notice.findViewById(R.id.notice_pager)).getCurrentItem());

		ListView replies = list(notice.findViewById(R.id.notice_list));
		waitFor(() -> count(replies) == 2);
		View open = row(replies, 0);
		assertEquals("专家林静", ((TextView) open.findViewById(R.id.notice_name)).getText().toString());
		assertEquals("很常见，注意数胎动即可。", ((TextView) open.findViewById(R.id.notice_content)).getText().toString());
		open.performClick();
		// The unanswered-as-resolved consultation 503 opens in the chat, where the user can still
		// write.
		Intent unresolved = nextIntent(notice);
		assertEquals(ExpertsUserConsultActivity.class.getName(), unresolved.getComponent().getClassName());
		assertEquals(503, unresolved.getIntExtra("id", 0));
		row(replies, 1).performClick();
		Intent resolved = nextIntent(notice);
		assertEquals(ExpertsOtherConsultActivity.class.getName(), resolved.getComponent().getClassName());
		// The resolved consultation 501 opens in the read-only view.
		assertEquals(501, resolved.getIntExtra("id", 0));

		ListView system = list(notice.findViewById(R.id.person_message_list));
		waitFor(() -> count(system) == 2);
		// The two system notices are not relied on to come in a fixed order, so each row is
		// checked by its text.
		for (int i = 0; i < 2; i++) {
			View row = row(system, i);
			String text = ((TextView) row.findViewById(R.id.message_content)).getText().toString();
			row.performClick();
			Intent next = nextIntent(notice);
			if (text.equals("果果妈关注了您")) {
				assertEquals(PersonOthersActivity.class.getName(), next.getComponent().getClassName());
				assertEquals(server.userByMobile(fan).get("uid"), next.getStringExtra("UID"));
			} else {
				assertEquals("果果妈评论了您的帖子", text);
				assertEquals(5001, next.getIntExtra("communityId", 0));
			}
		}
		// offline, with nothing saved for the list, a pull-up keeps the notices shown
		DatabaseUtils.getInstance(notice).deleteDataAll(UserInfoUtils.get(notice).getUid());
		// With this user's saved data deleted, the offline load has nothing to fall back on.
		goOffline();
		long t = SystemClock.uptimeMillis();
		// The drag runs upward from y 600 to y 10 at x 50, a pull from the bottom that asks for
		// more notices.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 600 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 10 }, { MotionEvent.ACTION_UP, 10 } }) {
			notice.findViewById(R.id.person_message_list).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		settle(100);
		assertEquals(2, count(system));
	}

	@Test
	public void messageCentreWithNoMessages() {
		signInPregnant("13900000009", 100);
		HomeFragment home = openHome();
		// The second of waiting gives any unread check time to answer; the point still stays
		// invisible.
		settle(1000);
		assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.msg_entrance_redpoint).getVisibility());
		home.getView().findViewById(R.id.msg_entrance_layout).performClick();
		MainNoticeActivity notice = next(main, MainNoticeActivity.class);
		waitFor(() -> server.log.contains("POST /notice/noticelist"));
		// Waits until the notice list has been asked for, then lets its answer arrive, so both
		// empty lists reflect a real answer.
		settle(1000);
		assertEquals(0, count(list(notice.findViewById(R.id.person_message_list))));
		assertEquals(0, count(list(notice.findViewById(R.id.notice_list))));
	}
}
