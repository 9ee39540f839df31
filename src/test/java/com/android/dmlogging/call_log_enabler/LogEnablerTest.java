/*
 * Each test launches the activity fresh, selects the LogEnabler tab and drives it through clicks,
 * menu items and dialogs. It then checks the results in the application shadow's broadcasts and
 * its started and stopped service queues, in toasts, and in UserSharedPreference values.
 * Robolectric records service starts but does not run them, so tests build services from the
 * recorded intents and step their lifecycle by hand. Reading a service queue consumes it, so the
 * order of reads within a test matters.
 */
package com.android.dmlogging.call_log_enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.dmlogging.DMLoggingActivity;
import com.android.dmlogging.R;
import com.android.dmlogging.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The LogEnabler tab, through its controls as the app shows them. */
@RunWith(RobolectricTestRunner.class)
public class LogEnablerTest {

    private Application app;
    private DMLoggingActivity activity;
    /**
     * Uses the same preference store as the tab, so a test can preset the ongoing flag or read
     * back what a dialog saved.
     */
    private UserSharedPreference prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = TestSupport.launch();
        // Position 6 is LogEnabler in the tab order. Its fragment must be running before
        // findViewById can reach the checkboxes.
        TestSupport.selectTab(activity, 6);
        prefs = new UserSharedPreference(app);
    }

    private CheckBox box(int id) {
        return (CheckBox) activity.findViewById(id);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Returns the newest recorded broadcast and throws if none has been sent, because get(-1) is
     * out of range.
     */
    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /** The next service of this class that the app asked to start. */
    private Intent startedService(Class<?> service) {
        return nextService(true, service);
    }

    /**
     * Pops intents from the started or stopped queue until one names the given class, or returns
     * null once the queue is empty. Intents for other services that are popped along the way are
     * lost to later lookups.
     */
    private Intent nextService(boolean started, Class<?> service) {
        Intent intent;
        while ((intent = started ? shadowOf(app).getNextStartedService()
                : shadowOf(app).getNextStoppedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void callLogToggleBroadcastsAndShowsTheCallLogIcon() {
        click(R.id.enable_button);
        assertEquals("com.pantech.action.CALL_LOG_ENABLE", lastBroadcast().getAction());
        assertTrue(box(R.id.enable_button).isChecked());
        assertEquals(R.drawable.emo_im_cool, startedService(IconService.class).getIntExtra("icon", 0));

        // Empties the stopped-service queue so the next lookup only sees stops caused by the
        // second click.
        while (shadowOf(app).getNextStoppedService() != null) {
        }
        click(R.id.enable_button);
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, lastBroadcast().getAction());
        assertFalse(box(R.id.enable_button).isChecked());
        assertNotNull(nextService(false, IconService.class));
    }

    @Test
    public void cleanCallLogsBroadcastsTheRemoval() {
        click(R.id.clean_button);
        TestSupport.answerDialog(0, null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The removal is expected to be the second-to-last broadcast, with exactly one broadcast
        // sent after it.
        assertEquals("com.pantech.action.CALL_LOG_REMOVE", sent.get(sent.size() - 2).getAction());
    }

    @Test
    public void appLogRunsLogcatAndRenamesWithTheSuffixOnStop() throws Exception {
        // The first two clicks uncheck both log types, so the start toggle is refused with a toast
        // and stays unchecked.
        click(R.id.ddms_log_button);
        click(R.id.radio_log_button);
        click(R.id.pcap_button);
        assertEquals("No logs has been checked", ShadowToast.getTextOfLatestToast());
        assertFalse(box(R.id.pcap_button).isChecked());

        // Rechecks only the DDMS type before trying to start again.
        click(R.id.ddms_log_button);
        click(R.id.pcap_button);
        assertTrue(box(R.id.pcap_button).isChecked());
        assertEquals(R.drawable.emo_im_laughing, startedService(IconService.class).getIntExtra("icon", 0));
        // Builds ProcessService from its recorded start intent and runs onStartCommand with
        // startId 1, because Robolectric does not start it.
        ServiceController<ProcessService> process = Robolectric.buildService(ProcessService.class,
                startedService(ProcessService.class)).create().startCommand(0, 1);
        // arg_ddms is a static that holds the output file path set by the service; the test
        // expects it to sit in the calllog_app folder under Folder_path.
        final File log = new File(ProcessService.arg_ddms);
        assertEquals(new File(ProcessService.Folder_path, "calllog_app"), log.getParentFile());
        // The log is written outside the main thread, so the test polls for up to 10 seconds until
        // the file has content.
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean met() {
                return log.length() > 0;
            }
        });
        assertTrue(prefs.getIsCallLog_ongoing());

        // The second click is expected to request a stop. destroy then runs onDestroy, which
        // should clear the ongoing flag and open the rename dialog.
        click(R.id.pcap_button);
        assertNotNull(nextService(false, ProcessService.class));
        process.destroy();
        assertFalse(prefs.getIsCallLog_ongoing());
        // The dialog's custom view is the EditText itself. The typed suffix "test" yields
        // ddms_fileName plus "_test.txt" after OK.
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("test");
        TestSupport.answerDialog(0, null);
        File renamed = new File(ProcessService.ddms_fileName + "_test.txt");
        assertTrue(renamed.getPath(), renamed.length() > 0);
        assertFalse(log.exists());
    }

    @Test
    public void appLogWhoseFolderCannotBeMadeSaysSoAndStops() throws Exception {
        // A file stands where the log folder goes, on a phone that has not logged yet.
        File blocker = new File(ProcessService.Folder_path, "calllog_app");
        // A plain file placed at the folder's path makes creating the folder fail.
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        // These statics keep paths from any earlier start in the same JVM; nulling them stops an
        // old path from being reused.
        ProcessService.arg_ddms = ProcessService.arg_radio = ProcessService.arg_pcap = null;
        click(R.id.pcap_button);
        try {
            Robolectric.buildService(ProcessService.class, startedService(ProcessService.class))
                    .create().startCommand(0, 1).destroy();
        } finally {
            blocker.delete();
        }
        assertEquals("Make directory failed!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logTypeBoxIsRefusedWhileLogging() {
        // Marks a log as running through the preference alone, without starting any service.
        prefs.setBoolean_pref(UserSharedPreference.pref_CALLLOG_ONGOING, true);
        click(R.id.ddms_log_button);
        assertEquals("Call log is onging!!", ShadowToast.getTextOfLatestToast());
        // Both the box and its preference stay true, which shows the click was refused rather than
        // toggled.
        assertTrue(box(R.id.ddms_log_button).isChecked());
        assertTrue(prefs.getBoolean_pref(UserSharedPreference.pref_DDMS_CHECKED));
    }

    @Test
    public void locationWhileLoggingToastsTheAddress() throws Exception {
        click(R.id.use_gps_button);
        click(R.id.pcap_button);
        Intent start = startedService(LogLocationService.class);
        assertTrue(start.getBooleanExtra("gps", false));
        // 180 seconds is the refresh time the tab passes when it has not been changed.
        assertEquals(180, start.getIntExtra("refreshingTime", 0));

        Address address = new Address(Locale.KOREAN);
        address.setAddressLine(0, "Seoul Jung-gu");
        ServiceController<LogLocationService> controller = Robolectric
                .buildService(LogLocationService.class, start).create().startCommand(0, 1);
        LogLocationService service = controller.get();
        // The platform's geocoder answers with this address.
        Object listener = field(service, "gpsLocationListener");
        ((ShadowGeocoder) Shadow.extract(field(listener, "coder")))
                .setFromLocation(Collections.singletonList(address));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.56);
        here.setLongitude(126.98);
        // Delivers the fix to the GPS listeners. The listener geocodes it and toasts "gps", a
        // newline and the first address line.
        shadowOf(lm).simulateLocation(here);
        TestSupport.idle();
        assertEquals("gps\n- Seoul Jung-gu ", ShadowToast.getTextOfLatestToast());

        // Started again without GPS, then stopped: no GPS updates are left behind.
        controller.withIntent(new Intent(start).putExtra("gps", false)).startCommand(0, 2).destroy();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
    }

    /**
     * getDeclaredField does not search superclasses, so the field must be declared on the owner's
     * own class.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void refreshingTimeDialogSetsTheTime() {
        Button time = (Button) activity.findViewById(R.id.location_refreshing_time_text);
        assertEquals("180 Sec refreshing", time.getText().toString());
        click(R.id.location_refreshing_time_text);
        ((EditText) shadowOf((AlertDialog) TestSupport.latestDialog()).getView()).setText("30");
        TestSupport.answerDialog(0, null);
        assertEquals("30 Sec refreshing", time.getText().toString());
        assertEquals(30, prefs.getInt_pref(UserSharedPreference.pref_LOCATION_REFRESHING_TIME));

        click(R.id.location_refreshing_time_text);
        ((EditText) shadowOf((AlertDialog) TestSupport.latestDialog()).getView()).setText("0");
        TestSupport.answerDialog(0, null);
        assertEquals("Onetime refreshing", time.getText().toString());

        // An emptied field keeps the time.
        click(R.id.location_refreshing_time_text);
        ((EditText) shadowOf((AlertDialog) TestSupport.latestDialog()).getView()).setText("");
        TestSupport.answerDialog(0, null);
        assertEquals("Onetime refreshing", time.getText().toString());
    }

    @Test
    public void cleanAppLogRemovesTheFolder() throws Exception {
        // The two statics are joined by plain string concatenation, so Log_path must carry any
        // separator that is needed.
        File folder = new File(MainActivity.Folder_path + MainActivity.Log_path);
        folder.mkdirs();
        assertTrue(new File(folder, "callLog_1.txt").createNewFile());
        click(R.id.clean_appLog_button);
        TestSupport.answerDialog(0, null);
        assertFalse(folder.exists());
        assertEquals("App Call Log - Removed!!", ShadowToast.getTextOfLatestToast());

        // The folder is already gone, so the same action now reports that it does not exist.
        click(R.id.clean_appLog_button);
        TestSupport.answerDialog(0, null);
        assertEquals("App Call Log - Doesn't exist!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setDefaultResetsTheChoicesUnlessLogging() {
        click(R.id.ddms_log_button);
        prefs.setBoolean_pref(UserSharedPreference.pref_CALLLOG_ONGOING, true);
        // The menu item with id 2 resets the choices. While logging is ongoing it only toasts, so
        // DDMS stays unchecked from the earlier click.
        shadowOf(activity).clickMenuItem(2);
        assertEquals("Call log is onging!!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean_pref(UserSharedPreference.pref_DDMS_CHECKED));

        prefs.setBoolean_pref(UserSharedPreference.pref_CALLLOG_ONGOING, false);
        shadowOf(activity).clickMenuItem(2);
        // Once the flag is cleared, the reset rechecks DDMS and sets the pcap cut timer to 0.
        assertTrue(prefs.getBoolean_pref(UserSharedPreference.pref_DDMS_CHECKED));
        assertEquals(0, prefs.getInt_pref(UserSharedPreference.pref_PCAP_CUT_TIMER));
    }

    @Test
    public void logCuttingTimerDialogSetsBothTimers() {
        // The menu item with id 4 opens a dialog with separate DDMS and pcap timer fields, and OK
        // saves both.
        shadowOf(activity).clickMenuItem(4);
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((EditText) dialog.findViewById(R.id.ddms_edittext)).setText("5");
        ((EditText) dialog.findViewById(R.id.pcap_edittext)).setText("7");
        TestSupport.answerDialog(0, null);
        assertEquals(5, prefs.getInt_pref(UserSharedPreference.pref_DDMS_CUT_TIMER));
        assertEquals(7, prefs.getInt_pref(UserSharedPreference.pref_PCAP_CUT_TIMER));

        // An emptied field keeps the timers.
        shadowOf(activity).clickMenuItem(4);
        ((EditText) TestSupport.latestDialog().findViewById(R.id.ddms_edittext)).setText("");
        TestSupport.answerDialog(0, null);
        assertEquals(5, prefs.getInt_pref(UserSharedPreference.pref_DDMS_CUT_TIMER));
    }

    @Test
    public void iconServiceNotificationOpensTheActivity() {
        Intent start = new Intent(app, IconService.class).putExtra("text", "Saving Logs now!")
                .putExtra("icon", R.drawable.emo_im_laughing);
        // Builds IconService directly, with the same text and icon extras that the tab sends when
        // logging starts.
        Robolectric.buildService(IconService.class, start).create().startCommand(0, 1);
        TestSupport.idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // getNotification(0) looks up the notification posted with id 0.
        android.app.Notification noti = shadowOf(nm).getNotification(0);
        assertEquals("Saving Logs now!", shadowOf(noti).getContentText());
        // The content intent is a PendingIntent, and its shadow exposes the saved intent, whose
        // target should be DMLoggingActivity.
        assertEquals(DMLoggingActivity.class.getName(), shadowOf(noti.contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
