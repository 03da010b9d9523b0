/*
 * Runs a short quiz for one class: a start screen, one screen per question from the intent's
 * test_list, and a finish screen, each built by inflating the same layout and hiding the views it
 * does not need. onClick drives the flow, tracking currentQuestionNum against totalQuestionNum. A
 * wrong answer vibrates and shakes the question without advancing, and a correct last answer posts
 * completion to the server. The server reply decides whether a medal count is shown, and the
 * finish screen's buttons end the activity with different result codes.
 */
package com.ixtenia.android.school;

import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenia.android.BaseActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.QuestionBean;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.utils.CrashHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ClassroomTestingActivity extends BaseActivity implements View.OnClickListener {
	protected LayoutInflater inflater;
	/**
	 * 1-based index of the question on screen; it stays 0 until the test is started.
	 */
	private int currentQuestionNum = 0;
	/**
	 * Replaced by the list size in init when a non-empty list arrives. The default 3 only remains
	 * when no questions are given, and in that case start does nothing.
	 */
	private int totalQuestionNum = 3;
	protected RelativeLayout mStartTestLayout;
	protected RelativeLayout mFinishTestLayout;
	private int class_id;
	private ArrayList<QuestionBean> listObj;
	/**
	 * Points at the current question screen's container so the shake animation targets the view
	 * now shown; it is reassigned for every question.
	 */
	private RelativeLayout mainLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		// The start screen is shown before init reads the intent; it does not depend on the
		// question list.
		setContentView(initStartTestLayout());
		init();
	}

	private void init() {
		// 0 is used when the extra is missing; this value is sent as the exercise id on
		// completion.
		class_id = getIntent().getIntExtra("id", 0);
		listObj = (ArrayList<QuestionBean>) getIntent().getSerializableExtra("test_list");
		if (listObj != null) {
			for (QuestionBean string : listObj) {
				Log.e("SPF5", "bean->" + string.toString());
			}
		}
		if (listObj != null && listObj.size() > 0) {
			totalQuestionNum = listObj.size();
		}
	}

	/**
	 * 开始测试界面
	 */
	private RelativeLayout initStartTestLayout() {
		// Every screen inflates a fresh copy of school_class_testing, so views hidden here do not
		// affect other screens.
		RelativeLayout startLayout = (RelativeLayout) inflater.inflate(R.layout.school_class_testing, null);
		TextView testTitle = (TextView) startLayout.findViewById(R.id.testing_title);
		TextView medal = (TextView) startLayout.findViewById(R.id.test_medal);
		TextView question_num = (TextView) startLayout.findViewById(R.id.test_question_num);
		TextView description = (TextView) startLayout.findViewById(R.id.test_description);
		TextView tips = (TextView) startLayout.findViewById(R.id.test_tips);
		TextView start = (TextView) startLayout.findViewById(R.id.start_test);
		TextView answer1 = (TextView) startLayout.findViewById(R.id.answer_1);
		TextView answer2 = (TextView) startLayout.findViewById(R.id.answer_2);
		TextView answer3 = (TextView) startLayout.findViewById(R.id.answer_3);
		TextView answer4 = (TextView) startLayout.findViewById(R.id.answer_4);
		TextView continueLearn = (TextView) startLayout.findViewById(R.id.continue_learn);
		TextView visitPlayGround = (TextView) startLayout.findViewById(R.id.visit_playground);
		ImageView quitTest = (ImageView) startLayout.findViewById(R.id.quit_test);
		// 隐藏不需要显示的View
		medal.setVisibility(View.GONE);
		question_num.setVisibility(View.GONE);
		answer1.setVisibility(View.GONE);
		answer2.setVisibility(View.GONE);
		answer3.setVisibility(View.GONE);
		answer4.setVisibility(View.GONE);
		continueLearn.setVisibility(View.GONE);
		visitPlayGround.setVisibility(View.GONE);
		// 设置需要显示加载的内容
		description.setText(getString(R.string.start_test_description));
		testTitle.setText(R.string.class_test_title);
		tips.setText(getString(R.string.start_test_tips));
		start.setOnClickListener(this);
		quitTest.setOnClickListener(this);
		return startLayout;
	}

	/**
	 * 测试完成界面
	 */
	private RelativeLayout initFinishTestLayout(String medal_num) {
		RelativeLayout finishLayout = (RelativeLayout) inflater.inflate(R.layout.school_class_testing, null);
		TextView testTitle = (TextView) finishLayout.findViewById(R.id.testing_title);
		TextView medal = (TextView) finishLayout.findViewById(R.id.test_medal);
		TextView description = (TextView) finishLayout.findViewById(R.id.test_description);
		// An empty medal string, left when the reply has a non-zero code or cannot be parsed,
		// shows the plain finish text instead of the medal.
		if (!TextUtils.isEmpty(medal_num)) {
			medal.setText(medal_num);
			medal.setVisibility(View.VISIBLE);
			description.setText(getString(R.string.finish_test_medal));
		} else {
			medal.setVisibility(View.GONE);
			description.setText(getString(R.string.finish_test));
		}
		TextView question_num = (TextView) finishLayout.findViewById(R.id.test_question_num);
		TextView tips = (TextView) finishLayout.findViewById(R.id.test_tips);
		TextView start = (TextView) finishLayout.findViewById(R.id.start_test);
		TextView answer1 = (TextView) finishLayout.findViewById(R.id.answer_1);
		TextView answer2 = (TextView) finishLayout.findViewById(R.id.answer_2);
		TextView answer3 = (TextView) finishLayout.findViewById(R.id.answer_3);
		TextView answer4 = (TextView) finishLayout.findViewById(R.id.answer_4);
		TextView continueLearn = (TextView) finishLayout.findViewById(R.id.continue_learn);
		TextView visitPlayGround = (TextView) finishLayout.findViewById(R.id.visit_playground);
		ImageView quitTest = (ImageView) finishLayout.findViewById(R.id.quit_test);
		// 隐藏不需要显示的View
		tips.setVisibility(View.GONE);
		question_num.setVisibility(View.GONE);
		start.setVisibility(View.GONE);
		answer1.setVisibility(View.GONE);
		answer2.setVisibility(View.GONE);
		answer3.setVisibility(View.GONE);
		answer4.setVisibility(View.GONE);
		// 设置需要显示加载的内容
		testTitle.setText(R.string.class_test_finish);

		quitTest.setOnClickListener(this);
		continueLearn.setOnClickListener(this);
		visitPlayGround.setOnClickListener(this);
		return finishLayout;
	}

	/**
	 * 答题界面
	 * @param currentQuestionNum 当前问题的序号
	 * @param question 当前的问题对象
	 */
	private RelativeLayout initTesingtLayout(int currentQuestionNum, QuestionBean question) {
		RelativeLayout testingLayout = (RelativeLayout) inflater.inflate(R.layout.school_class_testing, null);
		// 动画
		mainLayout = (RelativeLayout) testingLayout.findViewById(R.id.question_main);
		TextView testTitle = (TextView) testingLayout.findViewById(R.id.testing_title);
		TextView medal = (TextView) testingLayout.findViewById(R.id.test_medal);
		TextView question_num = (TextView) testingLayout.findViewById(R.id.test_question_num);
		// Shows, for example, 第2/5题 for the second of five questions.
		question_num.setText("第" + currentQuestionNum + "/" + totalQuestionNum + "题");
		TextView description = (TextView) testingLayout.findViewById(R.id.test_description);
		description.setText(stringFilter(question.getQuestion()));
		TextView tips = (TextView) testingLayout.findViewById(R.id.test_tips);
		TextView start = (TextView) testingLayout.findViewById(R.id.start_test);
		TextView answer1 = (TextView) testingLayout.findViewById(R.id.answer_1);
		TextView answer2 = (TextView) testingLayout.findViewById(R.id.answer_2);
		TextView answer3 = (TextView) testingLayout.findViewById(R.id.answer_3);
		TextView answer4 = (TextView) testingLayout.findViewById(R.id.answer_4);
		String answer[] = question.getAnswer();
		TextView continueLearn = (TextView) testingLayout.findViewById(R.id.continue_learn);
		TextView visitPlayGround = (TextView) testingLayout.findViewById(R.id.visit_playground);
		ImageView quitTest = (ImageView) testingLayout.findViewById(R.id.quit_test);
		// 隐藏不需要显示的View
		medal.setVisibility(View.GONE);
		tips.setVisibility(View.GONE);
		start.setVisibility(View.GONE);
		continueLearn.setVisibility(View.GONE);
		visitPlayGround.setVisibility(View.GONE);
		// 设置需要显示加载的内容
		ArrayList<TextView> answerViews = new ArrayList<TextView>();
		Log.e("SPF7", "question.getAnswerSize()--->" + question.getAnswerSize());
		// The number of visible answer views follows the answer count: 3 shows answers 1-3, 2
		// shows 1-2, and 1 shows only the first. Any other count, including 4, shows all four.
		switch (question.getAnswerSize()) {
		default:
			answerViews.add(answer1);
			answerViews.add(answer2);
			answerViews.add(answer3);
			answerViews.add(answer4);
			break;
		case 3:
			answerViews.add(answer1);
			answerViews.add(answer2);
			answerViews.add(answer3);
			answer4.setVisibility(View.GONE);
			break;
		case 2:
			answerViews.add(answer1);
			answerViews.add(answer2);
			answer3.setVisibility(View.GONE);
			answer4.setVisibility(View.GONE);
			break;
		case 1:
			answerViews.add(answer1);
			answer2.setVisibility(View.GONE);
			answer3.setVisibility(View.GONE);
			answer4.setVisibility(View.GONE);
			break;
		}
		// Each answer's tag records whether its text equals question.getCorrect(), and onClick
		// reads this Boolean, so every clickable answer view needs a tag. If two answers match the
		// correct text, both count as right.
		for (int i = 0; i < answerViews.size(); i++) {
			answerViews.get(i).setText(answer[i]);
			answerViews.get(i).setOnClickListener(this);
			if (TextUtils.equals(question.getCorrect(), answer[i])) {
				// 是正确答案,设置为true
				answerViews.get(i).setTag(true);
			} else {
				answerViews.get(i).setTag(false);
			}
		}
		testTitle.setText(R.string.class_test_title);
		quitTest.setOnClickListener(this);
		return testingLayout;
	}

	@Override
	public void onClick(View v) {
		// All screens route their clicks here, told apart by view id.
		switch (v.getId()) {
		case R.id.quit_test:
			// Each exit button returns its own result code to the caller: 0x10 for quit, 4096 for
			// continue learning, and 69633 for the playground.
			setResult(0x10);
			finish();
			break;
		case R.id.start_test:
			if (listObj == null || listObj.isEmpty()) {
				break;
			}
			// Starts from the first question; the listObj index is always currentQuestionNum - 1.
			currentQuestionNum = 1;
			QuestionBean question = listObj.get(currentQuestionNum - 1);
			setContentView(initTesingtLayout(currentQuestionNum, question));
			break;
		case R.id.answer_1:
		case R.id.answer_2:
		case R.id.answer_3:
		case R.id.answer_4:
			// The tag set in initTesingtLayout is false for a wrong answer, so the user stays on
			// the same question.
			if (!(boolean) v.getTag()) {
				// 不是正确答案,震动
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Vibrator pattern: wait 100 ms, then vibrate 400 ms; repeat index -1 plays it
				// once.
				long[] pattern = { 100, 400 }; // 停止 开启
				vibrator.vibrate(pattern, -1);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.class_test_option_shake);
				mainLayout.startAnimation(anim);
				break;
			}
			// With 3 questions, correct answers move 1→2→3, and a correct answer on question 3
			// calls finishTesting instead of advancing.
			if (currentQuestionNum < totalQuestionNum) {
				currentQuestionNum++;
				QuestionBean question2 = listObj.get(currentQuestionNum - 1);
				setContentView(initTesingtLayout(currentQuestionNum, question2));
			} else {
				// 回答完毕,全部正确,提交完成测试接口
				finishTesting();
			}
			break;
		case R.id.continue_learn:
			setResult(4096);
			finish();
			break;
		case R.id.visit_playground:
			setResult(69633);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 屏蔽返回键
	}

	/**
	 * 提交完成测试接口
	 */
	private void finishTesting() {
		// Sends the session and class id to the completion endpoint; with no session nothing is
		// posted and the answer screen stays. Only a successful response with a body reaches
		// courseDataAdapter, and the other callbacks leave the screen unchanged.
		RequestParams params = httpInteractive.getRequestParams();
		String session = getSession();
		if (!TextUtils.isEmpty(session)) {
			params.put("__session", session);
			params.put("id", class_id);
			httpInteractive.setOnHttpResultListener(new OnHttpResultListener() {
				@Override
				public void onSuccess(int statusCode, int code, String data) {
					if (data != null) {
						courseDataAdapter(data);
					}
				}

				@Override
				public void onNetWorkError(int statusCode, int code, String data) {
				}

				@Override
				public void onFailure(int statusCode, int code) {
				}

				@Override
				public void onCodeError(int statusCode, int code) {
				}
			});
			httpInteractive.post("/v5/teacher/exercisefinish", params);
		}
	}

	/**
	 * Reads data.pregnancy as the medal text when the reply's code is 0; any other code or a parse
	 * error leaves it empty. The finish screen is shown in every case once a reply body has
	 * arrived.
	 */
	private void courseDataAdapter(String data) {
		String medal = "";
		if (data != null) {
			try {
				JSONTokener token = new JSONTokener(data);
				JSONObject object = (JSONObject) token.nextValue();
				int returnCode = object.getInt("code");
				switch (returnCode) {
				case 0:
					JSONObject object2 = object.getJSONObject("data");
					medal = object2.getString("pregnancy");
					break;

				default:
					break;
				}
			} catch (Exception e) {
				CrashHandler.trackLog(e);
				e.printStackTrace();
			}
		}
		setContentView(initFinishTestLayout(medal));
	}

	/**
	 * Converts full-width characters to half-width. The ideographic space U+3000 (12288) becomes
	 * an ASCII space, and U+FF01–U+FF5E (65281–65374) shift down by 65248 to ASCII 33–126; for
	 * example, full-width 'Ａ' 65313 becomes 'A' 65. Other characters are kept.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * 将中文标点替换为英文标点,并去掉空格和特殊字符
	 */
	public static String stringFilter(String str) {
		// Only the listed full-width marks are mapped, and ASCII spaces are removed everywhere,
		// not just at the ends; for example "（A）， B" becomes "(A),B".
		String s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":")
				.replaceAll("（", "(").replaceAll("）", ")").replaceAll("，", ",").replace(" ", "");
		String regEx = "[『』]"; // 清除掉特殊字符
		Pattern p = Pattern.compile(regEx);
		// 『 and 』 are deleted outright, then leading and trailing whitespace such as tabs is
		// trimmed.
		return p.matcher(s).replaceAll("").trim();
	}
}
