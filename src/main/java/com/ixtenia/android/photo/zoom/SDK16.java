/*
 * Calls View.postOnAnimation to run the runnable on the next animation frame; @TargetApi limits
 * the API-16 check to this class, so callers must only invoke it on API 16 or later.
 */
package com.ixtenia.android.photo.zoom;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }
}
