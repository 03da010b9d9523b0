package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

/**
 * Stand-in for the JPush client library (push service, not served by any registry): the calls the
 * app makes, kept in this process. Push can be stopped and resumed; an alias set is kept and
 * answered with success; messages arrive through {@link PushStandIn#deliver}.
 */
public class JPushInterface {

	static boolean debug;
	static boolean initialized;
	static boolean stopped;
	static String alias;
	static Set<String> tags;
	static BasicPushNotificationBuilder builder;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static void init(Context context) {
		initialized = true;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/** Keeps the alias and tags and answers the callback with 0 (success) on the main thread. */
	public static void setAliasAndTags(Context context, final String newAlias, final Set<String> newTags,
			final TagAliasCallback callback) {
		alias = newAlias;
		tags = newTags;
		// Always answers 0 without contacting anything, whereas the JPush library registers the
		// alias with its server and can answer with an error code such as 6002.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, newAlias, newTags);
				}
			}
		});
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder notificationBuilder) {
		builder = notificationBuilder;
	}
}
