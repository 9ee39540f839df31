/*
 * Opens the logging activity when a hidden-code broadcast arrives whose data host equals a fixed
 * code; any other action or host is ignored.
 */
package com.android.dmlogging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DMLoggingHiddenMenuBroadcastReceiver  extends BroadcastReceiver {

	private static final String TAG = "DMLogger";
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "DMLoggingHiddenMenuBroadcastReceiver ");

		String action = intent.getAction();
		// An intent with no data yields a null host, which then fails the match below instead of
		// throwing.
		String host = (intent.getData()!= null)? intent.getData().getHost(): null;

		Log.d(TAG, "action = " + action + " host = " + host);
		if ("android.sky.intent.action.HIDDEN_CODE".equals(action) && "365644464".equals(host)) {
			Log.d(TAG, "DMLOGGING_CODE received ");

			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setClass(context, DMLoggingActivity.class);
			// NEW_TASK is needed because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);			
		}
    }
}
