/*
 * Drives the person-tab screens as Robolectric activities. Each test signs in with a mobile number
 * no other test in this class uses, so records, follows, favourites and orders made in one test
 * never reach another. Screens are chained by taking the intent an activity started and opening it
 * with open(), and results go back through receiveResult. Checks on loaded data go through waitFor
 * rather than asserting at once. Bimp.tempSelectBitmap is static state holding the chosen photos:
 * it is cleared before every test and grown by pickPhoto.
 */
package com.ixtenia.android.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.person.order.OrderDetailActivity;
import com.ixtenia.android.person.order.OrderHospitalActivity;
import com.ixtenia.android.photo.util.Bimp;
import com.ixtenia.android.photo.util.ImageItem;
import com.ixtenia.android.school.ClassRoomActivity;
import com.ixtenia.android.web.ShowReportActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The person tab and the screens it opens, run against the stand-in the way a person uses them. */
public class PersonTest extends AppTestBase {

	/** No photo chosen yet. */
	@Before
	public void clearChosenPhotos() {
		// The list is static, so photos picked in one test would stay for the next. pickPhoto
		// clicks the grid cell at the list's size, so leftover entries would shift that cell.
		Bimp.tempSelectBitmap.clear();
	}

	/**
	 * The id of whoever signed in last. Tests call this right after signIn to keep a user's id
	 * before switching to another user.
	 */
	private static String uid() {
		return UserInfoUtils.get(RuntimeEnvironment.getApplication()).getUid();
	}

