package com.android.dmlogging;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Started daily by the alarm that DMLoggingBroadcastReceiver sets. Uploads each file of the log
 * folder to the FTP server that the "ftp_url" preference names (ftp://user:password@host:port/folder/),
 * then stops itself.
 */
public class FtpService extends Service {

    private static final String TAG = "FtpService";
    private static final String FTP_URL = "ftp_url";
    private static final String LOG_FILE_NAME = "log_file_name";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final String url = prefs.getString(FTP_URL, null);
        // The folder part of the log file name that SettingFragment keeps.
        String logName = prefs.getString(LOG_FILE_NAME,
                Environment.getExternalStorageDirectory().getPath() + "/syslog/dmlog");
        final File folder = new File(logName.substring(0, logName.lastIndexOf("/") + 1));

        if (url == null) {
            Log.w(TAG, "no " + FTP_URL + " set, nothing uploaded");
            stopSelf();
            return START_NOT_STICKY;
        }

        new Thread(new Runnable() {
            public void run() {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.isFile()) {
                            upload(file, url);
                        }
                    }
                }
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void upload(File file, String url) {
        try {
            OutputStream out = new URL(url + file.getName() + ";type=i").openConnection()
                    .getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
            Log.d(TAG, "uploaded " + file);
        } catch (IOException e) {
            Log.e(TAG, "upload of " + file + " failed", e);
        }
    }
}
