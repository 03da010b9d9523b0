/*
 * Tests of the class-room screen, built on the `SchoolTestBase` helpers for opening the school
 * list and a class, starting queued activities, touching views, and counting server requests. Each
 * test opens a class by row and waits for its title. It then drives the video and slides, collect
 * and praise, notes and comments, the quiz and sharing. The notes and comments list `sv_content`
 * is wrapped in a `HeaderViewListAdapter`; `rows` unwraps it, so callers check for the wrapper
 * before using it.
 */
package com.ixtenia.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.person.PersonShowImageActivity;
import com.ixtenia.android.utils.Utils;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ClassRoomActivityTest extends SchoolTestBase {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static ListAdapter rows(ClassRoomActivity room) {
		// The cast throws until the list's adapter is wrapped, so callers wait for `instanceof
		// HeaderViewListAdapter` first; index 0 of the result is the first data row.
		return ((HeaderViewListAdapter) ((ListView) room.findViewById(R.id.sv_content)).getAdapter()).getWrappedAdapter();
	}

	static void waitForDetail(ClassRoomActivity room, String title) {
		waitFor(() -> title.equals(text(room.getWindow().getDecorView(), R.id.tv_media_title)));
	}

	/** Taps the comments tab until it shows at least that many comments. */
	static void showComments(ClassRoomActivity room, int atLeast) {
		ListView list = (ListView) room.findViewById(R.id.sv_content);
		// The tap is repeated on every poll, so a tap made before the comments load is not lost;
		// requiring `comment_context` in row 0 tells comment rows from note rows.
		waitFor(() -> {
			room.findViewById(R.id.comment_layout).performClick();
			return list.getAdapter() instanceof HeaderViewListAdapter && rows(room).getCount() >= atLeast
					&& rows(room).getView(0, null, list).findViewById(R.id.comment_context) != null;
		});
	}

	static int praises(ClassRoomActivity room) {
		// `parseInt` throws if the praise count text is not a number.
		return Integer.parseInt(text(room.getWindow().getDecorView(), R.id.class_praise_text));
	}

	@Test
	public void videoClassShowsItsDetailAndEndsIntoTheTest() {
		signIn("13900002001");
		ClassRoomActivity room = openClass(openSchool(), 0);
		waitForDetail(room, "孕早期的营养补充");
		View v = room.getWindow().getDecorView();
		assertEquals("营养  叶酸", text(v, R.id.tv_label1));
		WebView media = (WebView) v.findViewById(R.id.wv_media);
		// The media view must load the video page for class id 1.
		assertTrue(shadowOf(media).getLastLoadedUrl().endsWith("/v5/school/video?id=1"));

		// Touching the media view starts the player, which `start` opens from the room's queue.
		touch(media, 5, 5);
		PlayMediaActivity play = start(PlayMediaActivity.class, room);
		WebView player = (WebView) play.findViewById(R.id.wv_palyer);
		// The bridge URL reports the end of the video, and the back key then sets result code 21.
		bridge(player, "baicarejsbridge://video-ended/0?");
		play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(21, shadowOf(play).getResultCode());
		// The result code is handed back to the room by hand, which must then show the enter-test
		// layout.
		shadowOf(room).receiveResult(play.getIntent(), 21, null);
		assertEquals(View.VISIBLE, v.findViewById(R.id.rl_enter_test).getVisibility());
	}

	@Test
	public void slidesShowTheirPagesAndTheLastPageFinishesTheClass() {
		signIn("13900002002");
		SchoolFragment school = openSchool();
		// Counts exercise requests before the class opens, so the later `waitFor` detects a new
		// one.
		int asked = count("/v5/teacher/exercise");
		ClassRoomActivity room = openClass(school, 1);
		waitForDetail(room, "认识第一次产检");
		View v = room.getWindow().getDecorView();
		ViewPager ppt = (ViewPager) v.findViewById(R.id.vp_ppt);
		assertEquals(4, ppt.getAdapter().getCount());
		// The slide class has four pages, and the first is shown as 1/4.
		assertEquals("1/4", text(v, R.id.tv_media_info));

		// Builds page 0 directly through the adapter, and its image opens the viewer with the
		// slide's three image URLs.
		View first = (View) ppt.getAdapter().instantiateItem(ppt, 0);
		first.findViewById(R.id.image).performClick();
		Intent viewer = shadowOf(room).getNextStartedActivity();
		assertEquals(PersonShowImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getStringArrayExtra("ImageUrls").length);

		waitFor(() -> count("/v5/teacher/exercise") > asked);
		// After the exercise request, `settle` gives the screen time before the last page's test
		// button is tapped.
		settle(1000);
		View last = (View) ppt.getAdapter().instantiateItem(ppt, 3);
		last.findViewById(R.id.tv_enter_test).performClick();
		// `peek` waits without consuming the intent, and the following `get` takes it.
		waitFor(() -> shadowOf(room).peekNextStartedActivity() != null);
		assertEquals(ClassroomTestingActivity.class.getName(),
				shadowOf(room).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void collectAndPraiseAreKeptForTheUser() {
		signIn("13900002003");
		SchoolFragment school = openSchool();
		ClassRoomActivity room = openClass(school, 2);
		waitForDetail(room, "孕中期的胎动");
		View v = room.getWindow().getDecorView();
		ImageView collect = (ImageView) v.findViewById(R.id.iv_collection);
		int before = shadowOf(collect.getDrawable()).getCreatedFromResId();
		collect.performClick();
		waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() != before);
		// After the click, the icon must be the `classdetail_collection_default` drawable.
		assertEquals(R.drawable.classdetail_collection_default, shadowOf(collect.getDrawable()).getCreatedFromResId());

		int praised = praises(room);
		touch(v.findViewById(R.id.praise_layout), 1, 1);
		// Touching the praise layout must raise the count by exactly one.
		waitFor(() -> praises(room) == praised + 1);

		// Reopening the same class must show the praise count and the collected icon kept by the
		// server.
		ClassRoomActivity again = openClass(school, 2);
		waitForDetail(again, "孕中期的胎动");
		View w = again.getWindow().getDecorView();
		assertEquals(praised + 1, praises(again));
		assertEquals(R.drawable.classdetail_collection_default,
				shadowOf(((ImageView) w.findViewById(R.id.iv_collection)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void praiseAfterLoginInTheClassroomUsesTheNewSession() {
		// The class opens before anyone signs in, and the praise after `signIn` must use the new
		// session.
		ClassRoomActivity room = openClass(openSchool(), 3);
		waitForDetail(room, "准备待产包");
		int praised = praises(room);
		signIn("13900002004");
		touch(room.findViewById(R.id.praise_layout), 1, 1);
		waitFor(() -> praises(room) == praised + 1);
	}

	@Test
	public void notesAndCommentsWithEmoji() {
		SchoolFragment school = openSchool();
		ClassRoomActivity room = openClass(school, 0);
		waitFor(() -> ((ListView) room.findViewById(R.id.sv_content)).getAdapter() instanceof HeaderViewListAdapter
				&& rows(room).getCount() == 2);
		ListView list = (ListView) room.findViewById(R.id.sv_content);
		// Class 0 has two notes, and the first note's text is checked.
		assertEquals("孕前三个月到孕早期每天补充0.4毫克叶酸", text(rows(room).getView(0, null, list), R.id.note_content));

		showComments(room, 2);
		// The last comment's emoji code must be turned into exactly one `ImageSpan`.
		TextView content = (TextView) rows(room).getView(rows(room).getCount() - 1, null, list).findViewById(R.id.comment_context);
		assertEquals("讲得很清楚[微笑]", content.getText().toString());
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class).length);

		// Class 2 has no notes, so its list holds one placeholder row carrying `top_text`.
		ClassRoomActivity empty = openClass(school, 2);
		waitFor(() -> ((ListView) empty.findViewById(R.id.sv_content)).getAdapter() instanceof HeaderViewListAdapter
				&& rows(empty).getCount() == 1 && !(rows(empty).getView(0, null, list).findViewById(R.id.top_text) == null));
		assertEquals("目前还没有笔记哦~", text(rows(empty).getView(0, null, list), R.id.top_text));
		// a long comment folds before an emoji code the cut would split
		showComments(empty, 1);
		View folded = rows(empty).getView(0, null, list);
		assertEquals("展开", text(folded, R.id.extent_text));
		// The expected text is nine repeats of one phrase, another clause and "...", so the cut
		// falls before the emoji code; the `extent_text` row shows the expand label.
		assertEquals("宝宝今天动得特别欢，".repeat(9) + "晚上也踢了好几次...", text(folded, R.id.comment_context));
	}

	@Test
	public void commentIsPublishedRepliedAndDeleted() {
		signIn("13900002005");
		ClassRoomActivity room = openClass(openSchool(), 3);
		waitForDetail(room, "准备待产包");
		ListView list = (ListView) room.findViewById(R.id.sv_content);
		touch(room.findViewById(R.id.class_comment_layout), 1, 1);
		// The intent is peeked before `start` so the same intent can be handed back with the
		// result.
		Intent publishIntent = shadowOf(room).peekNextStartedActivity();
		PublishActivity publish = start(PublishActivity.class, room);

		publish.findViewById(R.id.title_opera).performClick();
		// An empty comment must give the toast and keep the publish screen open.
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(publish.isFinishing());

		((TextView) publish.findViewById(R.id.content_edit)).setText("记下来了[鼓掌]");
		publish.findViewById(R.id.title_opera).performClick();
		waitFor(publish::isFinishing);
		// Result code -1 is `RESULT_OK`; the comments are then shown and the count reads 1.
		shadowOf(room).receiveResult(publishIntent, -1, null);
		showComments(room, 1);
		assertEquals("1", text(room.getWindow().getDecorView(), R.id.comment_number));

		// Tapping one's own comment opens a dialog whose `reply` item reads as delete, and tapping
		// it brings the count back to 0.
		rows(room).getView(0, null, list).findViewById(R.id.comment_context).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("删除", text(dialog, R.id.reply));
		dialog.findViewById(R.id.reply).performClick();
		waitFor(() -> "0".equals(text(room.getWindow().getDecorView(), R.id.comment_number)));
	}

	@Test
	public void replyToAnotherMothersComment() {
		signIn("13900002006");
		SchoolFragment school = openSchool();
		rowView(classList(school), 0).findViewById(R.id.rl_content).performClick();
		// The activity is only created here, so the comments tab can be tapped before its data
		// arrives; the rest of the lifecycle runs after that tap.
		ActivityController<ClassRoomActivity> c = Robolectric.buildActivity(ClassRoomActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		ClassRoomActivity room = c.get();
		ListView list = (ListView) room.findViewById(R.id.sv_content);
		room.findViewById(R.id.comment_layout).performClick(); // before the comments have come
		c.start().postCreate(null).resume().visible();
		showComments(room, 2);
		View other = rows(room).getView(rows(room).getCount() - 1, null, list).findViewById(R.id.comment_context);
		other.performClick();
		// Copy puts the other mother's comment text, emoji code included, on the clipboard.
		ShadowDialog.getLatestDialog().findViewById(R.id.copy).performClick();
		ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("讲得很清楚[微笑]", clip.getPrimaryClip().getItemAt(0).getText().toString());
		other.performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		dialog.findViewById(R.id.reply).performClick();
		Intent replyIntent = shadowOf(room).peekNextStartedActivity();
		PublishActivity reply = start(PublishActivity.class, room);
		// Replying pre-fills the input with an @ mention of the comment's author.
		assertEquals("@小葵妈妈(二胎):", text(reply.getWindow().getDecorView(), R.id.content_edit));
		((TextView) reply.findViewById(R.id.content_edit)).append("谢谢分享");
		reply.findViewById(R.id.title_opera).performClick();
		waitFor(reply::isFinishing);
		shadowOf(room).receiveResult(replyIntent, -1, null);
		// The reply is added as a third row, at index 0, with the @ mention followed by the new
		// text.
		waitFor(() -> rows(room).getCount() == 3);
		assertEquals("@小葵妈妈(二胎) 谢谢分享", text(rows(room).getView(0, null, list), R.id.comment_context));
	}

	@Test
	public void quizEndsWithTheStageMedal() {
		signIn("13900002007");
		SchoolFragment school = openSchool();
		String[] medals = new String[2];
		for (int row = 0; row < 2; row++) {
			// Counts exercise requests before this class opens, so the wait below detects the
			// request for its quiz.
			int asked = count("/v5/teacher/exercise");
			ClassRoomActivity room = openClass(school, row);
			waitForDetail(room, row == 0 ? "孕早期的营养补充" : "认识第一次产检");
			waitFor(() -> count("/v5/teacher/exercise") > asked);
			settle(1000);
			// The touch point is scaled by `Utils.xscale` and `Utils.yscale`; with both at 1 it
			// lands at (18, 53).
			touch(room.findViewById(R.id.mid_view), Utils.xscale * 16 + 2, Utils.yscale * 51 + 2);
			ClassroomTestingActivity quiz = start(ClassroomTestingActivity.class, room);
			quiz.findViewById(R.id.start_test).performClick();
			// Class row 0 has two questions and row 1 has one.
			for (int q = 1; q <= (row == 0 ? 2 : 1); q++) {
				assertEquals("第" + q + "/" + (row == 0 ? 2 : 1) + "题", text(quiz.getWindow().getDecorView(), R.id.test_question_num));
				View right = null;
				for (int id : new int[] { R.id.answer_1, R.id.answer_2, R.id.answer_3, R.id.answer_4 }) {
					View a = quiz.findViewById(id);
					// A Boolean tag marks the right answer; each visible wrong answer is clicked
					// first, and the question number must not advance.
					if (a.getVisibility() == View.VISIBLE && (Boolean) a.getTag()) {
						right = a;
					} else if (a.getVisibility() == View.VISIBLE) {
						a.performClick();
						assertEquals("第" + q + "/" + (row == 0 ? 2 : 1) + "题", text(quiz.getWindow().getDecorView(), R.id.test_question_num));
					}
				}
				right.performClick();
			}
			waitFor(() -> quiz.findViewById(R.id.continue_learn) != null
					&& quiz.findViewById(R.id.continue_learn).getVisibility() == View.VISIBLE);
			medals[row] = text(quiz.getWindow().getDecorView(), R.id.test_medal);
			assertNotEquals("", text(quiz.getWindow().getDecorView(), R.id.test_description));
			quiz.findViewById(R.id.continue_learn).performClick();
			// Continuing must finish the quiz with result code 4096.
			assertEquals(4096, shadowOf(quiz).getResultCode());
		}
		// Only the second quiz shows a medal name; the first shows none.
		assertEquals("", medals[0]);
		assertEquals("孕早期勋章", medals[1]);
	}

	@Test
	public void shareSendsTheClassPageToTheChatApp() {
		ClassRoomActivity room = openClass(openSchool(), 0);
		waitForDetail(room, "孕早期的营养补充");
		// `WXAPIFactory` keeps its installed flag and sent requests in static fields, so they are
		// reset here and in `finally` to keep other tests unaffected.
		WXAPIFactory.setWXAppInstalled(true);
		WXAPIFactory.sentRequests.clear();
		try {
			touch(room.findViewById(R.id.share_layout), 1, 1);
			View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			dialog.findViewById(R.id.share_wx).performClick();
			// Starting the entry activity sends the request, which is then read from
			// `sentRequests`.
			start(WXEntryActivity.class, room);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
			assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
			assertTrue(req.message.title.endsWith("孕早期的营养补充"));
			// The shared request must target a chat session, carry the class title, and link the
			// share page for class id 1.
			assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("/v5/school/classshare?id=1"));
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}
	}
}
