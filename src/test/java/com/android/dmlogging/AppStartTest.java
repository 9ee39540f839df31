package com.android.dmlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsWithSevenTabsAndTheSetTab() throws Exception {
        DMLoggingActivity activity = TestSupport.launch();

        assertEquals(7, activity.getActionBar().getTabCount());
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container)
                instanceof SettingFragment);
        assertEquals("DMLogging   Ver. 1.0", activity.getActionBar().getTitle().toString());
        assertFalse(TestSupport.latestDialog().isShowing());
    }

    /** Delivers the broadcast as the system does: to the receivers its manifest filters match. */
    private static void deliver(Application app, Intent intent) throws Exception {
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance())
                    .onReceive(app, intent);
        }
    }

    @Test
    public void hiddenCodeOpensTheActivityOnlyForItsHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deliver(app, new Intent("android.sky.intent.action.HIDDEN_CODE",
                Uri.parse("android_secret_code://365644464")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DMLoggingActivity.class.getName(), started.getComponent().getClassName());

        deliver(app, new Intent("android.sky.intent.action.HIDDEN_CODE",
                Uri.parse("android_secret_code://1234")));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void backKeyAsksAndExitsOnOk() throws Exception {
        DMLoggingActivity activity = TestSupport.launch();

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertTrue(activity.isFinishing());
    }
}
