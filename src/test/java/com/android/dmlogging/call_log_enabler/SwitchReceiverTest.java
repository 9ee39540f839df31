/*
 * Sends broadcasts straight to SwitchReceiver by setting its class on the intent, then idles the
 * main looper so the receiver runs. It then reads the application shadow's started-service queue
 * in order. Boot is expected to start services only when the ongoing flag is set, and each restart
 * action starts its own service.
 */
package com.android.dmlogging.call_log_enabler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.dmlogging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SwitchReceiver brings the app log back after boot and restarts the services on their alarms. */
@RunWith(RobolectricTestRunner.class)
public class SwitchReceiverTest {

    /**
     * The current test's Robolectric application, whose shadow records service starts as a queue
     * that each read consumes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String nextStarted() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void bootRestartsTheAppLogWhenItWasOngoing() {
        UserSharedPreference prefs = new UserSharedPreference(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, SwitchReceiver.class));
        shadowOf(app.getMainLooper()).idle();
        // With the ongoing flag unset, boot starts no service at all.
        assertEquals(null, shadowOf(app).getNextStartedService());

        prefs.setBoolean_pref(UserSharedPreference.pref_CALLLOG_ONGOING, true);
        prefs.setBoolean_pref(UserSharedPreference.pref_USE_GPS_CHECKED, true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, SwitchReceiver.class));
        shadowOf(app.getMainLooper()).idle();
        // The expected order is ProcessService, then the icon service with the laughing icon, then
        // location with gps true. The order matters because each read pops the head of the queue.
        assertEquals(ProcessService.class.getName(), nextStarted());
        Intent icon = shadowOf(app).getNextStartedService();
        assertEquals(R.drawable.emo_im_laughing, icon.getIntExtra("icon", 0));
        Intent location = shadowOf(app).getNextStartedService();
        assertEquals(LogLocationService.class.getName(), location.getComponent().getClassName());
        assertTrue(location.getBooleanExtra("gps", false));
    }

    @Test
    public void restartActionsStartTheirServices() {
        String[][] cases = {
                { SwitchReceiver.ACTION_RESTART_PROCESSSERVICE, ProcessService.class.getName() },
                { SwitchReceiver.ACTION_RESTART_ICONSERVICE, IconService.class.getName() },
                { SwitchReceiver.ACTION_RESTART_LOGLOCATIONSERVICE, LogLocationService.class.getName() } };
        // Each iteration pops exactly one start, so each case relies on its action's service being
        // the first started after that broadcast.
        for (String[] c : cases) {
            app.sendBroadcast(new Intent(c[0]).setClass(app, SwitchReceiver.class));
            shadowOf(app.getMainLooper()).idle();
            assertEquals(c[1], nextStarted());
        }
    }
}
