package cn.jpush.android.api;

import android.content.Context;

/** Stand-in for the JPush client library: the style of the notifications the push service shows. */
public class BasicPushNotificationBuilder {

	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
