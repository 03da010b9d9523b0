/*
 * Drives the sign-up paths through the real activities. A number without an account logs in and is
 * sent as a visitor through the status, date and body-data screens, then registers, and its
 * visitor data must reach the server. A second test edits a signed-in user's baby data. Each
 * screen is built from the intent the previous one started, so extras set on one screen reach the
 * next. Verification codes are read from server.smsCodes after the app asks for one.
 */
package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.LoginActivity;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.person.PersonInfosActivity;
import com.ixtenia.android.register.MotherBaseDataActivity;
import com.ixtenia.android.register.MotherInputMobileActivity;
import com.ixtenia.android.register.MotherSelectstatusActivity;
import com.ixtenia.android.register.TouristSelectdateActivity;
import com.ixtenia.android.setting.ClauseAndPrivateActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** An unknown number's login, the visitor flow, registration with its data, the terms page, and editing the data. */
public class RegisterTest extends AppTestBase {

    @Test
    public void unknownNumberGoesThroughTheVisitorFlowThenRegistersWithItsData() {
        String mobile = "13811110003"; // no account yet: login answers code 10
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_mobile)).setText(mobile);
        login.findViewById(R.id.get_verification).performClick();
        // The code request is asynchronous, so the test waits until the server holds a code for
        // the number before typing it.
        waitFor(() -> server.smsCodes.containsKey(mobile));
        ((EditText) login.findViewById(R.id.verif_text)).setText(server.smsCodes.get(mobile));
        login.findViewById(R.id.login_btn).performClick();
        // peek leaves the intent queued so the next getNextStartedActivity can take it. The login
        // reply arrives asynchronously, hence the waitFor.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toStatus = shadowOf(login).getNextStartedActivity();
        assertEquals(MotherSelectstatusActivity.class.getName(), toStatus.getComponent().getClassName());
        MotherSelectstatusActivity status = Robolectric.buildActivity(MotherSelectstatusActivity.class, toStatus).setup().get();
        status.findViewById(R.id.in_pregnant).performClick();
        Intent toDate = shadowOf(status).getNextStartedActivity();
        // Picking the pregnant option passes MOTHER_STATUS 1 to the date screen. The default of -1
        // makes a missing extra fail.
        assertEquals(1, toDate.getIntExtra("MOTHER_STATUS", -1));
        TouristSelectdateActivity date = Robolectric.buildActivity(TouristSelectdateActivity.class, toDate).setup().get();
        date.findViewById(R.id.next_step).performClick();
        MotherBaseDataActivity base = Robolectric.buildActivity(MotherBaseDataActivity.class,
                shadowOf(date).getNextStartedActivity()).setup().get();
        base.findViewById(R.id.tv_next).performClick(); // nothing entered: stays
        // No screen was started while all three fields were empty.
        assertEquals(null, shadowOf(base).getNextStartedActivity());
        ((TextView) base.findViewById(R.id.tv_item1_value)).setText("55");
        ((TextView) base.findViewById(R.id.tv_item2_value)).setText("165");
        ((TextView) base.findViewById(R.id.tv_item3_value)).setText("1990-05-01");
        base.findViewById(R.id.tv_next).performClick();
        // With weight, height and birth date filled in, the visitor reaches the main screen.
        // Status 1 is kept locally in UserInfoUtils even though no account exists yet.
        assertEquals(MainContentActivity.class.getName(), shadowOf(base).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, UserInfoUtils.get(base).getMother_status());

        // The same LoginActivity instance opens registration, and the intent it started is built
        // as MotherInputMobileActivity.
        login.findViewById(R.id.mother_register).performClick();
        MotherInputMobileActivity register = Robolectric.buildActivity(MotherInputMobileActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) register.findViewById(R.id.mobile_code)).setText(mobile);
        register.findViewById(R.id.get_verification).performClick();
        waitFor(() -> server.smsCodes.containsKey(mobile));
        ((EditText) register.findViewById(R.id.verif_text)).setText(server.smsCodes.get(mobile));
        register.findViewById(R.id.confirm).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(PersonInfosActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // The server record shows the visitor data went with the registration. The status is
        // stored as the string "1" and the height as the Float 165.
        Map<String, Object> user = server.userByMobile(mobile);
        assertEquals("1", user.get("mother_status"));
        assertEquals(165f, user.get("height"));
        // After registering, the number is also the local account name.
        assertEquals(mobile, UserInfoUtils.get(register).getAccount());

        // This is the terms link on the login screen; the page it opens must show the clause_title
        // resource as its title.
        login.findViewById(R.id.protect).performClick();
        ClauseAndPrivateActivity clause = Robolectric.buildActivity(ClauseAndPrivateActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals(clause.getString(R.string.clause_title),
                ((TextView) clause.findViewById(R.id.tvClauseTitle)).getText().toString());
    }

    @Test
    public void editingTheBabyDataPostsTheProfile() {
        signIn("13811110004");
        // Opens the data screen directly with status 2 and ENTERTYPE 2, the extras of the edit
        // path, without going through the visitor flow.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), MotherBaseDataActivity.class)
                .putExtra("MOTHER_STATUS", 2).putExtra("ENTERTYPE", 2);
        MotherBaseDataActivity base = Robolectric.buildActivity(MotherBaseDataActivity.class, edit).setup().get();
        ((TextView) base.findViewById(R.id.tv_item1_value)).setText("7.5");
        ((TextView) base.findViewById(R.id.tv_item2_value)).setText("66");
        ((TextView) base.findViewById(R.id.tv_item3_value)).setText("41");
        base.findViewById(R.id.tv_next).performClick();
        Map<String, Object> user = server.userByMobile("13811110004");
        // The profile post is asynchronous. The map from userByMobile is read once and then
        // polled, so the test passes only if the server updates that same map.
        waitFor(() -> Float.valueOf(41f).equals(user.get("baby_head")));
        assertEquals("2", user.get("mother_status"));
        // Numbers are stored as Float and the status as a String, so the expected values are 7.5f
        // and "2".
        assertEquals(7.5f, user.get("baby_weight"));
    }
}
