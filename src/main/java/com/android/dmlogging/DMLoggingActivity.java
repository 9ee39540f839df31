/*
 * Hosts the logging tool as a tabbed screen in which each action-bar tab swaps a fragment into the
 * container, and those fragments reach the device through the static qif field set here. On
 * create, a spinner blocks the screen while a worker thread obtains the interface and loads its
 * name database. The worker then posts to a main-thread handler, which dismisses the spinner. Back
 * asks for confirmation before the task is sent back, finished and its package restarted.
 */
package com.android.dmlogging;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.android.dmlogging.call_log_enabler.MainActivity;
import com.android.qdminterface.DMMONInterface;
import com.android.qdminterface.QDMInterface;

public class DMLoggingActivity extends Activity implements ActionBar.TabListener {

    private static final String TAG = "DMLogger";
    private static final boolean DBG = DMMonConstance.DMMON_DBG && false;

    /**
     * Tab positions must match the order in which onCreate adds the tabs, because onTabSelected
     * switches on the position.
     */
    private static final int SETTING = 0;
    private static final int EVENT = 1;
    private static final int LOG = 2;
    private static final int MSG = 3;
    private static final int DPL = 4;
    private static final int CATEGORY = 5;
    private static final int LOGENABLER = 6;

    private static final String mPassword = "PASSWORD_PLACEHOLDER";

    /**
     * Shared by every fragment; it stays null until the worker thread in onCreate assigns it, so
     * code that runs before then sees no interface.
     */
    static QDMInterface qif = null;

    ProgressDialog progDialog = null;
    ActionBar actionBar = null;
    private ActionBar.Tab mTab;

    private static final boolean IS_SIMUL_MODE = false;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        // progDialog is a fresh instance field here, so the spinner and the loader thread start
        // each time the activity is created.
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setMessage("please wait....");
			// Not cancelable, so the user cannot reach the tabs before the loader signals that it
			// is done.
			progDialog.setCancelable(false); 
            progDialog.show();

            new Thread(new Runnable() {
                public void run() {
                    // Runs off the main thread so loading the name database does not block the UI;
                    // the empty message then hands control back to the main thread.
                    qif = DMMONInterface.getDMMONInterfaceInstance();
                    qif.loadNameDB();
                    confirmHandler.sendEmptyMessage(0);
                }
            }).start();
        }

        actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The order of adding defines positions 0 to 6 used by the constants above; inserting a
        // tab shifts every later case.
        actionBar.addTab(actionBar.newTab().setText("Set").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Event").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Log").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Msg").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Dpl").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("Category").setTabListener(this));
        actionBar.addTab(actionBar.newTab().setText("LogEnabler").setTabListener(this));

        try {
            // Appends the installed version name to the title; if the package lookup fails, the
            // stack trace is printed and the plain title stays.
            actionBar.setTitle(getTitle() + "   Ver. " 
                    + getPackageManager().getPackageInfo("com.android.dmlogging", 0).versionName);
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Each selection builds a new fragment instance, which replaces whatever the container
        // held.
        switch (tab.getPosition()) {
            case SETTING:
                ft.replace(R.id.container, SettingFragment.newInstance());
                break;
            case EVENT:
                ft.replace(R.id.container, EventFragment.newInstance());
                break;
            case LOG:
                ft.replace(R.id.container, LogFragment.newInstance());
                break;
            case MSG:
                ft.replace(R.id.container, MessageFragment.newInstance());
                break;
            case DPL:
                ft.replace(R.id.container, DplFragment.newInstance());
                break;
            case CATEGORY:
                ft.replace(R.id.container, AdbCategoryFragment.newInstance());
                break;
            case LOGENABLER:
                ft.replace(R.id.container, MainActivity.newInstance());
                break;
            default:
                break;
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Records the tab that is selected at the moment the old one is left.
        mTab = actionBar.getSelectedTab();
    }

    /**
     * Created along with the activity on the main thread, so the dismiss runs on the UI thread
     * even though the loader thread sends the message.
     */
    private Handler confirmHandler = new Handler() {
        public void handleMessage(Message msg) {
            progDialog.dismiss();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is caught to ask before exiting; every other key gets the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                new AlertDialog.Builder(DMLoggingActivity.this).setTitle("Exit")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK sends the task to the back, finishes the activity and then asks
                            // the activity manager to restart this package.
                            moveTaskToBack(true);
                            finish();

                            ActivityManager am = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
                            am.restartPackage(getPackageName());
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                // Returning true consumes Back, so the default finish does not run unless the
                // dialog's OK is chosen.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
