/*
 * Starts the activity the manifest marks as launcher, found through the package manager's launch
 * intent, and prints its visible view tree with ids and texts. When a guide pager is present, it
 * pages to the end, presses the guide button and prints the activity that button started.
 */
package com.ixtenia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as a device would do it: the stand-in server runs (AppTestBase), the connectivity
 * broadcast is sent, then the manifest's launcher activity is started; prints what the screen shows,
 * and on a first start the screen that the guide's last button leads to.
 * Run with `mvn -B -q test -Pstart` (README); not part of the test run.
 */
public class StartApp extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loading the launcher by class name lets the test follow the manifest without naming the
        // activity.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Stand-in server: " + server.url());
        show(activity);
        // a first start: the guide's last button leads a new visitor on to choose her status
        ViewPager guide = (ViewPager) activity.findViewById(R.id.vp_guide);
        if (guide != null) {
            guide.setCurrentItem(guide.getAdapter().getCount() - 1);
            // Half a second lets the page change settle before the button on the last page is
            // pressed.
            settle(500);
            activity.findViewById(R.id.btnGuidOK).performClick();
            // Robolectric records the started intent instead of opening it, so the next screen is
            // built from that intent.
            Intent next = shadowOf(activity).getNextStartedActivity();
            show(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get());
        }
    }

    private static void show(Activity activity) {
        settle(1000);
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // Only views with an id or text get a line, but every child is still visited one indent
        // deeper. A TextView with id title and text Hi prints as TextView #title: Hi after its
        // indent.
        if (view.getId() != View.NO_ID || !text.isEmpty()) {
            String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + view.getClass().getSimpleName() + id + (text.isEmpty() ? "" : ": " + text));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
