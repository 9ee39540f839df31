/*
 * Reacts to four broadcast actions. On boot or the DM app action, it shows or cancels an ongoing
 * warning notification depending on whether DM logging, ADB logging or a capture service is
 * active. The FTP action schedules or cancels a daily alarm that starts FtpService, and the
 * dynamic-receiver action starts, stops or pings ReceiverService. Each call fetches the interface
 * itself rather than using the activity's static field, so it does not depend on the activity
 * having run. Every onReceive reassigns the fields before any branch uses them.
 */
package com.android.dmlogging;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.qdminterface.DMMONInterface;
import com.android.qdminterface.QDMInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DMLoggingBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "DMLoggingBroadcastReceiver";
	private static final boolean DBG = DMMonConstance.DMMON_DBG && true;

    private static final String DMAPP_ACTION = "com.android.pantech.DMApp.DMLOGGING";
    private static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private static final String DYNAMIC_RECEIVER = "com.android.dmlogging.DYNAMIC_RECEIVER";
    private static final String AUTO_FTP_ACTION = "com.android.dmlogging.FTPSENDER";

    private AlarmManager am;
    private PendingIntent mAlarmSender;
    private TelephonyManager telManager;

    private ActivityManager manager;
    /**
     * Millisecond units for the alarm arithmetic: MINUTE is 60000 and HOUR is 3600000.
     */
    private static final int MINUTE = 60*1000;
    private static final int HOUR = 60*MINUTE;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(DBG){
            Log.d(TAG, "intent.getAction = " + intent.getAction());
        }

        String ticker = "DM Logging";

        String title = "ALERT!";
        String text = "DM or ADB turned ON";

        manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        QDMInterface qif = DMMONInterface.getDMMONInterfaceInstance();

        // The pending intent is rebuilt the same way on each receive, so a cancel in the FTP
        // branch matches the alarm set by an earlier receive.
        mAlarmSender = PendingIntent.getService(context, 0, new Intent(context, FtpService.class), 0);
        am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (intent.getAction().equals(BOOT_ACTION) || intent.getAction().equals(DMAPP_ACTION)){
            Log.w(TAG, "getLogState() = " + qif.getLogState());

            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Cancels only when all three sources are off; any one of them being on shows the
            // notification.
            if ((qif.getLogState() != QDMInterface.LogState.LOG_ON) && (qif.getAdbLogState() != QDMInterface.LogState.LOG_ON) &&
                    !isServiceRunningCheck("com.android.syslog.PcapProcessService")) {
                Log.w(TAG, "LOG OFF");
                    // notify below and SettingFragment use the same id, so the one notification is
                    // either replaced or cancelled.
                    nm.cancel(SettingFragment.LOG_ON_NOTIFICATION);
            }else {
                Log.w(TAG, "LOG ON");
                // ongoing warning notification while logging is active
                Notification noti = new Notification(android.R.drawable.stat_sys_warning, ticker, System.currentTimeMillis());
                PendingIntent pt = PendingIntent.getActivity(context, 0, new Intent(), 0);
                noti.setLatestEventInfo(context, title, text, pt);
                // FLAG_ONGOING_EVENT keeps the warning from being dismissed while logging is on.
                noti.flags |= Notification.FLAG_ONGOING_EVENT;
                nm.notify(SettingFragment.LOG_ON_NOTIFICATION, noti);
            }
            Log.w(TAG, "Phantom State = " + qif.getPhantomState());
        } else if(intent.getAction().equals(AUTO_FTP_ACTION)){
            // The extra must be exactly "1" to schedule; a missing value or any other value
            // cancels the alarm.
            if ("1".equals(intent.getStringExtra("autoftpsender"))) {
                setAlarmTimer();
            } else {
                am.cancel(mAlarmSender);
            }
        } else if (intent.getAction().equals(DYNAMIC_RECEIVER)) {
            String dynamic = intent.getStringExtra("dynamic_receiver");
            // "1" starts the service, "0" stops it and "-1" broadcasts an isAlive intent; null or
            // other values do nothing.
            if ("1".equals(dynamic)) {
                context.startService(new Intent(context, ReceiverService.class));
            } else if ("0".equals(dynamic)) {
                context.stopService(new Intent(context, ReceiverService.class));
            } else if ("-1".equals(dynamic)) {
                context.sendBroadcast(new Intent("com.android.dmlogging.isAlive"));
            }
        }
        return;
    }

    private void setAlarmTimer() {
        long alarmTimeUTC;
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Calendar today, based_date;

        // Fixed reference calendar; the alarm is scheduled only when today's 11:00 falls after it.
        based_date = Calendar.getInstance();
        based_date.set(2000, 0, 1, 0, 0, 0);

        // A random offset from 0 up to just under 50 minutes spreads the alarm across 11:00 to
        // 11:50.
        int range = (int) (Math.random() * (50 * MINUTE));

        today = Calendar.getInstance();
        long now_time = today.getTimeInMillis();
        today.set(Calendar.HOUR_OF_DAY, 11);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);

        alarmTimeUTC = (today.getTimeInMillis() + range);

        if (based_date.before(today)) {

            // For example, at 14:00 with a 20-minute offset, today's 11:20 has passed, so the
            // first alarm moves to 11:20 the next day; at 09:00 it stays today.
            if (now_time >= alarmTimeUTC) // 24hours
                    alarmTimeUTC = alarmTimeUTC + (24 * HOUR);

            // Clears any earlier alarm for the same pending intent so that only one repeating
            // alarm exists.
            am.cancel(mAlarmSender);

            // Schedule the alarm!
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeUTC, AlarmManager.INTERVAL_DAY, mAlarmSender);
            if (DBG) Log.d(TAG, "set repeating midnight event at UTC: " + sdf.format(new Date(alarmTimeUTC))
                    + " (" + (alarmTimeUTC - System.currentTimeMillis()) + " ms from now)"
                            + " repeating every " + AlarmManager.INTERVAL_DAY + " with intent: " + mAlarmSender);
        }
        return;
    }

    private boolean isServiceRunningCheck(String serviceName){
        boolean isRunning = false;

        // Integer.MAX_VALUE asks for every running service; the loop stops at the first class name
        // equal to serviceName.
        List<ActivityManager.RunningServiceInfo> rs = manager.getRunningServices(Integer.MAX_VALUE);

        for(int i=0; i<rs.size(); i++) {
            ActivityManager.RunningServiceInfo rsi = rs.get(i);

            if(serviceName.equals(rsi.service.getClassName())) {
                isRunning = true;
                break;
            }
        }

        return isRunning;
    }
}
