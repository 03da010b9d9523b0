package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the JPush push service's side: it hands a custom message to the app the way the
 * app's receivers take it (service/PushServer, MainContentActivity and the chat screens), as the
 * app-internal broadcast com.ixtenia.MESSAGE_RECEIVED_ACTION with the extras "message" and
 * "extras" (the JSON payload). Nothing is handed over while push is stopped.
 */
public class PushStandIn {

	public static final String ACTION = "com.ixtenia.MESSAGE_RECEIVED_ACTION";

	/** Returns false when push is stopped and the message is dropped. */
	public static boolean deliver(Context context, String message, String extras) {
		if (JPushInterface.stopped) {
			return false;
		}
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", message);
		intent.putExtra("extras", extras);
		context.sendBroadcast(intent);
		return true;
	}

	/** The alias last set by the app (the user's uid after login). */
	public static String alias() {
		return JPushInterface.alias;
	}
}
