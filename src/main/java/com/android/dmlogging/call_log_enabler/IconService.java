/*
 * Keeps a persistent notification saying call logging is enabled, and restarts itself while
 * logging continues. onStartCommand stores the text and icon from the intent and posts an empty
 * message to mHandler. The handler builds a non-clearable notification with id 0 that opens
 * DMLoggingActivity. onDestroy removes that notification and, if logging is ongoing, sets a
 * repeating alarm to SwitchReceiver that carries the same text and icon. onCreate cancels that
 * alarm once the service is running again.
 */
package com.android.dmlogging.call_log_enabler;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.android.dmlogging.DMLoggingActivity;
import com.android.dmlogging.R;

public class IconService extends Service {
	private static final String LOG_TAG = "LogApp";
	private NotificationManager notificationManager;
	private UserSharedPreference mUserSharedPreference;
	
	/**
	 * text and icon are kept in fields so that onDestroy can put them into the restart alarm's
	 * extras.
	 */
	private String text;
	private int icon;
	
	protected boolean mRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
					(new Intent(getApplicationContext(), DMLoggingActivity.class)).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT), 0);
			
		    Notification.Builder builder = new Notification.Builder(IconService.this);
		    builder.setContentTitle("Call Log is enabled")
		           .setContentText(text)
		           .setContentIntent(contentIntent)
		           .setSmallIcon(icon)
		           .setAutoCancel(false);
		    Notification noti = builder.build();
		    // FLAG_NO_CLEAR stops a clear-all from dismissing the notification.
		    noti.flags |= Notification.FLAG_NO_CLEAR;
			notificationManager.notify(0, noti);
		}
	};


	@Override
	public void onCreate() {
		super.onCreate();
		// Same component, action and request code 0 as the alarm set in onDestroy, and
		// PendingIntent matching ignores extras, so cancel stops that repeating restart.
		Intent svc = new Intent(this, SwitchReceiver.class);
		svc.setAction("com.pantech.app.call_log_enabler.action.RESTART_ICONSERVICE");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, svc, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mUserSharedPreference = new UserSharedPreference(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(LOG_TAG, "Make log IconService onDestroy()");
		mRunning = false;
		notificationManager.cancel(0);
		
		if (mUserSharedPreference.getIsCallLog_ongoing() || MainActivity.isLogEnabled)
		{
			Intent intent = new Intent(this, SwitchReceiver.class);
			intent.setAction("com.pantech.app.call_log_enabler.action.RESTART_ICONSERVICE");
	        intent.putExtra("text", text);
	        intent.putExtra("icon", icon);
	        // FLAG_UPDATE_CURRENT replaces the extras of any existing matching PendingIntent, so
	        // the latest text and icon are the ones sent.
	        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        long firstTime = SystemClock.elapsedRealtime();
	        firstTime += 500;

	        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	        // The first broadcast comes 500 ms after destroy and then repeats every 5000 ms until
	        // a new onCreate cancels it.
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5 * 1000, sender);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(LOG_TAG, "Make log IconService run()");
		// A null intent, as after a system restart, skips the notification update entirely.
		if (intent!= null) {
			text = intent.getStringExtra("text");
			// Falls back to a built-in drawable when the sender gave no icon.
			icon = intent.getIntExtra("icon", R.drawable.emo_im_laughing);
			mHandler.sendEmptyMessage(0);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
}
