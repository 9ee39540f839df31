/*
 * Restarts the app's services in response to broadcasts. On boot, if the stored ongoing flag is
 * set, it restarts ProcessService without clearing buffers, starts the status icon service and,
 * when GPS or network location was chosen, starts the location service. It then reads another
 * package's shared preferences and shows a different icon when call-based logging is enabled
 * there. The three restart actions relaunch IconService, LogLocationService or ProcessService,
 * copying the extras they carry.
 */
package com.android.dmlogging.call_log_enabler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.dmlogging.R;

public class SwitchReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "LogApp";
	
	public static final String ACTION_RESTART_ICONSERVICE = "com.pantech.app.call_log_enabler.action.RESTART_ICONSERVICE";
	public static final String ACTION_RESTART_LOGLOCATIONSERVICE = "com.pantech.app.call_log_enabler.action.RESTART_LOGLOCATIONSERVICE";
	public static final String ACTION_RESTART_PROCESSSERVICE = "com.pantech.app.call_log_enabler.action.ACTION_RESTART_PROCESSSERVICE";
	public final String pref_CALLLOG_ONGOING = "sip_IsCallLog_ongoing";

	public final String pref_USE_GPS_CHECKED = "sip_IsUse_GPS_checked";
	public final String pref_USE_NETWORK_LOCATION_CHECKED = "sip_IsUse_Network_Location_checked";
	public final String pref_LOCATION_REFRESHING_TIME = "sip_Location_Refreshing_Time";
	private final String APP_LOG = "applog";
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	if (action.equals(Intent.ACTION_BOOT_COMPLETED)){
    		/** Restart the saved log process after boot **/
    		SharedPreferences prefs = context.getSharedPreferences("LogAppPerference", Context.MODE_PRIVATE);
    		// ProcessService sets this flag to true when logging starts and to false in onDestroy,
    		// so only logging that was running at shutdown resumes.
    		if(prefs.getBoolean(pref_CALLLOG_ONGOING, false))
    		{
    			Intent mintent = new Intent(context, ProcessService.class); 
    			// false tells ProcessService to keep whatever the buffers already hold when the
    			// first files start.
    			mintent.putExtra("isclearbuffer", false);
    			context.startService(mintent);
    			
    			Intent iconIntent = new Intent(context, IconService.class);
    			iconIntent.putExtra("text", "Saving Logs now!");
    			iconIntent.putExtra("icon", R.drawable.emo_im_laughing);
    			context.startService(iconIntent);
    			
    			if(prefs.getBoolean(pref_USE_GPS_CHECKED, false) 
    					|| prefs.getBoolean(pref_USE_NETWORK_LOCATION_CHECKED, false))
    			{
	    			Intent locationIntent = new Intent(context, LogLocationService.class);
	    			locationIntent.putExtra("gps", prefs.getBoolean(pref_USE_GPS_CHECKED, false));
	    			locationIntent.putExtra("network", prefs.getBoolean(pref_USE_NETWORK_LOCATION_CHECKED, false));
	    			// Falls back to UserSharedPreference.default_LOCATION_REFRESHING_TIME when no
	    			// interval was saved.
	    			locationIntent.putExtra("refreshingTime", prefs.getInt(pref_LOCATION_REFRESHING_TIME, UserSharedPreference.default_LOCATION_REFRESHING_TIME));
	    			context.startService(locationIntent);
    			}
    		}
            try {
				// Reads another package's preferences through its package context; if that package
				// is absent, NameNotFoundException is thrown, and the failure is only logged.
				SharedPreferences prefs2 = context.createPackageContext("com.pantech.app.vt", Context.CONTEXT_IGNORE_SECURITY).getSharedPreferences("Preferences.pref", Context.MODE_MULTI_PROCESS);
				if(prefs2.getBoolean("sip_IsCallLogEnabled", false)) {
	    			Intent mintent = new Intent(context, IconService.class);
	    			mintent.putExtra("text", "Saving Logs 'Call start ~ Call end'");
	    			mintent.putExtra("icon", R.drawable.emo_im_cool);
	    			context.startService(mintent);
				}
			} catch (PackageManager.NameNotFoundException e) {
	 	    	Log.e(LOG_TAG, "Make log > get SharedPreference failed!!");
				e.printStackTrace();
			}
    	}
    	
    	else if (action.equals(ACTION_RESTART_LOGLOCATIONSERVICE)) {
    		Log.e(LOG_TAG, "Make log > restart LogLocationService!!");
			Intent mintent = new Intent(context, LogLocationService.class);
			mintent.putExtra("gps", intent.getBooleanExtra("gps", false));
			mintent.putExtra("network", intent.getBooleanExtra("network", false));
			// Extras are copied as received; missing ones become false or 0.
			mintent.putExtra("refreshingTime", intent.getIntExtra("refreshingTime", 0));
			context.startService(mintent);
    	}
    	
    	else if (action.equals(ACTION_RESTART_ICONSERVICE)) {
    		Log.e(LOG_TAG, "Make log > restart IconService!!");
			Intent mintent = new Intent(context, IconService.class);
			mintent.putExtra("text", intent.getStringExtra("text"));
			// Falls back to the laughing icon when the broadcast carries none.
			mintent.putExtra("icon", intent.getIntExtra("icon", R.drawable.emo_im_laughing));
			context.startService(mintent);
    	}
    	else if (action.equals(ACTION_RESTART_PROCESSSERVICE)) {
    		Log.e(LOG_TAG, "Make log > restart ProcessService!!");
			// The intent has no isclearbuffer extra, so ProcessService reads it as false and does
			// not clear the buffers on restart.
			Intent mintent = new Intent(context, ProcessService.class);
			context.startService(mintent);
    	}
    } 
    
}
