/*
 * Drives the experts tab and its screens through Robolectric against the server that AppTestBase
 * starts. Activities are built from intents and clicked through their views. The intent each click
 * starts is read from the activity's shadow and either checked or used to build the next screen.
 * Small helpers reach the ListView inside each pull-to-refresh view, count rows without header
 * rows and read texts. Answers arrive on other threads, so each check on server data goes through
 * waitFor, which idles the main looper until the condition holds.
 */
package com.ixtenia.android.experts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.ExpertsConsultBean;
import com.ixtenia.android.web.NIFTYActivity;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExpertsTest extends AppTestBase {


	/** Types into a field as a person does: tap it (focus), then write. */
	private static void type(Activity a, int id, String text) {
		EditText field = (EditText) a.findViewById(id);
		field.requestFocus();
		shadowOf(a).setCurrentFocus(field); // Robolectric's getCurrentFocus reads only this
		field.setText(text);
	}

	/** Taps the photo button, then "album" in the popup, and picks a picture in the gallery. */
	private static void pickPhoto(Activity a) {
		// The popup is reached through the application shadow's latest popup window, so the photo
		// button's popup must be the most recent one shown.
		a.findViewById(R.id.insert_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_Photo).performClick();
		// The gallery pick is answered by feeding the started-for-result intent back with
		// RESULT_OK and a file URI of a drawable in the source tree, resolved against the
		// directory the tests run from.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/camera_dafault.png"))));
	}

	/** Items of a list, without its header rows. */
	private static int items(ListView list) {
		return items(list.getAdapter());
	}

	private static int items(ListAdapter a) {
		// Unwraps HeaderViewListAdapter so header rows added by the list or the pull-to-refresh
		// view are not counted; a list with no adapter yet counts 0, which lets waitFor poll
		// before the first answer.
		return a == null ? 0 : a instanceof HeaderViewListAdapter ? items(((HeaderViewListAdapter) a).getWrappedAdapter()) : a.getCount();
	}

	private static ListView list(View root, int id) {
		// The id names the pull-to-refresh wrapper; the inner ListView holds the adapter and the
		// rows.
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity a, int id) {
		// Searches from the decor view so the View-based helpers serve whole activities too.
		return list(a.getWindow().getDecorView(), id);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClassName fills the component, so a fresh intent or one taken from another activity
		// targets this class; setup runs the activity up to resumed and visible.
		return Robolectric.buildActivity(type, intent.setClassName("com.ixtenia.android", type.getName())).setup().get();
	}

	private static Intent next(Activity from, Class<?> type) {
		// Takes the next started intent off the shadow's queue, so successive calls read intents
		// in the order they were started; fails if it is for another class.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static View expertsTab(MainContentActivity main) {
		main.findViewById(R.id.ilove_expert).performClick();
		idle();
		// The click's fragment transaction runs on the main looper, so the fragment is looked up
		// by tag only after idle.
		return main.getSupportFragmentManager().findFragmentByTag("expert").getView();
	}

	@Test
	public void tabListsDoctorsAndAngelsAndOpensEachKindTheBannerTheExplainAndTheScanner() {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		View tab = expertsTab(main);
		ListView experts = list(tab, R.id.lv);
		waitFor(() -> items(experts) == 4);
		// rows start at position 2, after the pull header and the banner header; a tap on the banner header opens nothing
		experts.performItemClick(null, 1, 0);
		// Position 2 is the first data row, so refresh_pos is 2 minus the two header rows, which
		// is 0.
		experts.performItemClick(null, 2, 0);
		Intent doctor = next(main, ExpertDoctorDetailActivity.class);
		assertEquals(101, doctor.getIntExtra("id", 0));
		assertEquals(0, doctor.getIntExtra("refresh_pos", -1));
		// Position 4 is data row 2, a row of the angel kind, so it opens the angel detail instead.
		experts.performItemClick(null, 4, 0);
		assertEquals(201, next(main, ExpertAngelDetailActivity.class).getIntExtra("id", 0));

		waitFor(() -> tab.findViewById(R.id.top_act_banner).getVisibility() == View.VISIBLE);
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) tab.findViewById(R.id.speekviewPager);
		waitFor(() -> banner.getChildCount() > 0);
		// The pager's first page stands for the first banner; its click opens the web screen with
		// an operaUrl that carries the banner id.
		banner.getChildAt(0).performClick();
		assertTrue(next(main, NIFTYActivity.class).getStringExtra("operaUrl").contains("/experts/banner?id="));

		tab.findViewById(R.id.title_opera).performClick();
		assertEquals(1, next(main, ExpertAngelIntroduceActivity.class).getIntExtra("reqType", 0));
		// a scanned web address opens in a view intent; other text shows in a toast
		shadowOf(main).receiveResult(scan(main, tab), Activity.RESULT_OK, new Intent().putExtra("result", "https://www.example.com/doctor/101"));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.example.com/doctor/101", view.getDataString());
		shadowOf(main).receiveResult(scan(main, tab), Activity.RESULT_OK, new Intent().putExtra("result", "孕妈课堂 101"));
		assertEquals("孕妈课堂 101", ShadowToast.getTextOfLatestToast());
	}

	/** Taps the scan button; returns the scanner's intent. */
	private static Intent scan(MainContentActivity main, View tab) {
		tab.findViewById(R.id.scan_qr_code).performClick();
		Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals("com.ixtenia.android.qrcode.activities.CaptureActivity", scan.getComponent().getClassName());
		return scan;
	}

	@Test
	public void doctorIsFollowedUnfollowedAndPraisedAndThePraiseCountReachesTheListRow() {
		signIn("13900000081");
		// The controller is kept so the home can be paused and stopped while the detail covers it,
		// and restarted later as on a device.
		ActivityController<MainContentActivity> home = Robolectric.buildActivity(MainContentActivity.class).setup();
		MainContentActivity main = home.get();
		View tab = expertsTab(main);
		ListView experts = list(tab, R.id.lv);
		waitFor(() -> items(experts) == 4);
		// Position 3 is data row 1; this row is opened for a result, which carries the new praise
		// count back to the list.
		experts.performItemClick(null, 3, 0);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		home.pause().stop();
		ExpertDoctorDetailActivity detail = open(ExpertDoctorDetailActivity.class, open);
		waitFor(() -> "周启明".equals(text(detail, R.id.tv_name)));
		assertEquals("8", text(detail, R.id.tv_praise));

		detail.findViewById(R.id.ll_attention).performClick();
		waitFor(() -> detail.getString(R.string.person_allready_attention).equals(text(detail, R.id.tv_attention)));
		detail.findViewById(R.id.ll_attention).performClick();
		// Unfollowing asks first in a dialog; only its ok button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> detail.getString(R.string.expert_add_attention).equals(text(detail, R.id.tv_attention)));
		detail.findViewById(R.id.ll_praise).performClick();
		waitFor(() -> "9".equals(text(detail, R.id.tv_praise)));
		detail.onBackPressed();
		// Result code 10 together with the result intent is what the list reads to update the row.
		assertEquals(10, shadowOf(detail).getResultCode());

		// The result is delivered before restart and resume, the same order a device uses when the
		// covering screen closes.
		shadowOf(main).receiveResult(open, 10, shadowOf(detail).getResultIntent());
		home.restart().resume();
		idle();
		assertTrue(tab.isShown());
		// getChildAt counts only visible children, so adapter position 3 is shifted by the first
		// visible position.
		assertEquals("9", text(experts.getChildAt(3 - experts.getFirstVisiblePosition()), R.id.tv_praise));
	}

	@Test
	public void angelDetailFollowsOnceAndOpensClassroomConsultationsAndTheForm() {
		signIn("13900000082");
		ExpertAngelDetailActivity angel = open(ExpertAngelDetailActivity.class, new Intent().putExtra("id", 202));
		waitFor(() -> "豆豆妈妈".equals(text(angel, R.id.tv_name)));
		angel.findViewById(R.id.ll_attention).performClick();
		// Following an angel is confirmed by a toast rather than by a changed label.
		waitFor(() -> angel.getString(R.string.attention_success).equals(ShadowToast.getTextOfLatestToast()));
		angel.findViewById(R.id.rl_class).performClick();
		// Each of the three entries passes the angel's id 202 on to the screen it opens.
		assertEquals(202, next(angel, ExpertsClassroomActivity.class).getIntExtra("id", 0));
		angel.findViewById(R.id.rl_ask).performClick();
		assertEquals(202, next(angel, AngelOthersConsultsActivity.class).getIntExtra("id", 0));
		angel.findViewById(R.id.btn_message).performClick();
		assertEquals(202, next(angel, AngelConsultActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void doctorsPublicConsultationsAreListedAndOpenReadOnly() {
		signIn("13900000083");
		ExpertsConsultationActivity consults = open(ExpertsConsultationActivity.class,
				new Intent().putExtra("expert_id", 101).putExtra("expert_name", "林静"));
		ListView rows = list(consults, R.id.lvExpertsConsultation);
		waitFor(() -> items(rows) == 2);
		// Position 1 is the first row after the single header; it opens the consultation with id
		// 503.
		rows.performItemClick(null, 1, 0);
		Intent read = next(consults, ExpertsOtherConsultActivity.class);
		assertEquals(503, read.getIntExtra("id", 0));
		ExpertsOtherConsultActivity other = open(ExpertsOtherConsultActivity.class, read);
		ListView messages = list(other, R.id.consult_list);
		waitFor(() -> items(messages) == 2);
		assertEquals(View.VISIBLE, other.findViewById(R.id.btn_message).getVisibility());
		// offline, another consultation or doctor shows none of these saved lists, and this one its own
		goOffline();
		assertEquals(0, items(list(open(ExpertsConsultationActivity.class, new Intent().putExtra("expert_id", 102)), R.id.lvExpertsConsultation)));
		// new Intent(read) copies the extras, so only the consultation id differs from the one
		// already loaded.
		assertEquals(0, items(list(open(ExpertsOtherConsultActivity.class, new Intent(read).putExtra("id", 504)), R.id.consult_list)));
		assertEquals(2, items(list(open(ExpertsOtherConsultActivity.class, read), R.id.consult_list)));
	}

	@Test
	public void angelIsAskedWithTextAndAPhotoAfterAnEmptyTryAndTheQuestionIsListed() {
		signIn("13900000084");
		AngelConsultActivity form = open(AngelConsultActivity.class, new Intent().putExtra("id", 202));
		form.findViewById(R.id.submit).performClick();
		// An empty question stays on the form and only shows a toast; no request is sent.
		assertEquals(form.getString(R.string.consult_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!form.isFinishing());
		type(form, R.id.input_box, "孕期能吃螃蟹吗？");
		// one photo from the gallery, and the question asked anonymously
		pickPhoto(form);
		// getCreatedFromResId returns -1 for a drawable not made from a resource, so the picked
		// photo has replaced the placeholder icon.
		assertEquals(-1, shadowOf(((ImageView) form.findViewById(R.id.insert_img)).getDrawable()).getCreatedFromResId());
		form.findViewById(R.id.anonymous_box).performClick();
		form.findViewById(R.id.submit).performClick();
		waitFor(form::isFinishing);

		AngelOthersConsultsActivity list = open(AngelOthersConsultsActivity.class, new Intent().putExtra("id", 202));
		ListView rows = list(list, R.id.otherConsultsList);
		waitFor(() -> items(rows) == 1);
		// Child 1 skips the header row at child 0, with the list still at its top.
		assertEquals("孕期能吃螃蟹吗？", text(rows.getChildAt(1), R.id.question));
		// offline, another angel shows none of her saved questions
		goOffline();
		assertEquals(0, items(list(open(AngelOthersConsultsActivity.class, new Intent().putExtra("id", 203)), R.id.otherConsultsList)));
	}

	@Test
	public void doctorConsultationIsOpenedChattedInAndResolved() {
		signIn("13900000085");
		ExpertConsultStartPage start = open(ExpertConsultStartPage.class,
				new Intent().putExtra("expert_id", 102).putExtra("expert_name", "周启明"));
		start.findViewById(R.id.title_opera).performClick();
		// An empty description is refused with a toast before any request.
		assertEquals(start.getString(R.string.describe_null), ShadowToast.getTextOfLatestToast());
		type(start, R.id.title_box, "宝宝夜里总醒");
		start.findViewById(R.id.title_opera).performClick();
		waitFor(start::isFinishing);

		// The start page launches the chat for the new consultation, and the chat loads the
		// description as its first message.
		ExpertsUserConsultActivity chat = open(ExpertsUserConsultActivity.class, next(start, ExpertsUserConsultActivity.class));
		ListView messages = list(chat, R.id.consult_list);
		waitFor(() -> items(messages) == 1);
		type(chat, R.id.content_inputer, "每晚醒三四次");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> items(messages) == 2);
		pickPhoto(chat);
		// A picked photo is sent as a message of its own, making the third row.
		waitFor(() -> items(messages) == 3);
		// a message sent is reported back, so the doctor's page reloads its reply count
		chat.onBackPressed();
		assertEquals(10, shadowOf(chat).getResultCode());

		// Reopening with the same intent reloads all three messages from the server.
		ExpertsUserConsultActivity again = open(ExpertsUserConsultActivity.class, chat.getIntent());
		waitFor(() -> items(list(again, R.id.consult_list)) == 3);
		again.findViewById(R.id.title_opera).performClick();
		// In this dialog the cancel button is the one that marks the consultation resolved and
		// closes the chat, as the is_resolve extra checked below shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		waitFor(again::isFinishing);

		ExpertsConsultationActivity consults = open(ExpertsConsultationActivity.class,
				new Intent().putExtra("expert_id", 102).putExtra("expert_name", "周启明"));
		ListView rows = list(consults, R.id.lvExpertsConsultation);
		waitFor(() -> items(rows) == 1);
		rows.performItemClick(null, 1, 0);
		assertEquals(1, next(consults, ExpertsOtherConsultActivity.class).getIntExtra("is_resolve", 0));
	}

	@Test
	public void aLongChatPulledBackShowsEachMessageOnce() {
		signIn("13900000086");
		ExpertConsultStartPage start = open(ExpertConsultStartPage.class,
				new Intent().putExtra("expert_id", 102).putExtra("expert_name", "周启明"));
		// The description "0" plus the messages "1" to "20" gives 21 messages, each with a
		// distinct content.
		type(start, R.id.title_box, "0");
		start.findViewById(R.id.title_opera).performClick();
		waitFor(start::isFinishing);
		ExpertsUserConsultActivity chat = open(ExpertsUserConsultActivity.class, next(start, ExpertsUserConsultActivity.class));
		ListView messages = list(chat, R.id.consult_list);
		for (int i = 1; i <= 20; i++) {
			String m = "" + i;
			type(chat, R.id.content_inputer, m);
			chat.findViewById(R.id.send).performClick();
			// Each send waits until the last adapter item (getCount() - 1) is the message just
			// sent, so the messages arrive in order before the next one is typed.
			waitFor(() -> items(messages) > 0 && m.equals(((ExpertsConsultBean) messages.getItemAtPosition(messages.getCount() - 1)).getContent()));
		}
		// the newest 11 show; scrolled to the top, a pull brings the 10 older ones, each once
		messages.setSelection(0);
		// Lets the selection and layout settle on the main looper before the drag starts.
		settle(100);
		long t = SystemClock.uptimeMillis();
		// All events share one down time and x = 50; y runs from 10 down to 600, a pull from the
		// top that makes the list load older messages.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			chat.findViewById(R.id.consult_list).dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		waitFor(() -> items(messages) > 11);
		Set<String> shown = new HashSet<String>();
		// Position 0 is the header row. 21 rows with 21 distinct contents means each message
		// appears exactly once; a repeat would leave the set smaller than the row count.
		for (int i = 1; i < messages.getCount(); i++) {
			shown.add(((ExpertsConsultBean) messages.getItemAtPosition(i)).getContent());
		}
		assertEquals(21, items(messages));
		assertEquals(21, shown.size());
	}

	@Test
	public void angelClassroomListsActivitiesAndCourseware() {
		ExpertsClassroomActivity room = open(ExpertsClassroomActivity.class,
				new Intent().putExtra("id", 201).putExtra("avatar", "").putExtra("nick", "小雨妈妈"));
		ListView rows = list(room, R.id.lvActivities);
		waitFor(() -> items(rows) == 2);
		assertEquals("小雨妈妈", text(room, R.id.tvAngleName));
		// the courseware's first picture comes from the stand-in, not the placeholder
		ImageView courseware = (ImageView) rows.findViewById(R.id.ivCourseware);
		// -1 means the drawable came from a loaded bitmap rather than from the placeholder
		// resource.
		waitFor(() -> shadowOf(courseware.getDrawable()).getCreatedFromResId() == -1);
	}
}
