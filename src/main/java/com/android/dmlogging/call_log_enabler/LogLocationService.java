/*
 * Reports location fixes from the GPS and/or network provider. It reverse-geocodes each fix to an
 * address, logs it, and shows it as a toast while MainActivity is active. Settings come from the
 * start intent's extras, or from UserSharedPreference when the intent is null.
 * requestLocationUpdate switches on the chosen providers and registers one LogLocationListener per
 * provider. onDestroy removes both listeners and, while call logging is ongoing, sets a 5-second
 * repeating alarm to SwitchReceiver to restart the service, which onCreate cancels on the next
 * start.
 */
package com.android.dmlogging.call_log_enabler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LogLocationService extends Service{

	private static final String LOG_TAG = "LogApp";
	private UserSharedPreference mUserSharedPreference;
	private LocationManager locationManager;
	private LocationListener networkLocationListener;
	private LocationListener gpsLocationListener;
	/**
	 * Boxed flags that onStartCommand sets before requestLocationUpdate unboxes them.
	 */
	private Boolean isUseGPS;
	private Boolean isUseNetwork;
	/**
	 * In seconds. For example, 30 becomes a 30000 ms minimum update interval, while 0 means one
	 * fix per provider.
	 */
	private int refreshingTime;

	private ContentResolver cr;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Matches the restart alarm from onDestroy by component, action and request code, so a
		// running service stops the repeated restarts.
		Intent svc = new Intent(this, SwitchReceiver.class);
		svc.setAction("com.pantech.app.call_log_enabler.action.RESTART_LOGLOCATIONSERVICE");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, svc, 0);
		
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		am.cancel(sender);
		
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Each listener keeps its provider name, so a single-fix listener can remove just its own
		// registration.
		networkLocationListener = new LogLocationListener(LocationManager.NETWORK_PROVIDER);
		gpsLocationListener = new LogLocationListener(LocationManager.GPS_PROVIDER);

		mUserSharedPreference = new UserSharedPreference(getApplicationContext());
		
		cr = getContentResolver();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(LOG_TAG, "Make log Location Service onDestroy()");

		// "all" removes both listeners, including one that is not registered.
		removeLocationUpdate("all");

		if (mUserSharedPreference.getIsCallLog_ongoing())
		{
			Intent intent = new Intent(this, SwitchReceiver.class);
			intent.setAction("com.pantech.app.call_log_enabler.action.RESTART_LOGLOCATIONSERVICE");
	        // The provider flags come from preferences, but the interval comes from the field,
	        // which holds the value of the last start.
	        intent.putExtra("gps", mUserSharedPreference.getBoolean_pref("sip_IsUse_GPS_checked"));
	        intent.putExtra("network", mUserSharedPreference.getBoolean_pref("sip_IsUse_Network_Location_checked"));
	        intent.putExtra("refreshingTime", refreshingTime);
	        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        long firstTime = SystemClock.elapsedRealtime();
	        firstTime += 500;

	        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5 * 1000, sender);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(LOG_TAG, "Make log Location Service onStartCommand()");

		if (intent != null) {
			isUseGPS = intent.getBooleanExtra("gps", false);
			isUseNetwork = intent.getBooleanExtra("network", false);
			// Any missing extra defaults to false or 0, so an intent without extras requests
			// nothing.
			refreshingTime = intent.getIntExtra("refreshingTime", 0);
		} else {
			// Without an intent, as on a sticky restart, the saved preferences take the place of
			// the extras.
			isUseGPS = mUserSharedPreference.getBoolean_pref("sip_IsUse_GPS_checked");
			isUseNetwork = mUserSharedPreference.getBoolean_pref("sip_IsUse_Network_Location_checked");
			refreshingTime = mUserSharedPreference.getInt_pref("sip_Location_Refreshing_Time");
		}
		Log.e(LOG_TAG,"Make log Location Service run()"
				+ " isUseGPS : "+ isUseGPS
				+ " isUseNetwork : " + isUseNetwork
				+ " refreshingTime : " + refreshingTime);

		requestLocationUpdate();

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Shows nothing unless MainActivity.isActivityActive. If MainActivity.m_Toast exists, it is
	 * reused so the new text replaces the text on screen. The duration only applies when a new
	 * toast is made.
	 */
	public void ShowToast(String msg, int duration) {
		if (MainActivity.isActivityActive) {
			Toast m_Toast = MainActivity.m_Toast;
			if(m_Toast != null){
			    m_Toast.setText(msg);
			    m_Toast.show();
			}else{
				Toast.makeText(getApplicationContext(), msg, duration).show();
			}
		}
	}

	public class LogLocationListener implements LocationListener{
		private String locationProvider = "";
		/**
		 * Addresses come back in Korean-locale form.
		 */
		private Geocoder coder = new Geocoder(getApplicationContext(), Locale.KOREAN);

		public LogLocationListener(String provider)
		{
			locationProvider = provider;
		}

		@Override
		public void onLocationChanged(final Location location) {
			Log.d(LOG_TAG, "Make log Location " + locationProvider +
					" latitude:" + location.getLatitude() + ", longitude:"+ location.getLongitude());
	        StringBuffer buff = new StringBuffer();
	        try {
	            // At most one address is asked for. Its lines from 0 up to getMaxAddressLineIndex
	            // inclusive are joined with spaces. An IOException leaves the buffer empty, so an
	            // empty address is logged and shown.
	            List<Address> addrs = coder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
	            for (Address addr : addrs) {
	                int idxSize = addr.getMaxAddressLineIndex();
	                for (int i = 0; i <= idxSize; i++) {
	                    buff.append(addr.getAddressLine(i)).append(" ");
	                }

	            }
	        } catch (IOException e) {
	        }
	        Log.d(LOG_TAG, "Make log Location " + locationProvider + " address: " + buff.toString());
			ShowToast(locationProvider + "\n- " + buff.toString(),Toast.LENGTH_SHORT);
			
			// A refresh time of 0 means a single location fix is wanted
			if (refreshingTime == 0)
			{
				// Only this provider's listener is removed, and the other provider keeps running
				// until its own first fix.
				removeLocationUpdate(locationProvider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.d(LOG_TAG, "Make log Location " + locationProvider + " UNavaliable");
 		}
		@Override
		public void onProviderEnabled(String provider) {
			Log.d(LOG_TAG, "Make log Location " + locationProvider + " Avaliable");
  		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
  		}
	}

	/**
	 * For each chosen provider, it switches that provider on in secure settings if it is off, and
	 * for GPS it also sets assisted_gps_enabled to 1. A minimum distance of 0 leaves only the time
	 * interval to throttle updates.
	 */
	public void requestLocationUpdate() {

		if (isUseGPS){

			if(!Settings.Secure.isLocationProviderEnabled(cr, LocationManager.GPS_PROVIDER)){
				Settings.Secure.setLocationProviderEnabled(cr, LocationManager.GPS_PROVIDER, true);
			}
			if(Settings.Secure.getInt(cr, "assisted_gps_enabled",0) != 1){
				Settings.Secure.putInt(cr, "assisted_gps_enabled", 1);
	    	}
			
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER,
					refreshingTime*1000,
					0, gpsLocationListener
			);
		}
		if (isUseNetwork){
			if(!Settings.Secure.isLocationProviderEnabled(cr, LocationManager.NETWORK_PROVIDER)){
				Settings.Secure.setLocationProviderEnabled(cr, LocationManager.NETWORK_PROVIDER, true);
			}
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER,
					refreshingTime*1000,
					0, networkLocationListener
			);
		}
	}

	/**
	 * locationProvider is a provider name or "all"; the listener is removed whichever start
	 * registered it, and removing one that is not registered does nothing.
	 */
	public void removeLocationUpdate(String locationProvider) {
		// The two checks are independent ifs, so "all" matches both, and any other string removes
		// nothing.
		if ( locationProvider.equals(LocationManager.NETWORK_PROVIDER) ||
				locationProvider.equals("all")
		   )
			locationManager.removeUpdates(networkLocationListener);
		if ( locationProvider.equals(LocationManager.GPS_PROVIDER) ||
				locationProvider.equals("all")
			  )
			locationManager.removeUpdates(gpsLocationListener);
	}

}
