/*
 * Drives the community topic screens, their composer, post detail, search and "about me" lists as
 * Robolectric activities. The helpers count list items past header rows, count requests in
 * server.log by path, simulate a finger pull and read images back from the image loader's disk
 * cache. post() runs the composer end to end: each picked photo is a JPEG written into the path
 * the composer stores in SpeekPostsActivity.drr, and its bytes are returned. A later test compares
 * those bytes with what the detail screen downloads. Screens send results back with the codes the
 * tests assert: 21 after posting and 20 after deleting.
 */
package com.ixtenia.android.speak;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.person.PersonReportActivity;
import com.ixtenia.android.speek.SpeekOperatActActivity;
import com.ixtenia.android.speek.SpeekPostsActivity;
import com.ixtenia.android.speak.bean.MyPostsInfo;
import com.ixtenia.android.speak.bean.PostReplyInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SpeakTest extends AppTestBase {


	/** Items of a list with header rows (the pull-to-refresh header and the list's own). */
	private static int items(ListView list) {
		// A header wrapper is unwrapped so headers are not counted. For example, the topic list
		// with a pull header and a banner header counts its three topics.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
	}

	/** Requests of the app to a path so far. */
	private static long sent(String path) {
		// The log is read while holding server's monitor. Any writer that also synchronizes on
		// server cannot change it during the stream.
		synchronized (server) {
			// Counts the log lines ending with the path. Tests compare the count before and after
			// an action.
			return server.log.stream().filter(l -> l.endsWith(path)).count();
		}
	}

	/** Pulls a view down from its top, as a finger does. */
	private static void pull(View v) {
		// Actions are DOWN, MOVE, MOVE, UP at x 50 and y 10, 300, 600, 600 with one shared time: a
		// 590-pixel drag down.
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } }) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	/** The picture at an address as the app's image loader fetched it (its disk cache). */
	private static byte[] fetched(String url) throws Exception {
		// The loader downloads asynchronously, so the test waits until the URL has a cache file,
		// then returns its exact bytes.
		waitFor(() -> DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()) != null);
		return Files.readAllBytes(DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache()).toPath());
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Checks which screen was started, then sets it up with that same intent so its extras
		// reach it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Writes a post in the topic's composer, with photos picked from the album and cropped when asked, the first removed if asked; returns each photo's bytes, in the order picked. */
	private static List<byte[]> post(SpeakCommunicationActivity topic, String title, String content, int photos, boolean removeFirst) throws Exception {
		topic.findViewById(R.id.rlSendPosts).performClick();
		SpeekPostsActivity composer = next(topic, SpeekPostsActivity.class);
		EditText titleEdit = (EditText) composer.findViewById(R.id.etPostsTitle);
		titleEdit.setText(title);
		((EditText) composer.findViewById(R.id.etPostsContent)).setText(content);
		titleEdit.requestFocus();
		// Robolectric's getCurrentFocus reads the shadow's focus, so it is set alongside
		// requestFocus.
		shadowOf(composer).setCurrentFocus(titleEdit);
		List<byte[]> picked = new ArrayList<byte[]>();
		for (int i = 0; i < photos; i++) {
			// the cell after the photos is "add a photo": album, then the crop app writes the file it was given
			((GridView) composer.findViewById(R.id.gvPostsImg)).performItemClick(null, i, 0);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.item_popupwindows_Photo).performClick();
			// The album answers RESULT_OK with a content URI. The composer then adds a file path
			// to drr and asks for a crop into it.
			shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			String file = SpeekPostsActivity.drr.get(SpeekPostsActivity.drr.size() - 1);
			FileOutputStream out = new FileOutputStream(file);
			// The width is 8·(i+1), so each photo differs: 8, 16, 24 and 32 pixels wide for four
			// picks, at 8 pixels high.
			Bitmap.createBitmap(8 + 8 * i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			picked.add(Files.readAllBytes(Paths.get(file)));
			// the crop keeps the frame's shape
			Intent crop = shadowOf(composer).getNextStartedActivityForResult().intent;
			// Checks the crop's output has the aspect ratio it requests, by cross-multiplying. For
			// example, aspect 1:1 needs outputX equal to outputY.
			assertEquals(crop.getIntExtra("outputX", 0) * crop.getIntExtra("aspectY", 0), crop.getIntExtra("outputY", 0) * crop.getIntExtra("aspectX", 0));
			// The crop result carries an empty intent. The file at the drr path was already
			// written above.
			shadowOf(composer).receiveResult(crop, Activity.RESULT_OK, new Intent());
		}
		if (removeFirst) {
			GridView grid = (GridView) composer.findViewById(R.id.gvPostsImg);
			// Each cell's delete button removes that photo. picked drops the same entry, so it
			// mirrors the photos kept.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.item_grida_bt).performClick();
			picked.remove(0);
		}
		composer.findViewById(R.id.title_opera).performClick();
		waitFor(composer::isFinishing);
		assertEquals(21, shadowOf(composer).getResultCode());
		// Passing code 21 to the topic screen's pending request lets it reload its posts.
		shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent, 21, null);
		return picked;
	}

	@Test
	public void topicHomeListsTopicsAndOpensOneAndABannerOpensItsPost() throws Exception {
		// No user signs in here: topic lists and banners load without one.
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.ilove_speak).performClick();
		idle();
		ListView topics = list(main, R.id.lvMoreArticle);
		waitFor(() -> items(topics) == 3);
		// a pull from the top asks for the topics again
		PullToRefreshListView refresh = (PullToRefreshListView) main.findViewById(R.id.lvMoreArticle);
		long asked = sent("/community/classify");
		pull(refresh);
		waitFor(() -> !refresh.isHeaderShown() && items(topics) == 3);
		// Exactly one more classify request: the pull asked for the topics once.
		assertEquals(asked + 1, sent("/community/classify"));
		// rows start at position 2, after the pull header and the banner header
		topics.performItemClick(null, 2, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SpeakCommunicationActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("classifyId", 0));
		// the first banner links into a post
		ViewPager banners = (ViewPager) main.findViewById(R.id.speekviewPager);
		// Banner pages exist only after their data arrives.
		waitFor(() -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();
		Intent post = shadowOf(main).getNextStartedActivity();
		assertEquals(SpeakCommunicationDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(5001, post.getIntExtra("communityId", 0));
		// the second opens a page of the stand-in: post 5002's
		banners.getChildAt(1).performClick();
		WebView page = (WebView) next(main, SpeekOperatActActivity.class).findViewById(R.id.operaWebview);
		// Fetches the URL the web view loaded and checks the page text for the post title.
		assertTrue(new String(new URL(shadowOf(page).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8)
				.contains("辅食添加的顺序"));
	}

	@Test
	public void twoPostsAreListedSearchedOpenedPraisedCommentedAndOneDeleted() throws Exception {
		signIn("13900000001");
		Intent in = new Intent().putExtra("classifyName", "孕期交流").putExtra("classifyId", 1);
		SpeakCommunicationActivity topic = Robolectric.buildActivity(SpeakCommunicationActivity.class,
				in.setClassName("com.ixtenia.android", SpeakCommunicationActivity.class.getName())).setup().get();
		ListView posts = list(topic, R.id.lvCommunication);
		post(topic, "孕早期的饮食", "多吃蔬菜水果", 0, false);
		// Four photos are picked and the first is removed, so three are posted. photos holds their
		// bytes in the order picked.
		List<byte[]> photos = post(topic, "孕晚期的运动", "每天散步半小时", 4, true);
		waitFor(() -> items(posts) == 2);

		topic.findViewById(R.id.title_img_oper).performClick();
		SpeakSearchActivity search = next(topic, SpeakSearchActivity.class);
		// typed a letter at a time: two searches at once, each answering its first page with the same post
		long asked = sent("/community/searchlist");
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("运");
		((EditText) search.findViewById(R.id.etSearchEnter)).setText("运动");
		ListView found = list(search, R.id.lvHistory);
		// Two searches went out, one per text change, and at least one answer has filled the list.
		waitFor(() -> sent("/community/searchlist") == asked + 2 && found.getAdapter() != null && items(found) >= 1);
		// settle(500) gives the later answer time to land. The single-item assertion then shows
		// the two answers did not both add the post.
		settle(500);
		assertEquals(1, items(found));

		// the newest post is first: open it
		posts.performItemClick(null, 2, 0);
		SpeakCommunicationDetailActivity detail = next(topic, SpeakCommunicationDetailActivity.class);
		TextView title = (TextView) detail.findViewById(R.id.tvDetailTitle);
		waitFor(() -> "孕晚期的运动".equals(title.getText().toString()));
		// Three pictures, one per kept photo.
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.llDetailPic)).getChildCount());
		// the pictures come back as the photos kept, in the order picked
		((LinearLayout) detail.findViewById(R.id.llDetailPic)).getChildAt(0).performClick();
		String[] shown = shadowOf(detail).getNextStartedActivity().getStringArrayExtra("ImageUrls");
		for (int i = 0; i < 3; i++) {
			// Each downloaded picture must match the uploaded bytes exactly, in the order picked.
			assertArrayEquals(photos.get(i), fetched(shown[i]));
		}

		// The title's extra button praises the post, and the count goes to 1.
		detail.findViewById(R.id.title_ext).performClick();
		TextView praise = (TextView) detail.findViewById(R.id.tvPraiseCount);
		waitFor(() -> "1".equals(praise.getText().toString()));

		EditText reply = (EditText) detail.findViewById(R.id.etInputReport);
		reply.requestFocus();
		shadowOf(detail).setCurrentFocus(reply); // Robolectric's getCurrentFocus reads only this
		reply.setText("我也每天散步");
		// with a picture from the album
		detail.findViewById(R.id.ivTakePhone).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		// The album returns a file URI to a drawable in the source tree. The screen prepares the
		// upload file at its private savePicPath.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/camera_dafault.png"))));
		// The prepared file is read through reflection, to compare it with what the posted
		// comment's image later downloads as.
		byte[] sentPicture = Files.readAllBytes(Paths.get((String) ReflectionHelpers.getField(detail, "savePicPath")));
		detail.findViewById(R.id.btnDetailOK).performClick();
		ListView comments = list(detail, R.id.lvSpeekReport);
		// Position 2 is the first comment after two header rows. The wait also requires it to be
		// filled, not empty.
		waitFor(() -> items(comments) == 1 && !((PostReplyInfo) comments.getItemAtPosition(2)).isEmpty());
		assertArrayEquals(sentPicture, fetched(((PostReplyInfo) comments.getItemAtPosition(2)).getImages().get(0).getOrigin_url()));

		detail.findViewById(R.id.tvDetailDelete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		waitFor(detail::isFinishing);
		// Deleting finishes the detail screen with code 20. Its result intent is handed back to
		// the topic screen, which drops the post.
		assertEquals(20, shadowOf(detail).getResultCode());
		shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent, 20,
				shadowOf(detail).getResultIntent());
		assertEquals(1, items(posts));
		// Exactly one delete request was sent for the one confirmation.
		assertEquals(1, server.log.stream().filter(l -> l.endsWith("/community/deletecommunity")).count());
	}

	@Test
	public void emptyPostTitleIsRefused() {
		signIn("13900000002");
		Intent in = new Intent().putExtra("classifyName", "育儿经验").putExtra("classifyId", 2)
				.setClassName("com.ixtenia.android", SpeakCommunicationActivity.class.getName());
		SpeakCommunicationActivity topic = Robolectric.buildActivity(SpeakCommunicationActivity.class, in).setup().get();
		topic.findViewById(R.id.rlSendPosts).performClick();
		SpeekPostsActivity composer = next(topic, SpeekPostsActivity.class);
		((EditText) composer.findViewById(R.id.etPostsContent)).setText("只有内容");
		composer.findViewById(R.id.title_opera).performClick();
		assertEquals("标题或内容不能为空", ShadowToast.getTextOfLatestToast());
		// The refused post leaves the composer open.
		assertTrue(!composer.isFinishing());
	}

	@Test
	public void myPostsAndMyPraisedPostsAreListed() {
		signIn("13900000003");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.ilove_speak).performClick();
		idle();
		// the entry answers once the topics are in
		waitFor(() -> items(list(main, R.id.lvMoreArticle)) == 3);
		main.findViewById(R.id.rlSpeekMyposts).performClick();
		SpeakAboutMeActivity me = next(main, SpeakAboutMeActivity.class);
		ListView mine = list(me, R.id.lv_publish);
		ListView praised = list(me, R.id.lv_praise);
		// Each list's adapter is set only after its data arrives, so both are waited for before
		// counting.
		waitFor(() -> mine.getAdapter() != null && praised.getAdapter() != null);
		assertEquals(1, items(mine));
		// getItemAtPosition(1) skips the single header row before the first post.
		assertEquals("辅食添加的顺序", ((MyPostsInfo) mine.getItemAtPosition(1)).getTitle());
		assertEquals(1, items(praised));
		assertEquals("新手妈妈必读：宝宝睡眠指南", ((MyPostsInfo) praised.getItemAtPosition(1)).getTitle());
		// a row opens the post's detail for a result
		praised.performItemClick(null, 1, 0);
		Intent open = shadowOf(me).getNextStartedActivity();
		assertEquals(5001, open.getIntExtra("communityId", 0));
		// Opened from the about-me list, the detail intent carries req_type 7 along with the post
		// id.
		assertEquals(7, open.getIntExtra("req_type", 0));
		// reporting that post twice: the second is refused
		SpeakCommunicationDetailActivity other = Robolectric.buildActivity(SpeakCommunicationDetailActivity.class, open).setup().get();
		// Reporting the same post twice: the first report succeeds and the second is refused, each
		// through a new report screen.
		for (String answer : new String[] { "举报成功!", "不能重复举报" }) {
			other.findViewById(R.id.tvDetailReport).performClick();
			PersonReportActivity report = next(other, PersonReportActivity.class);
			report.findViewById(R.id.rlReport2).performClick();
			report.findViewById(R.id.title_opera).performClick();
			waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
