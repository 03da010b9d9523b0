package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 jobs 1 and 2: the first start, the main screen, and the SMS login. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstStartShowsGuideThenMainWhosePersonTabAsksForLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) welcome.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        welcome.findViewById(R.id.btnGuidOK).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainContentActivity.class.getName(), next.getComponent().getClassName());

        MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class, next).setup().get();
        main.findViewById(R.id.ilove_mine).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.press_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // the main screen stored the first start: the next start goes straight on
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(MainContentActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsLoginFromThePersonTabRejectsAWrongCodeThenOpensThePersonTab() {
        String mobile = "13811110002";
        server.userByMobile(mobile); // a registered number
        ActivityController<MainContentActivity> controller = Robolectric.buildActivity(MainContentActivity.class).setup();
        MainContentActivity main = controller.get();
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
        assertEquals(35, shadowOf(login).getResultCode());
        assertNotNull(UserInfoUtils.get(login).getSession());
        waitFor(() -> server.log.contains("POST /v1/user/onstart"));
        assertTrue(shadowOf(login).getNextStartedActivity() == null); // no second main screen

        controller.pause();
        shadowOf(main).receiveResult(toLogin, 35, null);
        controller.resume();
        Fragment person = main.getSupportFragmentManager().findFragmentByTag("person");
        assertTrue(person != null && person.isAdded() && !person.isHidden());
    }

    /** The text of the app's latest message dialog (CustomDialog), or null. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.text);
        return text == null ? null : text.getText().toString();
    }
}
