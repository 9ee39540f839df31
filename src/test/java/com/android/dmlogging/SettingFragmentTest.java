package com.android.dmlogging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import com.android.qdminterface.QDMInterface;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

/** The Set tab's jobs, each through its preference as a user taps it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private DMLoggingActivity activity;
    private SettingFragment fragment;
    private NotificationManager nm;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number("01012345678");
        activity = TestSupport.launch();
        fragment = (SettingFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container);
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private QDMInterface qif() {
        return DMLoggingActivity.qif;
    }

    private String logFolder() throws Exception {
        return tmp.getRoot().getCanonicalPath() + "/syslog/";
    }

    @Test
    public void dmLoggingSwitchStartsAndStopsTheLog() throws Exception {
        final CheckBoxPreference sw = (CheckBoxPreference) fragment.findPreference("logging_switch");
        TestSupport.clickPreference(fragment, "logging_switch");
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean met() {
                return "LOG_ON".equals(String.valueOf(sw.getSummary()));
            }
        });
        assertEquals(QDMInterface.LogState.LOG_ON, qif().getLogState());
        assertTrue(sw.isChecked());
        assertNotNull(shadowOf(nm).getNotification(SettingFragment.LOG_ON_NOTIFICATION));

        TestSupport.clickPreference(fragment, "logging_switch");
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean met() {
                return "LOG_OFF".equals(String.valueOf(sw.getSummary()));
            }
        });
        assertEquals(QDMInterface.LogState.LOG_OFF, qif().getLogState());
        assertNull(shadowOf(nm).getNotification(SettingFragment.LOG_ON_NOTIFICATION));
    }

    @Test
    public void commitDmLogWritesTheLogFileOnlyWhileLogging() throws Exception {
        TestSupport.clickPreference(fragment, "log_file_name");
        TestSupport.answerDialog(R.id.editText1, logFolder() + "dmlog");

        TestSupport.clickPreference(fragment, "commit_log");
        assertEquals(app.getString(R.string.log_commit_fail), ShadowToast.getTextOfLatestToast());

        qif().startLog(qif().getLogSize());
        TestSupport.clickPreference(fragment, "commit_log");
        assertEquals(app.getString(R.string.log_commit_success), ShadowToast.getTextOfLatestToast());
        String[] files = new File(logFolder()).list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].startsWith("dmlog_12345678_20"));
    }

    @Test
    public void logFileNameIsSplitIntoFolderAndFile() throws Exception {
        String[][] cases = {
                { "abc", Environment.getExternalStorageDirectory().getPath() + "/syslog/abc" },
                { "logs/", "/logs/dmlog" },
                { "a/b/x", "/a/b/x" },
                { "/var/log/", "/var/log/dmlog" } };
        for (String[] c : cases) {
            TestSupport.clickPreference(fragment, "log_file_name");
            TestSupport.answerDialog(R.id.editText1, c[0]);
            assertEquals(c[1], prefs.getString("log_file_name", null));
            assertEquals(c[1], fragment.findPreference("log_file_name").getSummary());
        }
    }

    @Test
    public void configFileNameGoesToTheInterface() {
        TestSupport.clickPreference(fragment, "config_file_name");
        TestSupport.answerDialog(R.id.editText1, "/data/dm/modem.cfg");
        assertEquals("/data/dm/modem.cfg", qif().getConfigFile());
        assertEquals("/data/dm/modem.cfg", prefs.getString("config_file_name", null));
        assertEquals("/data/dm/modem.cfg", fragment.findPreference("config_file_name").getSummary());
    }

    @Test
    public void deleteLogsRemovesTheCommittedLogAndKeepsFolders() throws Exception {
        qif().startLog(qif().getLogSize());
        TestSupport.clickPreference(fragment, "commit_log");
        File folder = new File(Environment.getExternalStorageDirectory(), "syslog");
        assertEquals(1, folder.list().length);
        File sub = new File(folder, "old");
        File nested = new File(sub, "dmlog_2");
        assertTrue(sub.mkdir() && nested.createNewFile());

        TestSupport.clickPreference(fragment, "delete_log");
        TestSupport.answerDialog(0, null);
        assertEquals(Arrays.asList("old"), Arrays.asList(folder.list()));
        assertEquals(0, sub.list().length);
    }

    @Test
    public void dmRamSizeDialogSetsTheSize() {
        TestSupport.clickPreference(fragment, "log_ram_size");
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.log_seekbar);
        assertEquals(99900, bar.getMax());
        bar.setProgress(50);
        TestSupport.answerDialog(0, null);
        assertEquals(150000, qif().getLogSize());
        assertTrue(fragment.findPreference("log_ram_size").getSummary().toString()
                .startsWith("150000 Bytes"));
    }

    @Test
    public void adbLoggingSwitchStartsAndStopsTheAdbLog() {
        CheckBoxPreference sw = (CheckBoxPreference) fragment.findPreference("adb_logging_switch");
        TestSupport.clickPreference(fragment, "adb_logging_switch");
        assertEquals(QDMInterface.LogState.LOG_ON, qif().getAdbLogState());
        assertEquals("LOG_ON", sw.getSummary());
        assertFalse(fragment.findPreference("log_adb_ram_size").isEnabled());
        assertNotNull(shadowOf(nm).getNotification(SettingFragment.LOG_ON_NOTIFICATION));

        TestSupport.clickPreference(fragment, "adb_logging_switch");
        assertEquals(QDMInterface.LogState.LOG_OFF, qif().getAdbLogState());
        assertEquals("LOG_OFF", sw.getSummary());
        assertNull(shadowOf(nm).getNotification(SettingFragment.LOG_ON_NOTIFICATION));
    }

    @Test
    public void commitAdbLogDumpsTheChosenBuffers() {
        TestSupport.clickPreference(fragment, "commit_adb_log");
        assertEquals(app.getString(R.string.log_commit_fail), ShadowToast.getTextOfLatestToast());

        TestSupport.clickPreference(fragment, "adb_logging_switch");
        TestSupport.clickPreference(fragment, "commit_adb_log");
        assertEquals(app.getString(R.string.log_commit_success), ShadowToast.getTextOfLatestToast());
        String[] files = new File(Environment.getExternalStorageDirectory(), "syslog").list();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0].startsWith("adblog_main_"));
        assertTrue(files[1].startsWith("adblog_radio_"));
    }

    @Test
    public void adbRamSizeDialogSetsEachCategory() {
        TestSupport.clickPreference(fragment, "log_adb_ram_size");
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar1)).setProgress(100);
        assertEquals(View.GONE, dialog.findViewById(R.id.seekbar4).getVisibility());
        TestSupport.answerDialog(0, null);
        int min = qif().getAdbLogSizeRange().min;
        assertEquals(min + 100000, qif().getAdbLogSize(1));
        assertTrue(fragment.findPreference("log_adb_ram_size").getSummary().toString()
                .contains("radio size : " + (min + 100000) + " Bytes"));
    }

    @Test
    public void adbRamSizeDialogWritesOnlyTheCategoriesItShows() {
        // A device that names eleven buffers but reports the state of four.
        final QDMInterface device = qif();
        final String[] names = new String[11];
        for (int i = 0; i < names.length; i++) {
            names[i] = "buffer" + i;
        }
        DMLoggingActivity.qif = (QDMInterface) Proxy.newProxyInstance(
                QDMInterface.class.getClassLoader(), new Class<?>[] { QDMInterface.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getAdbCategoryName")) {
                            return names;
                        }
                        if (method.getName().equals("getAdbLogSize") && args != null
                                && (Integer) args[0] >= 4) {
                            return device.getAdbLogSizeRange().min;
                        }
                        return method.invoke(device, args);
                    }
                });
        TestSupport.selectTab(activity, 1);
        TestSupport.selectTab(activity, 0);
        fragment = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.container);

        TestSupport.clickPreference(fragment, "log_adb_ram_size");
        AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekbar1)).setProgress(100);
        assertEquals(View.GONE, dialog.findViewById(R.id.seekbar4).getVisibility());
        TestSupport.answerDialog(0, null);
        assertEquals(device.getAdbLogSizeRange().min + 100000, device.getAdbLogSize(1));
    }

    @Test
    public void bugReportShowsSuccessOrFailure() throws Exception {
        TestSupport.clickPreference(fragment, "bug_report");
        waitForAlert("bugreport Success");
        String[] files = Environment.getExternalStorageDirectory().list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].endsWith(".txt"));

        fragment.bugPath = tmp.getRoot().getPath() + "/missing/";
        TestSupport.clickPreference(fragment, "bug_report");
        waitForAlert("bugreport Fail");
    }

    private void waitForAlert(final String title) throws Exception {
        TestSupport.waitFor(new TestSupport.Condition() {
            public boolean met() {
                AlertDialog dialog = (AlertDialog) TestSupport.latestDialog();
                return title.equals(String.valueOf(shadowOf(dialog).getTitle()));
            }
        });
        assertEquals(title, String.valueOf(shadowOf((AlertDialog) TestSupport.latestDialog()).getTitle()));
    }
}
