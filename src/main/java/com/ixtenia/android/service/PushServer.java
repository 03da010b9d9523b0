/*
 * Runs as a started service that listens for an in-app broadcast carrying a push message and its
 * extras. For each broadcast it either posts a custom-layout notification or clears the app's
 * notifications, and then shows a toast. onCreate registers the receiver and onDestroy unregisters
 * that same instance, so the receiver lives as long as the service does. setStyleCustom keeps the
 * counter flag between messages, and that counter picks a notification id that wraps around.
 */
package com.ixtenia.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.ixtenia.android.R;
import com.ixtenia.android.WelcomeActivity;
import com.ixtenia.android.utils.Utils;

public class PushServer extends Service {
	private static final String TAG = "JPush";
	private MessageReceiver mMessageReceiver;
	/** 消息状态变化的广播 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.ixtenia.MESSAGE_RECEIVED_ACTION";
	/**
	 * Intent extra keys that a sender pairs with MESSAGE_RECEIVED_ACTION; the receiver reads
	 * KEY_MESSAGE and KEY_EXTRAS.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	     registerMessageReceiver();  
	}
	@Override
	public void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
	
	/**
	 * Next notification id for setStyleCustom, kept for the service's lifetime; it starts at 0 and
	 * goes back to 0 once it passes 4.
	 */
	int flag = 0;
	
	/**
	 * Registers a JPush basic builder under builder id 1, with the launcher icon, auto-cancel on
	 * tap and the default sound.
	 */
	private void setStyleBasic() {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  //设置为自动消失
        builder.notificationDefaults = Notification.DEFAULT_SOUND;  //设置为铃声
        JPushInterface.setPushNotificationBuilder(1, builder);
    }
	
	
	/**
	 * The receiver must be stored in the field because onDestroy unregisters that exact instance.
	 */
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it; older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, filter);
        }
    }
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                // When notices are enabled a notification is posted; otherwise every notification
                // this app has posted is cancelled.
                if (Utils.NOTICE_ENABLE) {
                	setStyleCustom(messge, extras);
				}else {
					clearNotice();
				}
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                // The extras line is added only when PushUtil.isEmpty reports it non-empty, so
                // otherwise the toast shows just the message line.
                if (!PushUtil.isEmpty(extras)) {
                	showMsg.append("extras : " + extras + "\n");
				}
             	Toast.makeText(PushServer.this, showMsg.toString(), 1000).show();
            }
        }
    }
	private void setStyleCustom(String message,String title) {
		
		// notification ids cycle through 0..4
		if (flag > 4) {
			flag = 0;
		}
	
		
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Notification.Builder builder = new Notification.Builder(this);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notice);
        contentView.setTextViewText(R.id.message_title, title);
        contentView.setTextViewText(R.id.message_text, message);
        contentView.setImageViewResource(R.id.message_icon, R.drawable.ic_launcher);
        builder.setContent(contentView);
        builder.setSmallIcon(R.drawable.ic_launcher);
        Intent temp = new Intent(this, WelcomeActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // to WelcomeActivity, which is updated in place on each call.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
        		temp, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(17);
        builder.setAutoCancel(true);  //打开程序后图标消失
        
        // Posting with an id that is already shown replaces that notification; flag moves on only
        // after posting.
        manager.notify(flag, builder.build());
        
        flag+=1;
    }

	private void clearNotice() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();	
	}
	
	
}
