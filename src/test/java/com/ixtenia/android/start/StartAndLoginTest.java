/*
 * Covers a fresh install's path from the guide pages to the main screen, and the main screen's
 * weight card, person tab and double-back exit. It also covers later starts of WelcomeActivity for
 * signed-in mothers and fathers, the SMS login with a wrong code and then a right one, and the
 * daily points. The next helper takes the intent an activity started, checks its target and builds
 * that activity, so each step of a flow feeds the next. dialogText reads the app's latest dialog,
 * and onstarts counts onstart posts in server.log.
 */
package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.WelcomeActivity;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.father.FatherMainActivity;
import com.ixtenia.android.home.record.RecordActivity;
import com.ixtenia.android.register.MotherBaseDataActivity;
import com.ixtenia.android.register.MotherSelectstatusActivity;
import com.ixtenia.android.register.TouristSelectdateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The first start (guide, status, date, body data), the main screen, and the SMS login. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenStatusDateAndBodyDataThenMainWhoseCardsAndPersonTabWork() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guide);
        // There are three guide pages; the OK button is clicked after moving to the last one,
        // index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.btnGuidOK).performClick();
        MotherSelectstatusActivity status = next(welcome, MotherSelectstatusActivity.class);
        status.findViewById(R.id.in_pregnant).performClick();
        TouristSelectdateActivity date = next(status, TouristSelectdateActivity.class);
        date.findViewById(R.id.next_step).performClick();
        MotherBaseDataActivity base = next(date, MotherBaseDataActivity.class);
        ((TextView) base.findViewById(R.id.tv_item1_value)).setText("55");
        ((TextView) base.findViewById(R.id.tv_item2_value)).setText("165");
        ((TextView) base.findViewById(R.id.tv_item3_value)).setText("1990-05-01");
        base.findViewById(R.id.tv_next).performClick();
        MainContentActivity main = next(base, MainContentActivity.class);

        // the weight card opens the record screen for her status (pregnant: the mother's weight)
        main.findViewById(R.id.myweight_layout).performClick();
        RecordActivity record = next(main, RecordActivity.class);
        // A pregnant status opens the record screen with RECORD_TYPE 1. The default of 0 makes a
        // missing extra fail.
        assertEquals(1, record.getIntent().getIntExtra("RECORD_TYPE", 0));
        assertFalse(record.isFinishing());

        main.findViewById(R.id.ilove_mine).performClick();
        // Without a sign-in, the person tab sends the user to LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The first back press only shows the press_exit toast and starts nothing. The second
        // press, sent right after, starts the home screen, which is how the app exits.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // the next start goes straight on; so does a signed-in user's start, status or none
        assertStartOpensMain();
        signIn("13811110005");
        // Committing status -1 checks that a signed-in user without a chosen status still goes
        // straight to the main screen.
        UserInfoUtils.get(main).setMother_status(-1);
        UserInfoUtils.get(main).commit();
        assertStartOpensMain();
        // a father's start opens the father's main screen with its home page
        UserInfoUtils user = UserInfoUtils.get(main);
        // With is_mother set to 0, WelcomeActivity opens FatherMainActivity instead, and its home
        // fragment must be added.
        user.setIs_mother(0);
        user.commit();
        FatherMainActivity father = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), FatherMainActivity.class);
        assertTrue(father.getSupportFragmentManager().findFragmentByTag("home").isAdded());
    }

    /**
     * A later start finishes WelcomeActivity at once and starts MainContentActivity.
     */
    private static void assertStartOpensMain() {
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainContentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** The activity the given one started last, built and shown with that intent. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Taking the intent removes it from the shadow's queue, so each call sees the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void smsLoginFromThePersonTabRejectsAWrongCodeThenOpensThePersonTab() {
        String mobile = "13811110002";
        server.userByMobile(mobile); // a registered number
        // The controller is kept so that main can be paused and resumed around the login result.
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        MainContentActivity main = controller.get();
        // The home fragment is captured before login so that its removal can be checked
        // afterwards.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("home");
        main.findViewById(R.id.ilove_mine).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();

        ((EditText) login.findViewById(R.id.input_mobile)).setText(mobile);
        login.findViewById(R.id.get_verification).performClick();
        waitFor(() -> server.smsCodes.containsKey(mobile));
        ((EditText) login.findViewById(R.id.verif_text)).setText("000000");
        login.findViewById(R.id.login_btn).performClick();
        waitFor(() -> login.getString(R.string.state3).equals(dialogText()));
        assertFalse(login.isFinishing());

        ((EditText) login.findViewById(R.id.verif_text)).setText(server.smsCodes.get(mobile));
        login.findViewById(R.id.login_btn).performClick();
        waitFor(login::isFinishing);
        // The login returns result code 35. The test hands that code to main below, together with
        // the original login intent.
        assertEquals(35, shadowOf(login).getResultCode());
        assertNotNull(UserInfoUtils.get(login).getSession());
        waitFor(() -> server.log.contains("POST /v1/user/onstart"));
        // The login ends with a result instead of starting another MainContentActivity.
        assertTrue(shadowOf(login).getNextStartedActivity() == null); // no second main screen

        // The result is delivered between pause and resume, the order Android uses, so anything
        // main does on resume already sees it.
        controller.pause();
        shadowOf(main).receiveResult(toLogin, 35, null);
        controller.resume();
        Fragment person = main.getSupportFragmentManager().findFragmentByTag("person");
        assertTrue(person != null && person.isAdded() && !person.isHidden());
        assertFalse(home.isAdded()); // the page from before the login is removed
    }

    @Test
    public void twoAccountsSigningInOnOnePhoneTheSameDayEachGetTheDailyPointsOnce() {
        // The count is taken relative to the log's current total, since the log may already hold
        // onstart posts from earlier in the run.
        int before = onstarts();
        signIn("13811110006");
        signIn("13811110007");
        // Signing the first account in again on the same day makes a third onstart post, which
        // must not add points.
        signIn("13811110006");
        waitFor(() -> onstarts() == before + 3);
        // settle gives late work time to add extra points. Each account must then hold exactly one
        // award, stored as the string "5".
        settle(500);
        assertEquals("5", server.userByMobile("13811110006").get("integral"));
        assertEquals("5", server.userByMobile("13811110007").get("integral"));
    }

    private static int onstarts() {
        // The log is read under the server's monitor, so the count is taken from a consistent list
        // while requests may still be arriving.
        synchronized (server) {
            return Collections.frequency(server.log, "POST /v1/user/onstart");
        }
    }

    /** The text of the app's latest message dialog (CustomDialog), or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown, when it was dismissed, or when it has no
        // R.id.text view, so waitFor can poll it before the dialog appears.
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.text);
        return text == null ? null : text.getText().toString();
    }
}