	/**
	 * setup() runs the activity up to resumed. The extras in the intent are what the screen reads
	 * when it is created.
	 */
	private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Robolectric hands out each started intent once, so a second call returns the following
	 * start, or null when there is none.
	 */
	private static Intent next(android.app.Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/**
	 * Popups are tracked app-wide, so this is whichever popup the last click opened, on any
	 * screen.
	 */
	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/**
	 * An earlier toast stays the answer until a new one is shown. Waits on a toast text therefore
	 * only pass once the expected text replaces it.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The row views of a pull-to-refresh list, without its header rows. */
	private static View row(ListView list, int row) {
		// The adapter of a list with headers counts the headers first. With h header views, row 0
		// is adapter position h. A fresh view is built (convertView null), but the adapter binds
		// its click listeners, so clicks on it still act.
		return list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
	}

	/** Picks a photo in the album the publish screen opens; the album hands it on in Bimp, as PhotoAlbumActivity does. */
	/** Pulls a list down from its top, as a finger does. */
	private static void pull(View v) {
		// Every event shares down time and event time t. Actions 0, 2, 2, 1 are ACTION_DOWN, MOVE,
		// MOVE, UP at x 50, with y going 10, 300, 600, 600: a 590-pixel drag down from near the
		// top.
		long t = android.os.SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { 0, 10 }, { 2, 300 }, { 2, 600 }, { 1, 600 } }) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}

	/**
	 * Clicks the cell just after the chosen photos, which opens the popup, and picks the album
	 * entry. Instead of running the album, it writes a 40×30 JPEG, adds it to Bimp and reports
	 * back to the album request.
	 */
	private static void pickPhoto(PersonRecordPhotoActivity p) throws Exception {
		((GridView) p.findViewById(R.id.gvPostsImg)).performItemClick(null, Bimp.tempSelectBitmap.size(), 0);
		popup().findViewById(R.id.item_popupwindows_Photo).performClick();
		Intent album = shadowOf(p).getNextStartedActivityForResult().intent;
		// The file is named after the current count, so repeated picks do not overwrite each
		// other: photo0.jpg, then photo1.jpg.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + Bimp.tempSelectBitmap.size() + ".jpg");
		try (FileOutputStream f = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		ImageItem item = new ImageItem();
		item.setImagePath(photo.getAbsolutePath());
		Bimp.tempSelectBitmap.add(item);
		// Result code 2 with null data: the photo reaches the screen through Bimp, not through the
		// intent.
		shadowOf(p).receiveResult(album, 2, null);
	}

	/** Publishes a growth record of the signed-in user with that many photos, as the upload screen does. */
	private static void publish(String text, int photos) throws Exception {
		// The controller is kept so the finished screen can be paused, stopped and destroyed
		// before the next publish builds a new one.
		ActivityController<PersonRecordPhotoActivity> c = Robolectric.buildActivity(PersonRecordPhotoActivity.class,
				new Intent().putExtra("req_type", 1)).setup();
		PersonRecordPhotoActivity p = c.get();
		((EditText) p.findViewById(R.id.etPostsContent)).setText(text);
		for (int i = 0; i < photos; i++) {
			pickPhoto(p);
		}
		// The title button submits. The screen finishing is the sign that the upload went through.
		p.findViewById(R.id.title_opera).performClick();
		waitFor(p::isFinishing);
		c.pause().stop().destroy();
	}

	@Test
	public void hubShowsTheUserAndOpensTheReportList() {
		signIn("13900002001");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		// Switches to the person tab. idle() runs what the click posted before the status text is
		// read.
		main.findViewById(R.id.ilove_mine).performClick();
		idle();
		assertEquals("我是孕妈咪", ((TextView) main.findViewById(R.id.mother_status)).getText().toString());
		// 一份结果异常、还没选医院的订单：红点
		waitFor(() -> main.findViewById(R.id.appointment_point).getVisibility() == View.VISIBLE);

		main.findViewById(R.id.report_layout).performClick();
		// The report row starts the report list. Its intent is checked, then opened by hand.
		Intent list = next(main);
		assertEquals(PersonReportListActivity.class.getName(), list.getComponent().getClassName());
		PersonReportListActivity reports = open(PersonReportListActivity.class, list);
		waitFor(() -> reports.adapter.getCount() == 2);
		// The first report's own layout opens the report page, not the list row itself.
		row(reports.person_report_list.getRefreshableView(), 0).findViewById(R.id.report_layout).performClick();
		assertEquals(ShowReportActivity.class.getName(), next(reports).getComponent().getClassName());
	}

	@Test
	public void publishedRecordsShowInMyGrowthRecord() throws Exception {
		signIn("13900002002");
		PersonRecordPhotoActivity empty = open(PersonRecordPhotoActivity.class, new Intent().putExtra("req_type", 1));
		// Submitting with no text and no photo is refused with a toast, before anything is sent.
		empty.findViewById(R.id.title_opera).performClick();
		assertEquals("上传内容不能为空", toast());
		publish("第一次胎动", 1);
		publish("宝宝会翻身了", 0);
		PersonRecordActivity records = open(PersonRecordActivity.class, new Intent());
		waitFor(() -> records.adapter.getCount() == 2);
		// The list is newest first: index 0 is the second record published, index 1 is the first,
		// which has its one photo.
		assertEquals("宝宝会翻身了", records.growthRecordList.get(0).getDescription());
		assertEquals(1, records.growthRecordList.get(1).getImage().size());
		// 时间轴上的年份标记按图标的大小显示
		TextView badge = (TextView) row(records.record_list.getRefreshableView(), 0).findViewById(R.id.time_line_icon);
		// A positive min width shows that the timeline year badge was sized.
		assertTrue(badge.getMinWidth() > 0);
	}

	@Test
	public void ordersShowTheirDetailAndChooseAHospital() {
		signIn("13900002003");
		PersonOrderActivity orders = open(PersonOrderActivity.class, new Intent());
		waitFor(() -> orders.adapter.getCount() == 3);

		// The order detail is opened straight by order id, not from a list row.
		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", "20160415002"));
		TextView result = (TextView) detail.findViewById(R.id.tv_od_result);
		// The failure text arrives asynchronously once the order loads. The operation button then
		// leads to choosing a hospital.
		waitFor(() -> detail.getString(R.string.order_result_failure).equals(result.getText().toString()));
		detail.findViewById(R.id.tv_order_opera).performClick();
		Intent choose = next(detail);
		assertEquals(OrderHospitalActivity.class.getName(), choose.getComponent().getClassName());

		OrderHospitalActivity hospital = open(OrderHospitalActivity.class, choose);
		ListView list = (ListView) hospital.findViewById(R.id.lv_order_hospital);
		waitFor(() -> list.getAdapter().getCount() == 5);
		// Submitting before a hospital is picked gives a toast and keeps the screen open.
		hospital.findViewById(R.id.title_opera).performClick();
		assertEquals("请选择一家医院", toast());
		// Position 1 with id 1. The hospital's name is later expected on the detail screen.
		list.performItemClick(null, 1, 1);
		hospital.findViewById(R.id.title_opera).performClick();
		waitFor(hospital::isFinishing);
		// The hospital screen's result intent is handed to the detail screen with code 0. The
		// detail screen then shows the chosen hospital on its operation button.
		shadowOf(detail).receiveResult(choose, 0, shadowOf(hospital).getResultIntent());
		assertTrue(((TextView) detail.findViewById(R.id.tv_order_opera)).getText().toString().contains("北京妇产医院"));
	}

	@Test
	public void chatSendsTextAndRefusesAnEmptyMessage() {
		signIn("13900002004");
		ContactXiaoaiActivity chat = open(ContactXiaoaiActivity.class, new Intent());
		// The adapter is created asynchronously with one existing message, so both null and count
		// are checked.
		waitFor(() -> chat.consultsAdapter != null && chat.consultsAdapter.getCount() == 1);
		// Sending with an empty input is refused with the screen's default-content toast.
		chat.findViewById(R.id.send).performClick();
		assertEquals(chat.getString(R.string.posts_content_dafault), toast());
		EditText input = (EditText) chat.findViewById(R.id.content_inputer);
		shadowOf(chat).setCurrentFocus(input); // 在输入框里打字时它有焦点
		input.setText("请问检测报告什么时候出来？");
		chat.findViewById(R.id.send).performClick();
		// The sent message makes a second row.
		waitFor(() -> chat.consultsAdapter.getCount() == 2);
	}

	@Test
	public void followedMothersAreListedAndHerPageBlacklistsAndReportsHer() {
		signIn("13900002005");
		// The two users' ids are captured, then a third user signs in to follow both.
		String first = uid();
		signIn("13900002010");
		String second = uid();
		signIn("13900002006");
		// After the loop, page is the second user's page. The blacklist and report checks below
		// use it.
		PersonOthersActivity page = null;
		for (String her : new String[] { first, second }) {
			PersonOthersActivity p = page = open(PersonOthersActivity.class, new Intent().putExtra("UID", her));
			TextView follow = (TextView) p.headlayout.findViewById(R.id.is_attention);
			// The follow label must first show the not-followed state, so the click toggles from a
			// loaded state.
			waitFor(() -> "关注TA".equals(follow.getText().toString()));
			follow.performClick();
			waitFor(() -> "已关注".equals(follow.getText().toString()));
		}
		PersonAttentionActivity follows = open(PersonAttentionActivity.class, new Intent());
		// Switches the follow list to its mothers tab before counting.
		follows.findViewById(R.id.mami).performClick();
		waitFor(() -> follows.mamiFrame.adapter.getCount() == 2);
		ListView mothers = follows.mamiFrame.expertList.getRefreshableView();
		mothers.performItemClick(null, 1, 0);
		// Only membership is checked: the list order of the two followed mothers is not pinned.
		assertTrue(Arrays.asList(first, second).contains(next(follows).getStringExtra("UID")));
		// 下拉刷新时，回复到来前仍可点开列表里的妈妈
		pull(follows.mamiFrame.expertList);
		mothers.performItemClick(null, 2, 0);
		assertTrue(Arrays.asList(first, second).contains(next(follows).getStringExtra("UID")));

		PersonOthersActivity her = page;
		// The more-info button opens the popup. The blacklist entry then asks for confirmation in
		// a dialog.
		her.more_info.performClick();
		popup().findViewById(R.id.addblack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> "加入黑名单".equals(toast()));
		her.more_info.performClick();
		// Reopened after blacklisting, the same entry reads as remove-from-blacklist.
		assertEquals(her.getString(R.string.remove_black), ((TextView) popup().findViewById(R.id.addblack)).getText().toString());

		popup().findViewById(R.id.report).performClick();
		Intent toReport = next(her);
		// The report screen receives the user id as an int. parseInt requires the uid to be
		// numeric.
		assertEquals(Integer.parseInt(second), toReport.getExtras().getInt("paramValue"));
		// The same intent opens a fresh report screen twice. The first report succeeds and the
		// second is refused as a duplicate.
		for (String answer : new String[] { "举报成功!", "不能重复举报" }) {
			PersonReportActivity report = open(PersonReportActivity.class, toReport);
			report.findViewById(R.id.rlReport2).performClick();
			report.findViewById(R.id.title_opera).performClick();
			waitFor(() -> answer.equals(toast()));
		}
	}

	@Test
	public void anotherMothersPhotoIsPraisedOnceAndReported() throws Exception {
		signIn("13900002008");
		// The first user publishes a record with two photos. A second user then views it from that
		// user's page.
		String her = uid();
		publish("满月照", 2);
		signIn("13900002009");
		PersonOthersActivity page = open(PersonOthersActivity.class, new Intent().putExtra("UID", her));
		waitFor(() -> page.adapter.getCount() == 1);
		GridView photos = (GridView) row(page.record_list.getRefreshableView(), 0).findViewById(R.id.growth_photo_grid);
		assertTrue(((TextView) row(page.record_list.getRefreshableView(), 0).findViewById(R.id.time_line_icon)).getMinWidth() > 0);
		assertEquals(2, photos.getAdapter().getCount());
		// Tapping the second photo cell opens the viewer for a result.
		photos.getAdapter().getView(1, null, photos).performClick();
		PersonShowImageActivity viewer = open(PersonShowImageActivity.class, shadowOf(page).getNextStartedActivityForResult().intent);
		TextView praise = (TextView) viewer.findViewById(R.id.praise_count);
		assertEquals("0", praise.getText().toString());
		praise.performClick();
		waitFor(() -> "1".equals(praise.getText().toString()));
		// A second praise fails with a toast and leaves the count at 1.
		praise.performClick();
		waitFor(() -> "操作失败".equals(toast()));
		assertEquals("1", praise.getText().toString());

		viewer.findViewById(R.id.title_opera).performClick();
		popup().findViewById(R.id.report).performClick();
		PersonReportActivity report = open(PersonReportActivity.class, next(viewer));
		// The first submit has no reason chosen. Only after choosing the third reason does the
		// screen finish with the success toast.
		report.findViewById(R.id.title_opera).performClick();
		report.findViewById(R.id.rlReport3).performClick();
		report.findViewById(R.id.title_opera).performClick();
		waitFor(report::isFinishing);
		assertEquals("举报成功!", toast());
	}

	@Test
	public void favouritesListTheCollectedClassesAndOpenThem() {
		signIn("13900002011");
		for (int id : new int[] { 1, 3 }) {
			// The decor view is kept so views can be looked up after the activity reference is
			// dropped.
			View room = open(ClassRoomActivity.class, new Intent().putExtra("id", id)).getWindow().getDecorView();
			waitFor(() -> ((TextView) room.findViewById(R.id.tv_media_title)).getText().length() > 0);
			ImageView collect = (ImageView) room.findViewById(R.id.iv_collection);
			// The collect icon's drawable resource id changes when collected. Waiting for that
			// change shows the request was answered.
			int before = shadowOf(collect.getDrawable()).getCreatedFromResId();
			collect.performClick();
			waitFor(() -> shadowOf(collect.getDrawable()).getCreatedFromResId() != before);
		}
		FavoritePage favourites = open(FavoritePage.class, new Intent());
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.favorite_list)).getRefreshableView();
		// The list adapter is a header wrapper once data arrives. Its wrapped count gives the two
		// collected classes.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
		row(list, 0).performClick();
		Intent opened = next(favourites);
		assertEquals(ClassRoomActivity.class.getName(), opened.getComponent().getClassName());
		// The first row is class 3, the one collected last.
		assertEquals(3, opened.getIntExtra("id", 0));
	}

	@Test
	public void loveCodeShowsThePointsAndOpensTheExchange() {
		signIn("13900002012");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.ilove_mine).performClick();
		idle();
		main.findViewById(R.id.lovecode_layout).performClick();
		PersonCodeActivity code = open(PersonCodeActivity.class, next(main));
		// 登录当天的签到（/v1/user/onstart）记了 5 分
		TextView points = (TextView) code.findViewById(R.id.codetext);
		// The points text is filled asynchronously after the code screen opens.
		waitFor(() -> ": 5分".equals(points.getText().toString()));
		code.findViewById(R.id.code_change).performClick();
		PersonCodeChangeActivity change = open(PersonCodeChangeActivity.class, next(code));
		assertEquals(change.getString(R.string.code_change_title), ((TextView) change.findViewById(R.id.title_desc)).getText().toString());
	}

	@Test
	public void parentsChatOpensWithItsFourStickerButtons() {
		signIn("13900002013");
		PersonActiveActivity chat = Robolectric.buildActivity(PersonActiveActivity.class).setup().get();
		// The sticker bar has exactly four child views.
		assertEquals(4, ((ViewGroup) chat.findViewById(R.id.buttom_grid)).getChildCount());
	}

	@Test
	public void profileKeepsTheNicknameOnAnEmptyInputAndSavesANewOne() {
		// her body data as given before (the profile refuses to save a height or weight of 0)
		server.userByMobile("13900002007").put("height", 162f);
		server.userByMobile("13900002007").put("weight", 50f);
		signIn("13900002007");
		PersonInfosActivity info = open(PersonInfosActivity.class, new Intent().putExtra("INTENT_TYPE", 0));
		TextView nick = (TextView) info.findViewById(R.id.nick_name);
		String before = nick.getText().toString();
		// Confirming the nickname popup with an empty input leaves the shown nickname as it was.
		info.findViewById(R.id.input_nickname).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.comfirm).performClick();
		assertEquals(before, nick.getText().toString());

		info.findViewById(R.id.input_nickname).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.input_content)).setText("小米妈妈");
		pop.getContentView().findViewById(R.id.comfirm).performClick();
		// The new nickname is only stored after the profile is saved. The wait reads the stored
		// user info, not the screen.
		info.findViewById(R.id.person_save).performClick();
		waitFor(() -> "小米妈妈".equals(UserInfoUtils.get(RuntimeEnvironment.getApplication()).getNickname()));
	}
}
