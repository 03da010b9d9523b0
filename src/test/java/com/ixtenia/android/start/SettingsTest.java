/*
 * Exercises the settings screens for a signed-in account. One test lists the blacklist and removes
 * an entry through the confirmation dialog. The other checks the account label, image cache
 * clearing, feedback sending, the about page and logout. Each step clicks the real view and then
 * checks app state, toast text, the next started intent, or server.log and server.sessions.
 */
package com.ixtenia.android.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtenia.android.AppTestBase;
import com.ixtenia.android.R;
import com.ixtenia.android.beans.UserInfoUtils;
import com.ixtenia.android.setting.AboutAppActivity;
import com.ixtenia.android.setting.BlacklistActivity;
import com.ixtenia.android.setting.SettingMainActivity;
import com.ixtenia.android.setting.SettingSuggestActivity;
import com.ixtenia.android.setting.WumanMeetActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

/** Settings (account, cache, blacklist, feedback, about, logout). */
public class SettingsTest extends AppTestBase {

    @Test
    public void blacklistListsTheBlockedUsersAndRemovesOne() {
        signIn("13800138000"); // the seed blocks three users for this account
        BlacklistActivity black = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
        // PullToRefreshListView wraps a plain ListView. getRefreshableView returns that list,
        // whose adapter is a HeaderViewListAdapter.
        ListView list = ((PullToRefreshListView) black.findViewById(R.id.person_blacklist)).getRefreshableView();
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter(); // row 0 is the pull header
        // Rows load asynchronously. The wrapped adapter's count leaves out the header, so three
        // blocked users give exactly 3.
        waitFor(() -> adapter.getCount() == 3);
        View first = adapter.getView(0, null, list);
        assertEquals("小雨妈妈", ((TextView) first.findViewById(R.id.person_name)).getText().toString());
        first.findViewById(R.id.black_cancel).performClick();
        // Removal asks for confirmation in a dialog. Clicking its ok view sends the request, and
        // the count falls to 2 once the reply is applied.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitFor(() -> adapter.getCount() == 2);
    }

    @Test
    public void settingsShowTheAccountClearTheCacheSendFeedbackOpenAboutAndLogOut() throws Exception {
        String mobile = "13811110005";
        signIn(mobile);
        SettingMainActivity settings = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        assertEquals(mobile, ((TextView) settings.findViewById(R.id.account_name)).getText().toString());

        String avatar = "http://127.0.0.1/img/avatar/1.png"; // an image the app loaded earlier
        // Seeds the ImageLoader disk cache with two bytes under the avatar URL, so clearing has a
        // file to remove.
        ImageLoader.getInstance().getDiskCache().save(avatar, new ByteArrayInputStream(new byte[] { 1, 2 }), null);
        assertTrue(ImageLoader.getInstance().getDiskCache().get(avatar).exists());
        settings.findViewById(R.id.clear_layout).performClick();
        // The file is checked right after the click, so clearing must finish before performClick
        // returns.
        assertFalse(ImageLoader.getInstance().getDiskCache().get(avatar).exists());
        assertEquals("缓存清理完成", ShadowToast.getTextOfLatestToast());

        SettingSuggestActivity suggest = Robolectric.buildActivity(SettingSuggestActivity.class).setup().get();
        suggest.findViewById(R.id.exit).performClick(); // empty: the app's own dialog, nothing sent
        // server.log holds requests as "METHOD path" strings. The absence of a feedback entry
        // shows that the empty form sent nothing.
        assertFalse(server.log.contains("POST /feedback/add"));
        ((EditText) suggest.findViewById(R.id.suggest_edit)).setText("希望增加产检提醒");
        suggest.findViewById(R.id.exit).performClick();
        // The screen finishes only after the send completes, so it is polled before the toast is
        // read.
        waitFor(suggest::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.about_layout).performClick();
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.wuman_meet).performClick();
        assertEquals(WumanMeetActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // The session is read before logout so that its removal on the server can still be checked
        // after it is cleared locally.
        String session = UserInfoUtils.get(settings).getSession();
        assertTrue(server.sessions.containsKey(session));
        settings.findViewById(R.id.exit).performClick();
        // Logout ends the settings screen with result code 38 and clears the local session before
        // the click returns.
        assertEquals(38, shadowOf(settings).getResultCode());
        assertNull(UserInfoUtils.get(settings).getSession());
        waitFor(() -> !server.sessions.containsKey(session)); // the server got the session before it was cleared
    }
}
