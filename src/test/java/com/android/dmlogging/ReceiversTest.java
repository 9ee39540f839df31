package com.android.dmlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.qdminterface.DMMONInterface;
import com.android.qdminterface.QDMInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/** DMLoggingBroadcastReceiver's broadcasts: boot notification, auto FTP and the receiver service. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDevice();
        app = RuntimeEnvironment.getApplication();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        TestSupport.idle();
    }

    @Test
    public void bootShowsTheWarningWhileAnyLogIsOn() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        QDMInterface qif = DMMONInterface.getDMMONInterfaceInstance();
        qif.startLog(qif.getLogSize());
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Notification warning = shadowOf(nm).getNotification(23);
        assertNotNull(warning);
        assertTrue((warning.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        qif.terminateLog();
        qif.startAdbLog(qif.getAdbLogSize());
        send(new Intent("com.android.pantech.DMApp.DMLOGGING"));
        assertNotNull(shadowOf(nm).getNotification(23));

        qif.terminateAdbLog();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(nm).getNotification(23));
    }

    @Test
    public void autoFtpSchedulesTheDailyUploadAndCancelsIt() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        send(new Intent("com.android.dmlogging.FTPSENDER").putExtra("autoftpsender", "1"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(FtpService.class.getName(), shadowOf(alarm.operation).getSavedIntent()
                .getComponent().getClassName());
        long at = alarm.getTriggerAtMs();
        assertTrue(at > now && at <= now + AlarmManager.INTERVAL_DAY);
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(at);
        assertEquals(11, time.get(Calendar.HOUR_OF_DAY));
        assertTrue(time.get(Calendar.MINUTE) < 50);

        send(new Intent("com.android.dmlogging.FTPSENDER").putExtra("autoftpsender", "0"));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void dynamicReceiverStartsStopsAndChecksTheService() {
        send(new Intent("com.android.dmlogging.DYNAMIC_RECEIVER").putExtra("dynamic_receiver", "1"));
        assertEquals(ReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        send(new Intent("com.android.dmlogging.DYNAMIC_RECEIVER").putExtra("dynamic_receiver", "0"));
        assertEquals(ReceiverService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        send(new Intent("com.android.dmlogging.DYNAMIC_RECEIVER").putExtra("dynamic_receiver", "-1"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.android.dmlogging.isAlive", sent.get(sent.size() - 1).getAction());
    }
}
