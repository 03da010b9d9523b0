/*
 * Replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry serves: the labels and icon of a pull header/footer. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);

	void setLoadingDrawable(Drawable drawable);
}
