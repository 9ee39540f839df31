/*
 * Presents the logging settings screen that drives the DM and ADB logging interface held in
 * DMLoggingActivity.qif. From this screen the user turns each log on or off, commits logs, edits
 * the log and config paths, sets RAM buffer sizes with seek bars, deletes saved logs and captures
 * a bug report. Clicks arrive in onPreferenceTreeClick, which either calls the interface directly
 * or opens a dialog whose OK button applies the value. Starting or stopping DM logging and the bug
 * report command run on background threads, which report back through confirmHandler or
 * bugreportHandler so that views are updated on the handler's thread. Paths and flags persist
 * through the static mPrefs and editor, which initSettingValues must set before onResume or any
 * click reads them.
 */
package com.android.dmlogging;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.qdminterface.QDMInterface;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * Registers itself as the seek bar listener, so the DM size dialog and the ADB size dialog both
 * feed onProgressChanged.
 */
public class SettingFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "DMLogger";
    private static final boolean DBG = true;

    /**
     * These preference keys serve both for findPreference on the inflated screen and as
     * SharedPreferences keys for the stored paths and the receiver flag.
     */
    private static final String LOG_FILE_NAME = "log_file_name";
    private static final String LOG_FILE_DELETE = "delete_log";
    private static final String LOG_SWITCH = "logging_switch";
    private static final String LOG_RAM_SIZE = "log_ram_size";
    private static final String LOG_COMMIT = "commit_log";
    private static final String FTP_SWITCH = "ftp_switch";
    private static final String RECEIVER_SWITCH = "receiver_switch";
    private static final String CHECK_RECEIVER_SWITCH = "check_receiver_switch";
    private static final String LOG_ADB_SWITCH = "adb_logging_switch";
    private static final String LOG_ADB_COMMIT = "commit_adb_log";
    private static final String LOG_ADB_RAM_SIZE = "log_adb_ram_size";
    private static final String CONFIG_FILE_NAME = "config_file_name";
    private static final String BUG_REPORT = "bug_report";

    /**
     * These are the name prefixes of view ids in the adb_ram_size layout. The lookup loop appends
     * an index from 0 to 9 and resolves each name at run time.
     */
    private static final String ADB_TEXT = "TextView";
    private static final String ADB_TRACKINGTEXT = "TrackingTextView";
    private static final String ADB_SEEKBAR = "seekbar";
    /**
     * Selectors passed to logSwitchCheck to pick which log's views to sync.
     */
    private static final int DM_LOGGING = 30;
    private static final int ADB_LOGGING = 31;

    /**
     * Message codes for bugreportHandler. Any code other than BUGREPORT_SUCCESS shows the failure
     * title.
     */
    private static final int BUGREPORT_SUCCESS = 21;
    private static final int BUGREPORT_FAIL = 22;

    /**
     * One notification id is shared by DM and ADB logging, so a single ongoing notification covers
     * both.
     */
    public static final int LOG_ON_NOTIFICATION = 23;

    private NotificationManager notiMgr;

    /**
     * Message codes handled by confirmHandler.
     */
    private static final int DMLOGGING_READY_MSG = 0;
    private static final int DMLOGGING_RECEIVER_MSG = 1;

    Preference mFilename, mRamsize, mConfigFilename, mAdbRamsize, mBugReport;
    CheckBoxPreference mSwitch, mAdbSwitch, mFtpSwitch, mReceiverSwitch;

    Preference mCheckReceiverSwitch;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Current directory and base name of the DM log. LogPathNameCheck overwrites both, and their
     * join is the default for LOG_FILE_NAME.
     */
    String logPath = Environment.getExternalStorageDirectory().getPath() + "/syslog/";
    String fileName = "dmlog";
    String configFileName = "sdcard/dm.cfg";
    String bugPath = Environment.getExternalStorageDirectory().getPath() + "/";
    /**
     * Start of the command string passed to sendSystemCommand. bugreportSaveThread appends
     * bugPath, the timestamp and ".txt" to it.
     */
    String bugreportPrefix = "@@#bugreport > ";
    String bugreportFileName;
    String pathName;
    ProgressDialog progDialog = null;

    private bugreportSaveThread bugreportsaveThread;
    ProgressDialog bugreportprogressDialog = null;
    private String mMsisdn;

    int logSize;
    int logRamsize;
    /**
     * DM log size bounds in bytes, from 100 KB to 100 MB. The seek bar covers them in steps of
     * RamsizeGap.
     */
    int logSizeRangeMax = 100000000;
    int logSizeRangeMin = 100000;
    QDMInterface.SizeRange sizeRange;

    TextView logTextView, logTrackingTextView;
    /**
     * There are ten slots for per-category rows in adb_ram_size. Only the first
     * min(mCatsName.length, mCatsState.length) rows are shown and applied.
     */
    TextView[] textView = new TextView[10];
    TextView[] trackingtextView = new TextView[10];
    SeekBar[] seekbar = new SeekBar[10];
    /**
     * Per-category sizes picked in the ADB dialog. onProgressChanged fills them and the dialog's
     * OK button writes them out.
     */
    int adbRamsize[] = new int[10];
    /**
     * Bytes per seek bar step, shared by the DM and ADB size dialogs.
     */
    int RamsizeGap = 1000;

    int[] tempText = new int[10];
    int[] tempTracking = new int[10];
    int[] tempSeekBar = new int[10];

    private String[] mCatsName;
    private int mCatsState[];

    /**
     * These are static, so every instance of the fragment shares the same preferences and editor;
     * initSettingValues assigns them.
     */
    public static SharedPreferences mPrefs;
    public static SharedPreferences.Editor editor;

    SeekBar logSeekbar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addPreferencesFromResource(R.xml.dmsetting);
        PreferenceScreen prefSet = getPreferenceScreen();
        if (DBG)
            Log.d(TAG, "PSUI_SettingFragment onActivityCreated()");
        TelephonyManager telManager = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number can return null, so a fixed fallback keeps the suffix used in committed
        // log names defined.
        mMsisdn = telManager.getLine1Number();
        if (mMsisdn == null) {
            mMsisdn = "0000";
        } else if (mMsisdn.length() > 8) {
            // keep only the last 8 digits of the line number
            mMsisdn = mMsisdn.substring(mMsisdn.length() - 8);
        }

        mFtpSwitch = (CheckBoxPreference) findPreference(FTP_SWITCH);
        mReceiverSwitch = (CheckBoxPreference) findPreference(RECEIVER_SWITCH);
        mCheckReceiverSwitch = findPreference(CHECK_RECEIVER_SWITCH);
        mSwitch = (CheckBoxPreference) findPreference(LOG_SWITCH);
        mAdbSwitch = (CheckBoxPreference) findPreference(LOG_ADB_SWITCH);
        mFilename = findPreference(LOG_FILE_NAME);
        mConfigFilename = findPreference(CONFIG_FILE_NAME);
        mRamsize = findPreference(LOG_RAM_SIZE);
        mAdbRamsize = findPreference(LOG_ADB_RAM_SIZE);
        mBugReport = findPreference(BUG_REPORT);

        // These values are read once here. The category arrays and sizeRange feed the ADB size
        // dialog and ADBSummarySet for the rest of the fragment's life.
        configFileName = DMLoggingActivity.qif.getConfigFile();
        mCatsName = DMLoggingActivity.qif.getAdbCategoryName();
        mCatsState = DMLoggingActivity.qif.getAdbCategories();
        logSize = DMLoggingActivity.qif.getLogSize();
        sizeRange = DMLoggingActivity.qif.getAdbLogSizeRange();

        // This must run before onResume, which reads mPrefs without a null check.
        initSettingValues();

        // removePreference takes these rows off the screen, while the fields still point at the
        // preference objects and later code keeps using them.
        prefSet.removePreference(mFtpSwitch);
        prefSet.removePreference(mReceiverSwitch);
        prefSet.removePreference(mCheckReceiverSwitch);
    }

    /**
     * Writes the defaults only once, guarded by the "init" flag, so later launches keep whatever
     * the user stored. configFileName at this point already holds the interface's value.
     */
    private void initSettingValues() {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = mPrefs.edit();
        if (!mPrefs.getBoolean("init", false)) {
            editor.putBoolean("init", true);
            editor.putString(LOG_FILE_NAME, logPath + fileName);
            editor.putString(CONFIG_FILE_NAME, configFileName);
            editor.putString(BUG_REPORT, bugPath);
            editor.commit();

        }
    }

    /**
     * Syncs a check box, its summary, the matching size row and the notification with the
     * interface's actual state. Size rows are disabled while their log runs. The notification is
     * cancelled only when both logs are off; for example, stopping DM while ADB is on keeps it
     * shown.
     */
    public void logSwitchCheck(int sel) {
        switch (sel) {
        case DM_LOGGING:
            if (DMLoggingActivity.qif.getLogState() == QDMInterface.LogState.LOG_ON) {

                mSwitch.setChecked(true);
                mSwitch.setSummary("" + QDMInterface.LogState.LOG_ON);
                mRamsize.setEnabled(false);
                mReceiverSwitch.setEnabled(true);
                DMLoggingNoti(true);

            } else if (DMLoggingActivity.qif.getLogState() == QDMInterface.LogState.LOG_OFF) {
                mSwitch.setChecked(false);
                mSwitch.setSummary("" + QDMInterface.LogState.LOG_OFF);
                mRamsize.setEnabled(true);
                mReceiverSwitch.setEnabled(false);
                if (DMLoggingActivity.qif.getAdbLogState() == QDMInterface.LogState.LOG_OFF) {
                    DMLoggingNoti(false);
                }
            }
            break;
        case ADB_LOGGING:
            if (DMLoggingActivity.qif.getAdbLogState() == QDMInterface.LogState.LOG_ON) {
                mAdbSwitch.setChecked(true);
                mAdbSwitch.setSummary("" + QDMInterface.LogState.LOG_ON);
                mAdbRamsize.setEnabled(false);
                DMLoggingNoti(true);
            } else {
                mAdbSwitch.setChecked(false);
                mAdbSwitch.setSummary("" + QDMInterface.LogState.LOG_OFF);
                mAdbRamsize.setEnabled(true);
                if (DMLoggingActivity.qif.getLogState() == QDMInterface.LogState.LOG_OFF) {
                    DMLoggingNoti(false);
                }
            }
            break;
        }
    }

    /**
     * Built without a Looper argument, so it runs on the thread that created the fragment and can
     * show a dialog. Clearing bugreportsaveThread drops the reference to the finished thread.
     */
    private Handler bugreportHandler = new Handler() {
        public void handleMessage(Message msg) {
            bugreportsaveThread = null;
            String bugMsg = null;
            switch (msg.what) {
            case BUGREPORT_SUCCESS:
                bugMsg = "bugreport Success";
                break;
            default:
                bugMsg = "bugreport Fail";
                break;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The OK button only closes the result dialog.
            builder.setTitle(bugMsg).setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.show();
        }
    };

    /**
     * Lets the worker thread in onPreferenceTreeClick hand view updates back to the handler's
     * thread.
     */
    private Handler confirmHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case DMLOGGING_READY_MSG:
                // progDialog was created and shown by the LOG_SWITCH branch before the worker
                // started, so it is set when this message arrives.
                progDialog.dismiss();
                logSwitchCheck(DM_LOGGING);
                break;
            case DMLOGGING_RECEIVER_MSG:
                // Sent after the worker cleared the stored receiver flag, so the check box ends up
                // matching the stored false.
                mReceiverSwitch.setChecked(false);
                break;
            }
        };
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // notiMgr is assigned only here, so DMLoggingNoti depends on onResume having run first,
        // which logSwitchCheck below ensures on this path.
        notiMgr = (NotificationManager) getActivity().getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Every summary is refreshed from prefs and the interface, so values changed while the
        // screen was away show on return.
        mFilename.setSummary(mPrefs.getString(LOG_FILE_NAME, logPath
                + fileName));
        mConfigFilename.setSummary(mPrefs.getString(CONFIG_FILE_NAME,
                configFileName));
        mBugReport.setSummary(mPrefs.getString(BUG_REPORT, bugPath));
        mRamsize.setSummary(DMLoggingActivity.qif.getLogSize() + " Bytes,  (Max:100MB, Min:100KB)");
        ADBSummarySet();

        if (DMLoggingActivity.qif != null) {
            logSwitchCheck(DM_LOGGING);
            logSwitchCheck(ADB_LOGGING);
            // Phantom state "1" means the FTP sender is on, the same encoding the FTP branch of
            // onPreferenceTreeClick writes.
            mFtpSwitch.setChecked(DMLoggingActivity.qif.getPhantomState()
                    .equals("1"));
            mReceiverSwitch.setChecked(mPrefs
                    .getBoolean(RECEIVER_SWITCH, false));
        }
        if (DBG)
            Log.d(TAG, "PSUI_debug, logPath = " + logPath + ", fileName = "
                    + fileName);
        super.onResume();
    }

    /**
     * Returning false tells the preference framework to discard the proposed new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return false;
    }

    /**
     * Dispatches on the clicked preference's key. The FTP and receiver checks form a separate
     * if-chain ahead of the main one, so each key is tested against both. For check boxes,
     * isChecked already reflects the toggle made by this click.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        // One inflated view serves the log-name and config-name dialogs; each of them hides the
        // labels and the second field.
        final View dialogView = mInflater.inflate(R.layout.dm_dialog, null);

        // The FTP sender flag is kept in the interface's phantom state and also broadcast as "1"
        // or "0".
        if (FTP_SWITCH.equals(preference.getKey())) {
            Intent i = new Intent("com.android.dmlogging.FTPSENDER");
            if (mFtpSwitch.isChecked()) {
                i.putExtra("autoftpsender", "1");
                DMLoggingActivity.qif.setPhantomState("1");
            } else {
                i.putExtra("autoftpsender", "0");
                DMLoggingActivity.qif.setPhantomState("0");
            }
            getActivity().sendBroadcast(i);
        } else if (RECEIVER_SWITCH.equals(preference.getKey())) {
            Intent i = new Intent("com.android.dmlogging.DYNAMIC_RECEIVER");
            if (mReceiverSwitch.isChecked()) {
                i.putExtra("dynamic_receiver", "1");
                editor.putBoolean(RECEIVER_SWITCH, true);
                editor.commit();
            } else {
                i.putExtra("dynamic_receiver", "0");
                editor.putBoolean(RECEIVER_SWITCH, false);
                editor.commit();
            }
            getActivity().sendBroadcast(i);
        } else if (CHECK_RECEIVER_SWITCH.equals(preference.getKey())) {
            // Sends "-1" to the receiver without changing any stored flag.
            Intent i = new Intent("com.android.dmlogging.DYNAMIC_RECEIVER");
            i.putExtra("dynamic_receiver", "-1");
            getActivity().sendBroadcast(i);
        }

        if (LOG_SWITCH.equals(preference.getKey())) {
            // A non-cancelable spinner blocks further clicks until confirmHandler dismisses it on
            // DMLOGGING_READY_MSG.
            progDialog = new ProgressDialog(getActivity());
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setMessage("please wait.");
            progDialog.setCancelable(false);
            progDialog.show();

            // Starting or stopping DM logging runs off the UI thread. View changes are routed
            // through confirmHandler rather than made here.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    if (mSwitch.isChecked()) {
                        // DM Start
                        DMLoggingActivity.qif.startLog(DMLoggingActivity.qif
                                .getLogSize());
                        onLogSwitchPressed(mSwitch, true);
                    } else {
                        // DM Stop
                        DMLoggingActivity.qif.terminateLog();
                        onLogSwitchPressed(mSwitch, false);
                        // Stopping DM logging also turns off the dynamic receiver if it was on.
                        // The stored flag is cleared before the message, so the check box and the
                        // prefs agree.
                        if (mPrefs.getBoolean(RECEIVER_SWITCH, false)) {
                            Intent i = new Intent(
                                    "com.android.dmlogging.DYNAMIC_RECEIVER");
                            i.putExtra("dynamic_receiver", "0");
                            editor.putBoolean(RECEIVER_SWITCH, false);
                            editor.commit();
                            getActivity().sendBroadcast(i);
                            confirmHandler.sendEmptyMessage(DMLOGGING_RECEIVER_MSG);
                        }
                    }
                    // Sent last, so the spinner closes and logSwitchCheck reads the state only
                    // after startLog or terminateLog has returned.
                    confirmHandler.sendEmptyMessage(DMLOGGING_READY_MSG);
                }
            }).start();
        } else if (LOG_COMMIT.equals(preference.getKey())) {
            // The commit name is the stored path plus "_", the line number suffix and "_". For
            // example, "/x/syslog/dmlog" with suffix 12345678 gives "/x/syslog/dmlog_12345678_".
            if (DMLoggingActivity.qif.commitLog(mPrefs.getString(LOG_FILE_NAME,
                    logPath + fileName)
                    + "_" + mMsisdn + "_")) {
                // notiIntent gets the stored joined name here; logPath is only the fallback when
                // no name is stored.
                notiIntent(mPrefs.getString(LOG_FILE_NAME, logPath));
                Toast.makeText(getActivity(), R.string.log_commit_success,
                        Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getActivity(), R.string.log_commit_fail,
                        Toast.LENGTH_SHORT).show();
            }

        } else if (LOG_FILE_NAME.equals(preference.getKey())) {

            // Only editText1 is used in this dialog, so the other field and both labels are
            // hidden.
            dialogView.findViewById(R.id.textView1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.textView2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.editText2).setVisibility(View.GONE);
            EditText mEditText = (EditText) dialogView.findViewById(R.id.editText1);
            mEditText.setText(mPrefs.getString(LOG_FILE_NAME, logPath + fileName));
            if (mEditText != null) {
                mEditText.setSelection(mEditText.length());
            }
            AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setView(dialogView)
                    .setTitle(R.string.log_file_name)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    EditText edit = (EditText) dialogView
                                            .findViewById(R.id.editText1);
                                    // pathName is a shared field that the config dialog also
                                    // writes.
                                    pathName = edit.getText().toString();
                                    // Splits and stores the entry, after which the summary reads
                                    // back the joined value that was just saved.
                                    LogPathNameCheck(pathName);
                                    mFilename.setSummary(mPrefs.getString(
                                            LOG_FILE_NAME, logPath + fileName));
                                }
                            }).setNegativeButton(R.string.cancel, null).show();

        } else if (CONFIG_FILE_NAME.equals(preference.getKey())) {

            dialogView.findViewById(R.id.textView1).setVisibility(View.GONE);
            dialogView.findViewById(R.id.textView2).setVisibility(View.GONE);
            dialogView.findViewById(R.id.editText2).setVisibility(View.GONE);
            EditText mEditText = (EditText) dialogView.findViewById(R.id.editText1);
            mEditText.setText(mPrefs.getString(CONFIG_FILE_NAME,
                    configFileName));
            if (mEditText != null) {
                mEditText.setSelection(mEditText.length());
            }
            AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setView(dialogView)
                    .setTitle(R.string.config_file_name)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    EditText edit = (EditText) dialogView
                                            .findViewById(R.id.editText1);
                                    pathName = edit.getText().toString();
                                    // The config path is applied as entered. The summary prefers
                                    // the stored pref, so the refreshed configFileName is used
                                    // only if the pref is absent.
                                    DMLoggingActivity.qif
                                            .setConfigFile(pathName);
                                    editor.putString(CONFIG_FILE_NAME,
                                            pathName);
                                    editor.commit();
                                    configFileName = DMLoggingActivity.qif
                                            .getConfigFile();
                                    mConfigFilename.setSummary(mPrefs
                                            .getString(CONFIG_FILE_NAME,
                                                    configFileName));
                                }
                            }).setNegativeButton(R.string.cancel, null).show();

        } else if (LOG_FILE_DELETE.equals(preference.getKey())) {
            // Re-parses the stored name so that logPath is current before the dialog shows it and
            // DeleteDir uses it. This also writes the pref back in split-and-joined form.
            final String storedName = mPrefs.getString(LOG_FILE_NAME, logPath
                    + fileName);
            LogPathNameCheck(storedName);

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.log_file_delete)
                    .setMessage(
                            "Are you sure you want to delete Log of \""
                                    + logPath + "\" ?")
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    try {
                                        // Removes the files below logPath at every depth.
                                        // Directories themselves stay, because DeleteDir deletes
                                        // only entries that are not directories.
                                        DeleteDir(logPath);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Runs in finally so the media broadcast goes out even
                                        // when deletion throws.
                                        notiIntent(mPrefs.getString(
                                                LOG_FILE_NAME, logPath));
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
        } else if (LOG_RAM_SIZE.equals(preference.getKey())) {

            // The layout must contain log_seekbar and logTrackingTextView.
            View logdialogView = mInflater.inflate(R.layout.log_ram_size, null);
            logSeekbar = (SeekBar) logdialogView.findViewById(R.id.log_seekbar);
            logSeekbar.setOnSeekBarChangeListener(this);
            logTrackingTextView = (TextView) logdialogView
                    .findViewById(R.id.logTrackingTextView);
            // With 1000-byte steps the bar spans 0 to (100000000 - 100000) / 1000 = 99900.
            // Progress 0 means 100000 bytes and progress 99900 means 100000000 bytes.
            logSeekbar.setMax((logSizeRangeMax - logSizeRangeMin) / RamsizeGap);
            // Maps the current size back to a step. For example, 5000000 bytes gives (5000000 -
            // 100000) / 1000 = 4900.
            logSeekbar.setProgress((DMLoggingActivity.qif.getLogSize() - logSizeRangeMin) / RamsizeGap);
            logSeekbar.setOnSeekBarChangeListener(this);

            AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setView(logdialogView)
                    .setTitle(R.string.log_log_ram_size)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // logRamsize holds the last value set by onProgressChanged.
                                    // The summary reads the size back from the interface, so it
                                    // shows what was actually applied.
                                    DMLoggingActivity.qif.setLogSize(logRamsize);
                                    mRamsize.setSummary(DMLoggingActivity.qif.getLogSize()+ " Bytes,  (Max:100MB, Min:100KB)");

                                }
                            }).setNegativeButton(R.string.cancel, null).show();

        } else if (LOG_ADB_SWITCH.equals(preference.getKey())) {

            // Unlike DM logging, ADB start and stop run on the UI thread, so the view sync follows
            // right away.
            if (mAdbSwitch.isChecked()) {
                DMLoggingActivity.qif.startAdbLog(DMLoggingActivity.qif
                        .getAdbLogSize());

                onLogSwitchPressed(mAdbSwitch, true);
                logSwitchCheck(ADB_LOGGING);
            } else {
                DMLoggingActivity.qif.terminateAdbLog();

                onLogSwitchPressed(mAdbSwitch, false);
                logSwitchCheck(ADB_LOGGING);
            }

        } else if (LOG_ADB_COMMIT.equals(preference.getKey())) {
            // On success the media broadcast uses the DM log path, the same as the DM commit.
            if (DMLoggingActivity.qif.commitAdbLog()) {
                notiIntent(mPrefs.getString(LOG_FILE_NAME, logPath));
                Toast.makeText(getActivity(), R.string.log_commit_success,
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), R.string.log_commit_fail,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (LOG_ADB_RAM_SIZE.equals(preference.getKey())) {
            View adbdialogView = mInflater.inflate(R.layout.adb_ram_size, null);

            // Resolves rows 0 to 9 by resource name, such as "TextView3", "TrackingTextView3" and
            // "seekbar3". The layout must define all ten of each kind.
            for (int i = 0; i < textView.length; i++) {
                int textId = getResources().getIdentifier(
                        getActivity().getPackageName() + ":id/" + ADB_TEXT + i,
                        null, null);
                textView[i] = (TextView) adbdialogView.findViewById(textId);

                int trackingTextId = getResources().getIdentifier(
                        getActivity().getPackageName() + ":id/"
                                + ADB_TRACKINGTEXT + i, null, null);
                trackingtextView[i] = (TextView) adbdialogView
                        .findViewById(trackingTextId);

                int seekbarId = getResources().getIdentifier(
                        getActivity().getPackageName() + ":id/" + ADB_SEEKBAR
                                + i, null, null);
                seekbar[i] = (SeekBar) adbdialogView.findViewById(seekbarId);

                // Rows past the category count are hidden. The others get a seek bar scaled like
                // the DM one but over the interface's sizeRange.
                if (i < mCatsName.length && i < mCatsState.length) {
                    textView[i].setText(mCatsName[i]);
                    seekbar[i].setOnSeekBarChangeListener(this);
                    seekbar[i].setMax((sizeRange.max - sizeRange.min)
                            / RamsizeGap);
                    seekbar[i].setProgress((DMLoggingActivity.qif
                            .getAdbLogSize(i) - sizeRange.min) / RamsizeGap);

                } else {
                    adbdialogView.findViewById(textId).setVisibility(
                            View.GONE);
                    adbdialogView.findViewById(trackingTextId).setVisibility(
                            View.GONE);
                    adbdialogView.findViewById(seekbarId).setVisibility(
                            View.GONE);
                }

            }

            AlertDialog.Builder mDialog = new AlertDialog.Builder(getActivity());
            mDialog.setView(adbdialogView)
                    .setTitle(R.string.log_adb_ram_size)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    // Writes adbRamsize for every shown row, including rows whose
                                    // bar was not moved in this dialog.
                                    for (int i = 0; i < mCatsName.length && i < mCatsState.length
                                            && i < seekbar.length; i++) {
                                        DMLoggingActivity.qif.setAdbLogSize(i,
                                                adbRamsize[i]);

                                    }

                                    // Rebuilds the summary from the sizes the interface now
                                    // reports.
                                    ADBSummarySet();
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
        } else if (BUG_REPORT.equals(preference.getKey())) {
            // bugreportSaveThread dismisses this dialog through bugreportHandler.
            bugreportprogressDialog = new ProgressDialog(getActivity());
            bugreportprogressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            bugreportprogressDialog.setMessage("bugreport saving...\nWait about 1 minutes for it to complete.");
            bugreportprogressDialog.setCancelable(false);
            bugreportprogressDialog.show();

            // The timestamp is taken on the UI thread before the worker starts and is read by the
            // worker through the field.
            bugreportFileName = bugreportPostfix();
            bugreportsaveThread = new bugreportSaveThread();
            bugreportsaveThread.start();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // The DM bar maps progress p to 100000 + 1000 * p bytes; for example, p = 900 gives
        // 1000000.
        if (seekBar == logSeekbar) {
            logTrackingTextView.setText(""
                    + (RamsizeGap * progress + logSizeRangeMin));
            logRamsize = RamsizeGap * progress + logSizeRangeMin;
        }

        // Each ADB bar is matched by identity, so the DM bar falls through this loop without
        // effect.
        for (int i = 0; i < seekbar.length; i++) {
            if (seekBar == seekbar[i]) {
                trackingtextView[i].setText(""
                        + (RamsizeGap * progress + sizeRange.min));
                // Per-category sizes use the range from the interface: progress p gives
                // sizeRange.min + 1000 * p bytes. The OK button writes these values for every
                // category that has a row.
                adbRamsize[i] = RamsizeGap * progress + sizeRange.min;
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Posts a single ongoing notification while any logging is on, or cancels it. Its
     * PendingIntent wraps an empty Intent.
     */
    public void DMLoggingNoti(boolean flag) {

        String ticker = "DM Logging";
        String title = "ALERT!";
        String text = "DM or ADB turned ON";

        if (flag) {

            PendingIntent intent = PendingIntent.getActivity(getActivity(), 0,
                    new Intent(), 0);

            Notification notification = new Notification(
                    android.R.drawable.stat_sys_warning, ticker,
                    System.currentTimeMillis());

            notification.setLatestEventInfo(getActivity(), title, text, intent);

            // FLAG_ONGOING_EVENT stops the user from swiping the notification away while logging
            // runs.
            notification.flags |= Notification.FLAG_ONGOING_EVENT;

            notiMgr.notify(LOG_ON_NOTIFICATION, notification);
        } else {

            notiMgr.cancel(LOG_ON_NOTIFICATION);
        }
    }

    /**
     * Builds the file stem as a yyyyMMdd_HHmmss stamp of the current local time, so two reports
     * started in the same second share a name.
     */
    private String bugreportPostfix() {
        long now = System.currentTimeMillis();
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return sdfNow.format(new Date(now));
    }

    /**
     * Walks the tree below path depth first, deleting each file and recursing into each
     * subdirectory, while keeping the directories themselves.
     */
    private void DeleteDir(String path) { // Files Remove Path

        File file = new File(path);
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath()); // Recursion
            } else {
                childFile.delete();
            }
        }
    }

    /**
     * Splits a user-entered path into logPath (always ending in "/") and fileName, then stores the
     * joined value. For example, "abc" gives the external storage's "syslog/" + "abc", "logs/"
     * gives "/logs/" + "dmlog", and "a/b/x" gives "/a/b/" + "x".
     */
    private void LogPathNameCheck(String str) {

        int size = str.length();
        int slashindex = str.lastIndexOf("/");

        if (slashindex == -1) {
            // set default path and default file name.input file name only.

            logPath = Environment.getExternalStorageDirectory().getPath() + "/syslog/";
            fileName = str;
        } else if (size - 1 == slashindex) {
            // if last string is "/", then set default name
            if (str.indexOf("/") != 0) {
                // if there is no first "/".
                logPath = "/" + str;
                fileName = "dmlog";
            } else {
                logPath = str;
                fileName = "dmlog";
            }

        } else {
            // chceck first "/"
            if (str.indexOf("/") != 0) {
                // Adding "/" makes relative input absolute. The slice keeps the final "/", so
                // logPath always ends with one.
                logPath = "/" + str.substring(0, slashindex + 1);
                fileName = str.substring(slashindex + 1, size);
            } else {
                logPath = str.substring(0, slashindex + 1);
                fileName = str.substring(slashindex + 1, size);
            }
        }

        if (DBG)
            Log.d(TAG, "logPath : " + logPath + " , fileName : " + fileName);
        // Stores the joined value, which callers read back for summaries and file names.
        editor.putString(LOG_FILE_NAME, logPath + fileName);
        editor.commit();
    }

    /**
     * Builds one line per category name with its size from the interface, joined by newlines with
     * none after the last. An empty name array gives an empty summary.
     */
    private void ADBSummarySet() {

        String summary = "";
        for (int i = 0; i < mCatsName.length; i++) {
            summary += (mCatsName[i] + " size : " + DMLoggingActivity.qif
                    .getAdbLogSize(i) + " Bytes");
            if (i != mCatsName.length - 1)
                summary += "\n";
        }
        mAdbRamsize.setSummary(summary);
    }

    /**
     * Runs the bug report command off the UI thread; the command is bugreportPrefix + bugPath +
     * timestamp + ".txt". The dismiss runnable is posted before the result message on the same
     * handler, so the spinner closes before the result dialog opens.
     */
    public class bugreportSaveThread extends Thread {
        public void run() {
            super.run();
            String ret = bugreportPrefix.concat(bugPath
                    .concat(bugreportFileName)) + ".txt";
            boolean bugresult = DMLoggingActivity.qif.sendSystemCommand(ret);

            bugreportHandler.post(new Runnable() {
                public void run() {
                    bugreportprogressDialog.dismiss();
                }
            });

            if (bugresult) {
                bugreportHandler.sendEmptyMessage(BUGREPORT_SUCCESS);
            } else {
                bugreportHandler.sendEmptyMessage(BUGREPORT_FAIL);
            }
        }
    }

    private void notiIntent(final String path) {
        getActivity().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + new File(path))));
    }

    /**
     * Broadcasts the new on/off state as the boolean extra "set" on the DM or ADB action, chosen
     * by the preference key. Any other key sends nothing.
     */
    private void onLogSwitchPressed(Preference pref, boolean flag) {

        if (DBG)
            Log.d(TAG, "SettingFragment : onLogSwitchPressed : Preference = "
                    + pref + ",_flag = " + flag);

        if (LOG_SWITCH.equals(pref.getKey())) {
            Intent intent = new Intent("com.android.dmlogging.DM_LOG");
            intent.putExtra("set", flag);
            getActivity().sendBroadcast(intent);
        } else if (LOG_ADB_SWITCH.equals(pref.getKey())) {
            Intent intent = new Intent("com.android.dmlogging.ADB_LOG");
            intent.putExtra("set", flag);
            getActivity().sendBroadcast(intent);
        }
    }

}
