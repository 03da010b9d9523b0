/*
 * Runs screen flows that rely on outside services: the media store for picking and cropping
 * photos, WebView pages and their bridge links, report lists and PDF downloads, and the chat app's
 * pay and share callbacks. Gallery serves a fixed MatrixCursor as the media store, and picture
 * writes real JPEG files for it to list. start builds an activity from a started intent after
 * checking its class. page reads the URL a WebView last loaded, and tap finds a link by id in that
 * HTML and hands it to the WebView's client as a click would. Results between activities are
 * passed by hand with receiveResult.
 */
package com.ixtenia.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.croptools.CropImageActivity;
import com.ixtenia.android.person.PersonOrderActivity;
import com.ixtenia.android.person.PersonReportListActivity;
import com.ixtenia.android.person.order.OrderDetailActivity;
import com.ixtenia.android.photo.activity.PhotoAlbumActivity;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.pay.PayChooseActivity;
import com.ixtenia.android.school.PublishActivity;
import com.ixtenia.android.web.NIFTYActivity;
import com.ixtenia.android.web.ShowReportActivity;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.ixtenia.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WidgetsTest extends AppTestBase {

	/** 图库：媒体库里登记的图片（一个相机文件夹） */
	public static class Gallery extends ContentProvider {
		/**
		 * The rows are static, so rows added by one test stay for the rest of the run.
		 */
		static final MatrixCursor rows = new MatrixCursor(
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });

		public boolean onCreate() { return true; }
		/**
		 * Every argument is ignored; each query returns the same cursor, rewound to position -1 so
		 * the reader starts at the first row.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
		public String getType(Uri u) { return "image/jpeg"; }
		/**
		 * Writes change nothing: insert returns null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}


	/**
	 * Writes a 60x40 JPEG at quality 90 into DCIM/Camera on external storage, creating the folder
	 * first if it is missing, and returns the file.
	 */
	private static File picture(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The activity gets a copy of the intent rather than the object the test still holds.
		return Robolectric.buildActivity(type, new Intent(intent)).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The page the WebView last loaded, as the stand-in serves it. */
	private static String page(WebView web) throws Exception {
		// Opens the last loaded URL through java.net and reads the whole body as UTF-8, so that
		// URL must be reachable from the test JVM.
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Taps the page's link with that id: the WebView hands its address to the app's client. */
	private static void tap(WebView web, String html, String id) {
		// Matches only links written exactly as id='x' href='...' with single quotes, and captures
		// the href up to the next quote.
		Matcher m = Pattern.compile("id='" + id + "' href='([^']+)'").matcher(html);
		assertTrue("no link " + id, m.find());
		// The app's WebViewClient is called directly; idle() then runs anything it posted.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, m.group(1));
		idle();
	}

	@Test
	public void albumPicksTwoPhotosForThePostAndCropReturnsOne() throws Exception {
		// Three files in the Camera bucket are listed before the provider is registered under
		// MediaStore.AUTHORITY.
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			Gallery.rows.addRow(new Object[] { picture(name).getAbsolutePath(), "Camera" });
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// Bimp.tempSelectBitmap is static selection state. It is cleared so that selections from
		// earlier tests do not change the counts.
		Bimp.tempSelectBitmap.clear();

		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
				new Intent().putExtra("visit_type", PublishActivity.VISIT_FOR_GROUND)).setup().get();
		GridView pics = (GridView) publish.findViewById(R.id.add_pic);
		// Clicking position 0, the add cell, opens the dialog whose Photo item starts the album.
		pics.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(publish).getNextStartedActivity();
		PhotoAlbumActivity album = start(PhotoAlbumActivity.class, pick);
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(3, grid.getAdapter().getCount());
		// Toggling two of the three cells selects two photos.
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			((ToggleButton) cell.findViewById(R.id.toggle_button)).performClick();
		}
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
		// The album's result code and intent are delivered to the publish screen by hand.
		shadowOf(publish).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// 两张图片，加上“添加”格
		assertEquals(3, pics.getAdapter().getCount());

		signIn("13800000041");
		ChangeHomeBgActivity bg = Robolectric.buildActivity(ChangeHomeBgActivity.class,
				new Intent().putExtra("enterType", 2)).setup().get();
		bg.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent gallery = shadowOf(bg).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The first selected photo's file is returned as the gallery's answer, and the screen then
		// starts the crop action.
		Uri chosen = Uri.fromFile(new File(Bimp.tempSelectBitmap.get(0).getImagePath()));
		shadowOf(bg).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent cropIntent = shadowOf(bg).getNextStartedActivity();
		assertEquals("android.intent.action.CROPIMAGE", cropIntent.getAction());

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, new Intent(cropIntent)).setup().get();
		crop.findViewById(R.id.tv_save).performClick();
		idle(); // the posted write runs and sets the result
		// The crop result goes back to bg, which finishes with crop_image_uri. The saved file is
		// named after the source, so a.jpg gives a_crop_image.jpg.
		shadowOf(bg).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		idle();
		Uri uri = shadowOf(bg).getResultIntent().getParcelableExtra("crop_image_uri");
		assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());
		assertTrue(uri.getPath().endsWith("/a_crop_image.jpg"));
		assertTrue(new File(uri.getPath()).exists());
	}

	@Test
	public void bannerPageLogsInThroughTheBridgeAndCloses() throws Exception {
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		// The expert tab's banner fills asynchronously, so the test waits until the pager has a
		// child to click.
		main.findViewById(R.id.ilove_expert).performClick();
		idle();
		android.support.v4.view.ViewPager banner = (android.support.v4.view.ViewPager) main.findViewById(R.id.speekviewPager);
		waitFor(() -> banner.getChildCount() > 0);
		banner.getChildAt(0).performClick();
		NIFTYActivity nifty = start(NIFTYActivity.class, shadowOf(main).getNextStartedActivity());
		// The title bar is searched from the decor view.
		assertEquals("精彩活动", text(nifty.getWindow().getDecorView(), R.id.title_desc));
		WebView web = (WebView) nifty.findViewById(R.id.main_web_view);
		String html = page(web);
		assertTrue(html.contains("专家义诊周"));

		tap(web, html, "login");
		// The login link starts LoginActivity for a result, so the intent is taken from the
		// for-result queue.
		Intent loginIntent = shadowOf(nifty).getNextStartedActivityForResult().intent;
		LoginActivity login = start(LoginActivity.class, loginIntent);
		server.userByMobile("13800000042"); // a registered number (login answers 10 for others)
		((TextView) login.findViewById(R.id.input_mobile)).setText("13800000042");
		((TextView) login.findViewById(R.id.verif_text)).setText(server.newSmsCode("13800000042"));
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// After the result, the page is reloaded with &__session= and the new session appended to
		// its URL.
		shadowOf(nifty).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		String session = UserInfoUtils.get(nifty).getSession();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&__session=" + session));
		html = page(web);

		tap(web, html, "checkLogin");
		// Each bridge call answers through a javascript: URL that calls BaicareJSBridge.callback
		// with a request number and a value and ends with a space. checkLogin answers true, and
		// getSession answers the quoted session.
		assertEquals("javascript:BaicareJSBridge.callback(2,true) ", shadowOf(web).getLastLoadedUrl());
		tap(web, html, "getSession");
		assertEquals("javascript:BaicareJSBridge.callback(3,'" + session + "') ", shadowOf(web).getLastLoadedUrl());
		tap(web, html, "closeWebview");
		assertTrue(nifty.isFinishing());
	}

	@Test
	public void reportListOpensTheElectronicReportPage() throws Exception {
		signIn("13800000043");
		PersonReportListActivity reports = Robolectric.buildActivity(PersonReportListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) reports.findViewById(R.id.person_report_list)).getRefreshableView();
		// Waits until a data row exists beyond the header and footer views. The first data row
		// sits at index getHeaderViewsCount().
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.report_layout).performClick();
		ShowReportActivity report = start(ShowReportActivity.class, shadowOf(reports).getNextStartedActivity());
		assertEquals("检测报告", text(report.getWindow().getDecorView(), R.id.title_desc));
		// The report page the WebView loaded must contain the order number.
		assertTrue(page((WebView) report.findViewById(R.id.main_web_view)).contains("订单号：20160301001"));
	}

	@Test
	public void orderReportIsDownloadedSavedAndOpened() throws Exception {
		signIn("13800000044");
		PersonOrderActivity orders = Robolectric.buildActivity(PersonOrderActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.person_order_list)).getRefreshableView();
		waitFor(() -> rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.order_item).performClick();
		OrderDetailActivity detail = start(OrderDetailActivity.class, shadowOf(orders).getNextStartedActivity());
		// The detail loads asynchronously, and the result text appears once it has arrived.
		waitFor(() -> "检测结果正常".equals(text(detail.getWindow().getDecorView(), R.id.tv_od_result)));

		detail.findViewById(R.id.tv_od_download).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The download dialog shows progress. Its state text is polled until it shows the finished
		// message, and then the sure button opens the file.
		waitFor(() -> "下载完成".equals(text(dialog.getWindow().getDecorView(), R.id.tv_download_state)));
		dialog.findViewById(R.id.btn_dialog_sure).performClick();
		Intent open = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/pdf", open.getType());
		File saved = new File(open.getData().getPath());
		// The saved path is made of external storage, ilove/Report, a folder named after the order
		// number, and a fixed file name. The body must start with %PDF.
		assertEquals(Environment.getExternalStorageDirectory() + "/ilove/Report/20160301001/电子报告单.pdf", saved.getPath());
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("%PDF"));

		// 已下载的报告单直接打开
		detail.findViewById(R.id.tv_od_download).performClick();
		// A second tap finds the saved file and opens it directly; the latest dialog is still the
		// first one, so no new dialog was shown.
		assertEquals(saved.getPath(), shadowOf(detail).getNextStartedActivity().getData().getPath());
		assertTrue(ShadowDialog.getLatestDialog() == dialog);
	}

	@Test
	public void payResultFromTheChatAppShowsUnpaid() {
		signIn("13800000045");
		PayChooseActivity choose = Robolectric.buildActivity(PayChooseActivity.class,
				new Intent().putExtra("order_id", "20160520003")).setup().get();
		// 聊天应用付款后回到本应用的支付结果页；付款插件默认回答未付款
		Intent answer = new Intent(choose, WXPayEntryActivity.class).putExtra(WXAPIFactory.EXTRA_COMMAND_TYPE, 5);
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals("付款失败，点击返回.", text(result.getWindow().getDecorView(), R.id.pay_result));
		assertEquals("返回", text(result.getWindow().getDecorView(), R.id.pay_back));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// The static MainContentActivity.payRefresh must stay false after a failed payment.
		assertTrue(!MainContentActivity.payRefresh);
		// A paystatus post is still expected. server.log is read under the server's lock while
		// polling.
		waitFor(() -> { synchronized (server) { return server.log.contains("POST /v3/order/paystatus"); } });

		result.findViewById(R.id.pay_back).performClick();
		assertTrue(result.isFinishing());
		// Back closes only the result screen, and the choose screen stays open.
		assertTrue(!choose.isFinishing());
	}

	@Test
	public void shareGoesToTheChatAppOnlyWhenInstalled() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("WX_WEB", "http://example.test/a").putExtra("WX_FLAG", 1).putExtra("articelTitle", "孕期知识");
		// WXAPIFactory's installed flag and sentRequests are static. The test clears the requests
		// and sets the flag back to false at the end, so other tests start the same way.
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.sentRequests.clear();
		Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
		// When the app is not installed, nothing is sent and the failure toast shows.
		assertEquals(0, WXAPIFactory.sentRequests.size());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.setWXAppInstalled(true);
		WXEntryActivity sender = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		// WX_FLAG 1 selects the timeline scene. The title and page URL come from the intent's
		// extras.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("孕期知识", req.message.title);
		assertEquals("http://example.test/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		// The reply to the share arrives as an activity start on the application. Building
		// WXEntryActivity from it shows the success toast and finishes the sender.
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sender.isFinishing());
		WXAPIFactory.setWXAppInstalled(false);
	}
}
