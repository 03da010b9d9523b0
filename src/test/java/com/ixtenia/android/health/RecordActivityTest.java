/*
 * Checks the mother-weight record screen and its ruler under Robolectric. The tests cover values
 * saved through the ruler showing for their day, feeding the gain label and the history dialog,
 * and reaching the analysis screen; saving without base data opening the base-data form; and a
 * blood-pressure ruler saving twice after date picks. openWeightRecord starts the record screen
 * and waits until its data has loaded. recordWithRuler follows the ruler the add button starts,
 * reads the value the ruler shows, saves, and passes RESULT_OK back to the record screen. Users'
 * weight and due date are put on the server before signIn.
 */
package com.ixtenia.android.health;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.R;
import com.ixtenia.android.home.record.HealthAnalysisActivity;
import com.ixtenia.android.home.record.RecordActivity;
import com.ixtenia.android.home.record.RulerActivity;
import com.ixtenia.android.home.record.RulerScrollView;
import com.ixtenia.android.register.MotherBaseDataActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.widget.LinearLayout;

/** The record screen for one measure, the ruler, the curve, the history and the analysis. */
public class RecordActivityTest extends AppTestBase {


	/** The mother-weight record screen, as the home tab's weight card opens it. */
	private RecordActivity openWeightRecord() {
		// RECORD_TYPE 1 selects the weight record.
		Intent intent = new Intent().setClassName("com.ixtenia.android", RecordActivity.class.getName())
				.putExtra("RECORD_TYPE", 1);
		ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class, intent).setup();
		// setup does not report window focus, so it is sent explicitly for any code that runs on
		// onWindowFocusChanged.
		c.windowFocusChanged(true);
		final RecordActivity record = c.get();
		// The description fills once the screen's data has loaded, so a non-empty text marks the
		// screen as ready.
		waitFor(() -> text(record, R.id.tv_description).length() > 0);
		return record;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the ruler the record screen starts, moves it to rulerX (if > 0), saves and returns the value it showed. */
	private String recordWithRuler(RecordActivity record, int addId, int rulerX) {
		record.findViewById(addId).performClick();
		Intent toRuler = shadowOf(record).getNextStartedActivity();
		// The add button starts the ruler directly, not a base-data form, when the user has base
		// data.
		assertEquals(RulerActivity.class.getName(), toRuler.getComponent().getClassName());
		RulerActivity ruler = Robolectric.buildActivity(RulerActivity.class, toRuler).setup().get();
		settle(50);
		// With rulerX 0 the ruler keeps its start position; a positive x scrolls it and changes
		// the value.
		if (rulerX > 0) {
			((RulerScrollView) ruler.findViewById(R.id.sv)).scrollTo(rulerX, 0);
		}
		settle(50);
		// The value is read before saving, while the ruler still shows it.
		String shown = text(ruler, R.id.tv_count);
		ruler.findViewById(R.id.btn_save_back).performClick();
		waitFor(ruler::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ruler).getResultCode());
		// After the ruler's own result is checked, the result is delivered to the record screen
		// with no data, against the intent that screen started.
		shadowOf(record).receiveResult(toRuler, Activity.RESULT_OK, null);
		return shown;
	}

	@Test
	public void twoValuesOnTwoDaysShowOnTheDayTheCurveAndTheHistory() {
		server.userByMobile("13800007101").put("weight", 50f);
		// due_date is in Unix seconds: now plus 100 days of 86400 seconds.
		server.userByMobile("13800007101").put("due_date", String.valueOf(System.currentTimeMillis() / 1000 + 100 * 86400));
		signIn("13800007101");
		final RecordActivity record = openWeightRecord();
		assertEquals(View.VISIBLE, record.findViewById(R.id.iv_single).getVisibility());

		// 今天：尺子停在标准范围中点 (40~85 → 62.5)
		final String today = recordWithRuler(record, R.id.iv_single, 0);
		assertEquals("62.5", today);
		waitFor(() -> today.equals(text(record, R.id.tv_value)));
		assertEquals(View.VISIBLE, record.findViewById(R.id.rl_single).getVisibility());

		// 前一天：尺子移开，记下另一个值
		record.findViewById(R.id.iv_last_day).performClick();
		waitFor(() -> record.findViewById(R.id.iv_single).getVisibility() == View.VISIBLE);
		// After stepping back one day, title_opera appears as the way back to today.
		assertEquals(View.VISIBLE, record.findViewById(R.id.title_opera).getVisibility());
		final String before = recordWithRuler(record, R.id.iv_single, 2000);
		// The ruler value is used as the assertion message, so a failure shows what was read.
		assertTrue(before, !before.equals(today));
		waitFor(() -> before.equals(text(record, R.id.tv_value)));

		// 曲线：两次记录，累计增加 = 今天 − 前一天
		float increment = Math.round((62.5f - Float.parseFloat(before)) * 10) / 10f;
		waitFor(() -> text(record, R.id.left_label).equals("累计增加：" + increment + "kg"));

		// 历史记录：新的在前
		record.findViewById(R.id.right_label).performClick();
		Dialog history = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) history.findViewById(R.id.data_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// getView builds row 0 straight from the adapter, whatever the dialog has laid out so far.
		View first = list.getAdapter().getView(0, null, list);
		assertTrue(((TextView) first.findViewById(R.id.info1)).getText().toString().startsWith("62.5kg"));
		// 预产期前 100 天：首页日历是孕25周+5天
		assertEquals("孕25周", ((TextView) first.findViewById(R.id.days)).getText().toString());

		// 回到今天：日期条显示带年份的今天
		record.findViewById(R.id.title_opera).performClick();
		// Back on today, the day's value is shown again.
		waitFor(() -> today.equals(text(record, R.id.tv_value)));
	}

	@Test
	public void savingWithoutBaseDataAsksForItFirst() {
		signIn("13800007102");
		RecordActivity record = openWeightRecord();
		// This user has no weight set, so the add button leads to the base-data form instead of
		// the ruler.
		record.findViewById(R.id.iv_single).performClick();
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(MotherBaseDataActivity.class.getName(), next.getComponent().getClassName());
		// ENTERTYPE 2 tells the base-data form it was opened from here.
		assertEquals(2, next.getIntExtra("ENTERTYPE", 0));
	}

	@Test
	public void analysisListsTheSavedValues() {
		server.userByMobile("13800007103").put("weight", 50f);
		signIn("13800007103");
		RecordActivity record = openWeightRecord();
		// One value is saved at the ruler's start position, 62.5.
		recordWithRuler(record, R.id.iv_single, 0);
		record.findViewById(R.id.analysis_btn).performClick();
		Intent next = shadowOf(record).getNextStartedActivity();
		assertEquals(HealthAnalysisActivity.class.getName(), next.getComponent().getClassName());
		final HealthAnalysisActivity analysis = Robolectric.buildActivity(HealthAnalysisActivity.class, next).setup().get();
		final ListView lv = (ListView) analysis.findViewById(R.id.lv);
		// The adapter stays null until the analysis has loaded, hence the null check before the
		// count.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("当前体重：62.5", text(analysis, R.id.tv_curValue));
		View row = lv.getAdapter().getView(0, null, lv);
		// 62.5 lies in the standard range, so its state reads as normal.
		assertEquals("正常", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
	}

	/** 换日期后：尺子只有一把，血压的另一项按服务器的值一起保存 (home.md D2, D3) */
	@Test
	public void bloodPressureSavesAfterADateChange() {
		signIn("13800007104");
		// The ruler is started directly with recordType 2, a date in Unix seconds, limits of 90 to
		// 140, and lowvalue 70 for the other reading.
		Intent intent = new Intent().setClassName("com.ixtenia.android", RulerActivity.class.getName())
				.putExtra("recordType", 2).putExtra("date", System.currentTimeMillis() / 1000)
				.putExtra("minlimit", 90f).putExtra("maxlimit", 140f).putExtra("lowvalue", 70f);
		RulerActivity ruler = Robolectric.buildActivity(RulerActivity.class, intent).setup().get();
		// 选一个日期，在那天记下血压，再选同一天：这次带回那天的记录
		for (int i = 0; i < 2; i++) {
			ruler.findViewById(R.id.title_opera).performClick();
			// tv_ok accepts the date the picker shows.
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
			settle(1000);
			// Clearing toasts means the wait below can only pass on this round's save; otherwise
			// the first round's toast would pass the second wait at once.
			ShadowToast.reset();
			ruler.findViewById(R.id.btn_save).performClick();
			waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		}
		assertEquals(1, ((LinearLayout) ruler.findViewById(R.id.ll_root)).getChildCount());
	}
}
