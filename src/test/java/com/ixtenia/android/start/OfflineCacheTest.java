/*
 * Checks that a post made while offline hands the listener's network-error callback the data last
 * received online for the same path and signed-in user, and null when that path was never
 * answered. The test signs in and posts once online, and onSuccess turns saving on. After that
 * answer arrives it goes offline and posts the same path, then an unanswered one.
 */
package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.http.HttpInteractive;
import com.ixtenia.android.http.OnHttpResultListener;
import com.ixtenia.android.setting.SettingMainActivity;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The offline cache rule of HttpInteractive + DatabaseUtils. */
public class OfflineCacheTest extends AppTestBase {

    /**
     * One-element arrays let the anonymous listener store results that the test method then reads.
     */
    final String[] online = new String[1];
    final String[] offline = new String[1];

    @Test
    public void offlineRequestGetsTheLastSavedAnswerForTheSameUrlAndUser() {
        signIn("13811110007");
        Activity screen = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        final HttpInteractive http = HttpInteractive.getInstance(screen);
        http.setOnHttpResultListener(new OnHttpResultListener() {
            public void onSuccess(int statusCode, int code, String data) {
                http.setSaveAble(true); // as a screen does once its page is good
                online[0] = data;
            }
            public void onCodeError(int statusCode, int code) {
            }
            public void onFailure(int statusCode, int code) {
            }
            public void onNetWorkError(int statusCode, int code, String data) {
                offline[0] = data == null ? "none" : data;
            }
        });
        http.post("/v1/user/userinfo", params(http, screen));
        // The test must wait for the online answer so that a saved answer exists before going
        // offline.
        waitFor(() -> online[0] != null);

        goOffline();
        http.post("/v1/user/userinfo", params(http, screen));
        assertNotNull(offline[0]);
        assertEquals(online[0], offline[0]);

        http.post("/v1/user/onstart", params(http, screen)); // never answered online: nothing cached
        // "none" can only come from onNetWorkError receiving null, since offline[0] still held the
        // earlier cached answer.
        assertEquals("none", offline[0]);
    }

    /**
     * Every post adds the signed-in user's session, so all requests carry the same user.
     */
    private static RequestParams params(HttpInteractive http, Activity screen) {
        RequestParams params = http.getRequestParams();
        params.put("__session", UserInfoUtils.get(screen).getSession());
        return params;
    }
}
