package com.android.dmlogging;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.dmlogging.call_log_enabler.MainActivity;
import com.android.qdminterface.DMMONInterface;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Starts the app as the launcher does and reaches into its screens for the tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A fresh DM interface and app statics, as after an install. */
    public static void resetDevice() throws Exception {
        Field instance = DMMONInterface.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        DMLoggingActivity.qif = null;
        MainActivity.isLogEnabled = false;
        MainActivity.isLogEnabled_applog = false;
        MainActivity.m_Toast = null;
    }

    /** A phone grants a target-17 app its manifest permissions at install. */
    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Launches DMLoggingActivity with the launcher's intent and waits, as a user does, until its
     * "please wait...." dialog has closed: the loader thread has set qif and loaded the name table.
     */
    public static DMLoggingActivity launch() throws Exception {
        resetDevice();
        grantManifestPermissions();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), DMLoggingActivity.class);
        ActivityController<DMLoggingActivity> controller =
                Robolectric.buildActivity(DMLoggingActivity.class, main).create();
        final ProgressDialog pleaseWait = controller.get().progDialog;
        waitFor(new Condition() {
            public boolean met() {
                return !pleaseWait.isShowing();
            }
        });
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a tab as a tap on it does and runs its fragment up. */
    public static void selectTab(DMLoggingActivity activity, int position) {
        activity.getActionBar().setSelectedNavigationItem(position);
        idle();
        activity.getFragmentManager().executePendingTransactions();
        idle();
    }

    /** Waits for work that the app hands to a thread of its own to reach the main looper. */
    public static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            idle();
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    /** Taps the preference with this key in the fragment's list, as a user does. */
    public static void clickPreference(PreferenceFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    /** Types into the latest dialog's view and presses OK. */
    public static void answerDialog(int editTextId, String text) {
        AlertDialog dialog = (AlertDialog) latestDialog();
        if (editTextId != 0) {
            ((EditText) dialog.findViewById(editTextId)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps row position of the list, as the list view does. */
    public static void tapRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }
}
