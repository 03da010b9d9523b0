/*
 * Drives the school tab's playground web pages the way a user would and checks what the app does
 * in response. It pulls bridge links out of the served HTML, hands them to the WebView client, and
 * then starts each activity the app queued using Robolectric. `playground` and `openPost` get from
 * the school fragment to one post's page. `pickPhoto` feeds a photo to the publish screen through
 * the static `Bimp.tempSelectBitmap` list. Each test signs in with its own number before
 * `openSchool`, which sets the `main` field that `start` and `receiveResult` depend on.
 */
package com.ixtenia.android.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtenia.android.R;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.ImageItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class GroundWebActivityTest extends SchoolTestBase {

	/**
	 * The playground tab must be clicked and a frame let pass before the web view is looked up, so
	 * the pager has laid out that page.
	 */
	WebView playground(SchoolFragment school) {
		school.getView().findViewById(R.id.tv_playground).performClick();
		frame();
		return (WebView) school.getView().findViewById(R.id.ground_web_view);
	}

	/** Follows a post's link on a playground page into GroundWebActivity. */
	GroundWebActivity openPost(WebView web, String text, Activity from) throws Exception {
		String html = page(web);
		int at = html.indexOf(text);
		// Takes the href of the anchor nearest before the post's text: the last `href="` before
		// it, plus 6 to skip those six characters, up to the last `">` before it. For example, `<a
		// href="d?id=9">Hi` with text "Hi" gives `d?id=9`. If the text is absent, `at` is -1 and
		// the substring call throws.
		String link = html.substring(html.lastIndexOf("href=\"", at) + 6, html.lastIndexOf("\">", at));
		bridge(web, link);
		// The intent is read from `from`, so callers must pass the activity whose web view showed
		// the link: `main` for the playground tab, or the my-playground screen.
		GroundWebActivity post = start(GroundWebActivity.class, from);
		assertTrue(shadowOf((WebView) post.findViewById(R.id.main_web_view)).getLastLoadedUrl().contains("/v5/school/eventdetail?id="));
		return post;
	}

	@Test
	public void playgroundPostWithEmojiIsPublishedAndListed() throws Exception {
		signIn("13900003001");
		SchoolFragment school = openSchool();
		WebView web = playground(school);
		tapLink(web, page(web), "newPlayground");
		// Peek leaves the intent queued so `start` can still consume it. The kept reference is
		// later needed to return the publish result to `main`.
		Intent publishIntent = shadowOf(main).peekNextStartedActivity();
		PublishActivity publish = start(PublishActivity.class, main);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.add_pic).getVisibility());

		publish.findViewById(R.id.show_emoji).performClick();
		// Lets the delayed opening of the emoji panel run before its visibility is checked.
		pass(400);
		assertEquals(View.VISIBLE, publish.findViewById(R.id.emoji_layout).getVisibility());
		ViewPager emojiPager = (ViewPager) publish.findViewById(R.id.emoji_container);
		assertEquals(5, emojiPager.getAdapter().getCount());
		GridView firstPage = null;
		// Walks the children from last to first and keeps the last one assigned. The result is the
		// GridView with the lowest child index.
		for (int i = emojiPager.getChildCount() - 1; i >= 0; i--) {
			if (emojiPager.getChildAt(i) instanceof GridView) {
				firstPage = (GridView) emojiPager.getChildAt(i);
			}
		}
		// If the pager has laid out no grid yet, the adapter is asked for its page at position 1
		// directly.
		if (firstPage == null) {
			firstPage = (GridView) emojiPager.getAdapter().instantiateItem(emojiPager, 1);
		}
		// Clicking cell 0 inserts that emoji's bracketed tag into the edit text. The assertion
		// below expects it ahead of the appended text.
		firstPage.performItemClick(null, 0, 0);
		TextView edit = (TextView) publish.findViewById(R.id.content_edit);
		edit.append("第一次胎动");
		assertEquals("[微笑]第一次胎动", edit.getText().toString());

		publish.findViewById(R.id.title_opera).performClick();
		waitFor(publish::isFinishing);
		// -1 is `Activity.RESULT_OK`. Delivering it with the kept intent makes the fragment reload
		// the playground. The web view is then looked up again rather than reused.
		shadowOf(main).receiveResult(publishIntent, -1, null);
		frame();
		web = (WebView) school.getView().findViewById(R.id.ground_web_view);
		assertTrue(page(web).contains("[微笑]第一次胎动"));
	}

	@Test
	public void postOptionsCollectAndReport() throws Exception {
		signIn("13900003002");
		GroundWebActivity post = openPost(playground(openSchool()), "今天第一次感觉到胎动啦", main);
		WebView web = (WebView) post.findViewById(R.id.main_web_view);
		assertEquals(View.VISIBLE, post.findViewById(R.id.title_more).getVisibility());

		// The count is taken before the click, so the wait below needs one new request from this
		// tap, whatever was sent earlier.
		int asked = count("/v5/teacher/playgroundoperate");
		post.findViewById(R.id.title_more).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor(() -> count("/v5/teacher/playgroundoperate") > asked);
		settle(1000);
		assertEquals("收藏", ((TextView) dialog.findViewById(R.id.collect_des)).getText().toString());
		// Delete is disabled on this post, unlike on the user's own post in the next test, where
		// the wait enables it.
		assertTrue(!dialog.findViewById(R.id.ground_delete).isEnabled());
		dialog.findViewById(R.id.ground_collect).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));

		tapLink(web, page(web), "reportComment");
		waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		tapLink(web, page(web), "newComment");
		// This consumes the queued intent. `comment_type` 4 is what the comment link passes to
		// `PublishActivity`.
		Intent comment = shadowOf(post).getNextStartedActivity();
		assertEquals(PublishActivity.class.getName(), comment.getComponent().getClassName());
		assertEquals(4, comment.getIntExtra("comment_type", 0));
	}

	@Test
	public void ownPostWithAPhotoIsInMyPlaygroundAndCanBeDeleted() throws Exception {
		signIn("13900003003");
		SchoolFragment school = openSchool();
		WebView web = playground(school);
		tapLink(web, page(web), "newPlayground");
		// The list is static and outlives screens and tests. Clearing it puts the add cell at
		// index 0 for `pickPhoto` and keeps photos from earlier runs out of this post.
		Bimp.tempSelectBitmap.clear();
		PublishActivity publish = start(PublishActivity.class, main);
		((TextView) publish.findViewById(R.id.content_edit)).setText("待删的帖子");
		pickPhoto(publish);
		publish.findViewById(R.id.title_opera).performClick();
		waitFor(publish::isFinishing);

		school.getView().findViewById(R.id.my_ground).performClick();
		// Peeked rather than taken, so `start` still gets the intent and the test can check its
		// `target_url` at the end.
		Intent mineIntent = shadowOf(main).peekNextStartedActivity();
		GroundWebActivity mine = start(GroundWebActivity.class, main);
		WebView mineWeb = (WebView) mine.findViewById(R.id.main_web_view);
		GroundWebActivity post = openPost(mineWeb, "待删的帖子", mine);
		// Splitting on `<img ` yields one more piece than there are tags, so minus one counts the
		// images; exactly the one picked photo is expected.
		assertEquals(1, page((WebView) post.findViewById(R.id.main_web_view)).split("<img ").length - 1);
		post.findViewById(R.id.title_more).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		waitFor(() -> dialog.findViewById(R.id.ground_delete).isEnabled());
		dialog.findViewById(R.id.ground_delete).performClick();
		waitFor(post::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// 34 is the code the post screen finishes with after a delete. Passing it to the list
		// screen with the post's own intent makes that list drop the deleted post.
		assertEquals(34, shadowOf(post).getResultCode());
		shadowOf(mine).receiveResult(post.getIntent(), 34, null);
		assertTrue(!page(mineWeb).contains("待删的帖子"));
		assertTrue(mineIntent.getStringExtra("target_url").endsWith("/v5/school/myplayground"));
	}

	/** Picks a photo in the album the publish screen opens; the album hands it on in Bimp, as PhotoAlbumActivity does. */
	static void pickPhoto(PublishActivity p) throws Exception {
		((GridView) p.findViewById(R.id.add_pic)).performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
		// The add cell sits after the photos already picked, at index `tempSelectBitmap.size()`.
		// Its dialog offers the album entry clicked here.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(p).getNextStartedActivity();
		// Writes a 40×30 JPEG into the app's cache directory. This gives the item a real file path
		// to upload.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ground.jpg");
		try (FileOutputStream f = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getAbsolutePath());
		Bimp.tempSelectBitmap.add(item);
		// The album result is delivered only after the item is in `Bimp`, because the publish
		// screen reads the picked photos from there.
		shadowOf(p).receiveResult(album, 2, null);
	}
}
