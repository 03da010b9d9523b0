/*
 * Follows a push message from the push service's start, through sign-in, to a shown notification
 * and the visible dot on the main screen. The test takes the service intent the application
 * started at launch and creates PushServer with it. Signing in must then set the PushStandIn alias
 * to the user's uid. Delivering a message must add one notification and turn the mine dot visible.
 */
package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.MainContentActivity;
import com.ixtenia.android.R;
import com.ixtenia.android.service.PushServer;
import com.ixtenia.android.utils.Utils;

import cn.jpush.android.api.PushStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message reaches the notification service and lights the main screen's dot. */
public class PushTest extends AppTestBase {

    @Test
    public void pushMessageShowsANotificationAndTheMineDot() {
        Utils.NOTICE_ENABLE = true; // a fresh start: no chat screen in front (a chat screen of an earlier test turns it off)
        Application app = RuntimeEnvironment.getApplication();
        // The application starts PushServer on its own at launch. getNextStartedService consumes
        // that intent, so the test checks its class before building the service from it.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushServer.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PushServer.class, started).create();

        String mobile = "13811110006";
        signIn(mobile);
        idle();
        // idle() above lets the sign-in work run, after which the alias must equal the uid the
        // server holds for the number.
        assertEquals(server.userByMobile(mobile).get("uid"), PushStandIn.alias());
        MainContentActivity main = Robolectric.buildActivity(MainContentActivity.class).setup().get();
        View dot = main.findViewById(R.id.mine_point);
        // The dot starts hidden, so the later VISIBLE check shows that the push itself turned it
        // on.
        assertEquals(View.INVISIBLE, dot.getVisibility());

        // The message carries a JSON extra with type 13. idle() then runs the work it queued
        // before the notification count and the dot are read.
        assertTrue(PushStandIn.deliver(app, "您的挂号已成功", "{\"type\":13}"));
        idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
