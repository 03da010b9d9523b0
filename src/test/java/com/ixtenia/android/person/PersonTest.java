package com.ixtenia.android.person;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.person.order.OrderDetailActivity;
import com.ixtenia.android.person.order.OrderHospitalActivity;
import com.ixtenia.android.web.ShowReportActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The person tab and the screens it opens, run against the stand-in the way a person uses them. */
public class PersonTest extends AppTestBase {

	private static String uid() {
		return UserInfoUtils.get(RuntimeEnvironment.getApplication()).getUid();
	}

	private static <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent next(android.app.Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void hubShowsTheUserAndOpensTheReportList() {
		signIn("13900002001");
		MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
		main.findViewById(R.id.ilove_mine).performClick();
		idle();
		assertEquals(uid(), ((TextView) main.findViewById(R.id.mother_name)).getText().toString());

		main.findViewById(R.id.report_layout).performClick();
		Intent list = next(main);
		assertEquals(PersonReportListActivity.class.getName(), list.getComponent().getClassName());
		PersonReportListActivity reports = open(PersonReportListActivity.class, list);
		waitFor(() -> reports.adapter.getCount() == 1);
		ListView rows = reports.person_report_list.getRefreshableView();
		rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.report_layout).performClick();
		assertEquals(ShowReportActivity.class.getName(), next(reports).getComponent().getClassName());
	}

	@Test
	public void publishedRecordsShowInMyGrowthRecord() {
		signIn("13900002002");
		PersonRecordPhotoActivity publish = open(PersonRecordPhotoActivity.class, new Intent().putExtra("req_type", 1));
		publish.findViewById(R.id.title_opera).performClick();
		assertEquals("上传内容不能为空", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "第一次胎动", "宝宝会翻身了" }) {
			PersonRecordPhotoActivity p = open(PersonRecordPhotoActivity.class, new Intent().putExtra("req_type", 1));
			((EditText) p.findViewById(R.id.etPostsContent)).setText(text);
			p.findViewById(R.id.title_opera).performClick();
			waitFor(p::isFinishing);
		}
		PersonRecordActivity records = open(PersonRecordActivity.class, new Intent());
		waitFor(() -> records.adapter.getCount() == 2);
		assertEquals("宝宝会翻身了", records.growthRecordList.get(0).getDescription());
	}

	@Test
	public void ordersShowTheirDetailAndChooseAHospital() {
		signIn("13900002003");
		PersonOrderActivity orders = open(PersonOrderActivity.class, new Intent());
		waitFor(() -> orders.adapter.getCount() == 3);

		OrderDetailActivity detail = open(OrderDetailActivity.class, new Intent().putExtra("orderId", "20160301001"));
		TextView result = (TextView) detail.findViewById(R.id.tv_od_result);
		waitFor(() -> "检测结果正常".equals(result.getText().toString()));
		detail.findViewById(R.id.tv_order_opera).performClick();
		Intent choose = next(detail);
		assertEquals(OrderHospitalActivity.class.getName(), choose.getComponent().getClassName());

		OrderHospitalActivity hospital = open(OrderHospitalActivity.class, choose);
		ListView list = (ListView) hospital.findViewById(R.id.lv_order_hospital);
		waitFor(() -> list.getAdapter().getCount() == 5);
		hospital.findViewById(R.id.title_opera).performClick();
		assertEquals("请选择一家医院", ShadowToast.getTextOfLatestToast());
		list.performItemClick(null, 1, 1);
		hospital.findViewById(R.id.title_opera).performClick();
		waitFor(hospital::isFinishing);
		assertEquals("北京妇产医院", shadowOf(hospital).getResultIntent().getStringExtra("orderHospital"));
	}

	@Test
	public void chatSendsTextAndRefusesAnEmptyMessage() {
		signIn("13900002004");
		ContactXiaoaiActivity chat = open(ContactXiaoaiActivity.class, new Intent());
		waitFor(() -> chat.consultsAdapter != null && chat.consultsAdapter.getCount() == 1);
		chat.findViewById(R.id.send).performClick();
		assertEquals(chat.getString(R.string.posts_content_dafault), ShadowToast.getTextOfLatestToast());
		((EditText) chat.findViewById(R.id.content_inputer)).setText("请问检测报告什么时候出来？");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> chat.consultsAdapter.getCount() == 2);
	}

	@Test
	public void followingAnotherMotherListsHerInMyFollows() {
		signIn("13900002005");
		String other = uid();
		signIn("13900002006");
		PersonOthersActivity page = open(PersonOthersActivity.class, new Intent().putExtra("UID", other));
		TextView follow = (TextView) page.headlayout.findViewById(R.id.is_attention);
		waitFor(() -> page.profileBean != null);
		follow.performClick();
		settle(300);

		PersonAttentionActivity follows = open(PersonAttentionActivity.class, new Intent());
		follows.findViewById(R.id.mami).performClick();
		waitFor(() -> follows.mamiFrame.adapter != null && follows.mamiFrame.adapter.getCount() == 1);
	}

	@Test
	public void profileKeepsTheNicknameOnAnEmptyInputAndSavesANewOne() {
		signIn("13900002007");
		PersonInfosActivity info = open(PersonInfosActivity.class, new Intent().putExtra("INTENT_TYPE", 0));
		TextView nick = (TextView) info.findViewById(R.id.nick_name);
		String before = nick.getText().toString();
		info.findViewById(R.id.input_nickname).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.comfirm).performClick();
		assertEquals(before, nick.getText().toString());

		info.findViewById(R.id.input_nickname).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) pop.getContentView().findViewById(R.id.input_content)).setText("小米妈妈");
		pop.getContentView().findViewById(R.id.comfirm).performClick();
		info.findViewById(R.id.person_save).performClick();
		waitFor(() -> "小米妈妈".equals(UserInfoUtils.get(RuntimeEnvironment.getApplication()).getNickname()));
	}
}
