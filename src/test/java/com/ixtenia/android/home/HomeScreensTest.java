package com.ixtenia.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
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
import com.ixtenia.android.person.PersonOthersActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The screens the home tab opens: reading, self-check, knowledge and the message centre. */
public class HomeScreensTest extends HomeTestBase {

	@Test
	public void readingByDayAndByWeek() {
		signInPregnant("13900000006", 100);
		HomeFragment home = openHome();
		FancyCoverFlow flow = (FancyCoverFlow) home.getView().findViewById(R.id.fancyCoverFlow);
		int today = flow.getSelectedItemPosition();
		flow.performItemClick(null, today, today);
		HomeReadActivity daily = next(main, HomeReadActivity.class);
		ListView days = list(daily.findViewById(R.id.listview_read));
		waitFor(() -> count(days) == 7);
		// 100 days before the due date is day 180: week 25, day 5, the sixth row of week 25
		tapRow(days, 5);
		HomeReadDetailActivity detail = next(daily, HomeReadDetailActivity.class);
		WebView web = (WebView) detail.findViewById(R.id.wv_content);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("read=10180"));
		detail.findViewById(R.id.tv_next).performClick();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("read=10181"));

		home.getView().findViewById(R.id.ll_read).performClick();
		HomeReadActivity weekly = next(main, HomeReadActivity.class);
		ListView weeks = list(weekly.findViewById(R.id.listview_read));
		waitFor(() -> count(weeks) == 3);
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
		assertEquals("至少选择一项！", ShadowToast.getTextOfLatestToast());

		GridView digestion = (GridView) groups.getAdapter().getView(1, null, groups).findViewById(R.id.gv_item_content);
		tapRow(digestion, 0);
		tapRow(digestion, 1);
		tapRow(digestion, 2);
		tapRow(digestion, 2);
		check.findViewById(R.id.tv_show_result).performClick();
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
		tapRow((GridView) weeks.findViewById(R.id.gvShowPregnancyTime), 5);
		HomeSearchlistActivity week6 = next(weeks, HomeSearchlistActivity.class);
		ListView articles = list(week6.findViewById(R.id.lvSearchList));
		waitFor(() -> count(articles) == 2);
		tapRow(articles, 1);
		assertEquals(102, next(week6, HomeArticleDetailActivity.class).getIntent().getIntExtra("articel_id", 0));

		hub.findViewById(R.id.rlPregnancyKnowledge).performClick();
		HomeKnowledgeListActivity tags = next(hub, HomeKnowledgeListActivity.class);
		ListView tagList = list(tags.findViewById(R.id.lvSearchList));
		waitFor(() -> count(tagList) == 2);
		tapRow(tagList, 0);
		waitFor(() -> count(tagList) == 2 && "饮食".equals(((com.ixtenia.android.home.bean.TagBean)
				tagList.getAdapter().getItem(tagList.getHeaderViewsCount() + 1)).getTag_name()));
		tapRow(tagList, 1);
		HomeGetArticlelistActivity tagged = next(tags, HomeGetArticlelistActivity.class);
		waitFor(() -> count(list(tagged.findViewById(R.id.lvSearchList))) == 2);

		hub.findViewById(R.id.etSearchEnter).performClick();
		HomeKnowledgeSearchActivity search = next(hub, HomeKnowledgeSearchActivity.class);
		TextView noData = (TextView) search.findViewById(R.id.tvNoData);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("孕");
		ListView found = list(search.findViewById(R.id.lvHistory));
		waitFor(() -> count(found) == 4);
		assertEquals(View.GONE, noData.getVisibility());
	}

	@Test
	public void messageCentreListsRepliesAndNotices() {
		signInPregnant("13900000001", 100);
		HomeFragment home = openHome();
		home.getView().findViewById(R.id.msg_entrance_layout).performClick();
		MainNoticeActivity notice = next(main, MainNoticeActivity.class);
		assertEquals(1, ((ViewPager) notice.findViewById(R.id.notice_pager)).getCurrentItem());
		ListView system = list(notice.findViewById(R.id.person_message_list));
		waitFor(() -> count(system) == 3);
		ListView replies = list(notice.findViewById(R.id.notice_list));
		waitFor(() -> count(replies) == 3);
		assertEquals("专家 王医生", ((TextView) replies.getAdapter().getView(0, null, replies)
				.findViewById(R.id.notice_name)).getText().toString());

		View follow = system.getAdapter().getView(2, null, system);
		follow.performClick();
		assertEquals(PersonOthersActivity.class.getName(), nextIntent(notice).getComponent().getClassName());
	}

	@Test
	public void messageCentreWithNoMessages() {
		signInPregnant("13900000009", 100);
		HomeFragment home = openHome();
		settle(300);
		assertEquals(View.INVISIBLE, home.getView().findViewById(R.id.msg_entrance_redpoint).getVisibility());
		home.getView().findViewById(R.id.msg_entrance_layout).performClick();
		MainNoticeActivity notice = next(main, MainNoticeActivity.class);
		waitFor(() -> server.log.contains("POST /notice/noticelist"));
		settle(300);
		assertEquals(0, count(list(notice.findViewById(R.id.person_message_list))));
		assertEquals(0, count(list(notice.findViewById(R.id.notice_list))));
	}
}
