package com.ixtenia.android.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ToggleButton;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.R;
import com.ixtenia.android.croptools.ChangeHomeBgActivity;
import com.ixtenia.android.croptools.CropImageActivity;
import com.ixtenia.android.download.DownLoadDialog;
import com.ixtenia.android.photo.activity.PhotoAlbumActivity;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.web.NIFTYActivity;
import com.ixtenia.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class WidgetsTest extends AppTestBase {

	/** 图库：媒体库里登记的图片（一个相机文件夹） */
	public static class Gallery extends ContentProvider {
		static final MatrixCursor rows = new MatrixCursor(
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME });

		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { rows.moveToPosition(-1); return rows; }
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static File picture(String name) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	@Test
	public void albumPicksTwoPhotosAndCropReturnsOne() throws Exception {
		for (String name : new String[] { "a.jpg", "b.jpg", "c.jpg" })
			Gallery.rows.addRow(new Object[] { picture(name).getAbsolutePath(), "Camera" });
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		Bimp.tempSelectBitmap.clear();

		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			((ToggleButton) cell.findViewById(R.id.toggle_button)).performClick();
		}
		album.findViewById(R.id.ok_button).performClick();
		assertEquals(2, shadowOf(album).getResultCode());
		assertEquals(2, Bimp.tempSelectBitmap.size());

		signIn("13800000041");
		ChangeHomeBgActivity bg = Robolectric.buildActivity(ChangeHomeBgActivity.class).setup().get();
		bg.findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent pick = shadowOf(bg).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri chosen = Uri.fromFile(new File(Bimp.tempSelectBitmap.get(0).getImagePath()));
		shadowOf(bg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
		Intent cropIntent = shadowOf(bg).getNextStartedActivity();
		assertEquals("android.intent.action.CROPIMAGE", cropIntent.getAction());

		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.tv_save).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		shadowOf(bg).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
		idle();
		Uri uri = shadowOf(bg).getResultIntent().getParcelableExtra("crop_image_uri");
		assertEquals(Activity.RESULT_OK, shadowOf(bg).getResultCode());
		assertTrue(uri.getPath().endsWith("/a_crop_image.jpg"));
		assertTrue(new File(uri.getPath()).exists());
	}

	@Test
	public void bridgeAnswersThePageWithTheSession() {
		signIn("13800000042");
		Intent intent = new Intent().putExtra("operaUrl", server.url() + "/v1/nifty/activity");
		NIFTYActivity nifty = Robolectric.buildActivity(NIFTYActivity.class, intent).setup().get();
		WebView web = (WebView) nifty.findViewById(R.id.main_web_view);
		String session = com.ixtenia.android.beans.UserInfoUtils.get(nifty).getSession();
		assertEquals(server.url() + "/v1/nifty/activity?__session=" + session, shadowOf(web).getLastLoadedUrl());

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "baicarejsbridge://getSession/2");
		assertEquals("javascript:BaicareJSBridge.callback(2,'" + session + "') ", shadowOf(web).getLastLoadedUrl());
		// 普通链接照常在本页打开
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.url() + "/v1/gene/electronic?orderid=5");
		assertEquals(server.url() + "/v1/gene/electronic?orderid=5", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void reportDownloadsAndIsRecorded() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File file = new File(Environment.getExternalStorageDirectory() + "/ilove/report/77", "电子报告单.pdf");
		new DownLoadDialog(host, server.url() + "/v1/gene/report.pdf?orderid=77", "/ilove/report/77", "77");
		waitFor(() -> host.getSharedPreferences("reportdownload", Context.MODE_PRIVATE).contains("77"));
		assertEquals(1, host.getSharedPreferences("reportdownload", Context.MODE_PRIVATE).getInt("77", 0));
		assertTrue(file.length() > 0);
	}

	@Test
	public void shareGoesToTheChatAppOnlyWhenInstalled() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("WX_WEB", "http://example.test/a").putExtra("WX_FLAG", 1).putExtra("articelTitle", "孕期知识");
		WXAPIFactory.setWXAppInstalled(false);
		WXAPIFactory.sentRequests.clear();
		Robolectric.buildActivity(WXEntryActivity.class, intent).setup();
		assertEquals(0, WXAPIFactory.sentRequests.size());
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		WXAPIFactory.setWXAppInstalled(true);
		WXEntryActivity sender = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("孕期知识", req.message.title);
		assertEquals("http://example.test/a", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sender.isFinishing());
		WXAPIFactory.setWXAppInstalled(false);
	}
}
