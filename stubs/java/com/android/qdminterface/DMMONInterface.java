package com.android.qdminterface;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Stand-in (stubs/) for the device's DM port. There is no modem here, so it keeps its state in
 * memory: the log mask (log codes, event ids, message levels), DPL interfaces, and the DM and ADB
 * log switches. Names come from names.txt beside this file. The ADB log and system commands run
 * the phone's programs (logcat, sh).
 */
public class DMMONInterface implements QDMInterface {

    private static DMMONInterface sInstance = null;

    private static final String[] ADB_BUFFERS = { "main", "radio", "events", "system" };

    private final HashMap<String, String> mNames = new HashMap<String, String>();
    private final ArrayList<DplIfInfo> mDplAll = new ArrayList<DplIfInfo>();
    private final ArrayList<Short> mDplEnabled = new ArrayList<Short>();
    private final ArrayList<Short> mLogCodes = new ArrayList<Short>();
    private final ArrayList<Short> mEventIDs = new ArrayList<Short>();
    private final ArrayList<MessageLevel> mMessages = new ArrayList<MessageLevel>();
    private boolean mDplState = false;

    private LogState mLogState = LogState.LOG_OFF;
    private int mLogSize = 10000000;

    private LogState mAdbLogState = LogState.LOG_OFF;
    private final SizeRange mAdbSizeRange = new SizeRange(64 * 1024, 16 * 1024 * 1024);
    private final int[] mAdbSizes = new int[ADB_BUFFERS.length];
    private final int[] mAdbApplied = { 1, 1, 0, 0 };
    private final int[] mAdbChoice = mAdbApplied.clone();

    private String mConfigFile = "/sdcard/dm.cfg";
    private String mPhantomState = "0";

    public static synchronized DMMONInterface getDMMONInterfaceInstance() {
        if (sInstance == null) {
            sInstance = new DMMONInterface();
        }
        return sInstance;
    }

    private DMMONInterface() {
        for (int i = 0; i < mAdbSizes.length; i++) {
            mAdbSizes[i] = 256 * 1024;
        }
        // The mask a modem comes up with here: a few codes, events and message levels.
        mLogCodes.add((short) 0x1098);
        mLogCodes.add((short) 0x10C7);
        mEventIDs.add((short) 256);
        mEventIDs.add((short) 421);
        MessageLevel ml = new MessageLevel();
        ml.setSSID((short) 5);
        ml.setMask(0x1f);
        mMessages.add(ml);
    }

    /**
     * Reads names.txt: one "kind id name" entry a line, kind being log, event, msg or dpl, and
     * the id decimal or 0x hex.
     */
    public synchronized void loadNameDB() {
        mNames.clear();
        mDplAll.clear();
        InputStream in = DMMONInterface.class.getResourceAsStream("names.txt");
        if (in == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+", 3);
                if (parts.length < 3 || parts[0].startsWith("#")) {
                    continue;
                }
                short id = (short) (int) Integer.decode(parts[1]);
                mNames.put(parts[0] + id, parts[2]);
                if (parts[0].equals("dpl")) {
                    mDplAll.add(new DplIfInfo(id, parts[2]));
                }
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized String nameOf(String kind, short id) {
        String name = mNames.get(kind + id);
        return name == null ? "" : name;
    }

    public String getNameOfLogCode(short code) {
        return nameOf("log", code);
    }

    public String getNameOfEventID(short id) {
        return nameOf("event", id);
    }

    public String getNameOfMessage(short ssid) {
        return nameOf("msg", ssid);
    }

    private static short[] toArray(ArrayList<Short> list) {
        short[] result = new short[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    private static void addOnce(ArrayList<Short> list, short value) {
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    public synchronized short[] getLogCodes() {
        return toArray(mLogCodes);
    }

    public synchronized void addLogCode(short code) {
        addOnce(mLogCodes, code);
    }

    public synchronized void removeLogCode(short code) {
        mLogCodes.remove(Short.valueOf(code));
    }

    public synchronized short[] getEventIDs() {
        return toArray(mEventIDs);
    }

    public synchronized void addEventID(short id) {
        addOnce(mEventIDs, id);
    }

    public synchronized void removeEventID(short id) {
        mEventIDs.remove(Short.valueOf(id));
    }

    public synchronized MessageLevel[] getMessageLevels() {
        return mMessages.toArray(new MessageLevel[mMessages.size()]);
    }

    public synchronized void addMessage(MessageLevel level) {
        for (MessageLevel ml : mMessages) {
            if (ml.getSSID() == level.getSSID()) {
                ml.setMask(level.getMask());
                return;
            }
        }
        MessageLevel copy = new MessageLevel();
        copy.setSSID(level.getSSID());
        copy.setMask(level.getMask());
        mMessages.add(copy);
    }

    public synchronized void removeMessage(short ssid) {
        for (int i = 0; i < mMessages.size(); i++) {
            if (mMessages.get(i).getSSID() == ssid) {
                mMessages.remove(i);
                return;
            }
        }
    }

    public synchronized DplIfInfo[] getDPLAllIFList() {
        return mDplAll.toArray(new DplIfInfo[mDplAll.size()]);
    }

    public synchronized short[] getDPLEnabledIFList() {
        return toArray(mDplEnabled);
    }

    public synchronized void setDPLIF(byte id) {
        if (!mDplEnabled.remove(Short.valueOf(id))) {
            mDplEnabled.add((short) id);
        }
    }

    public synchronized void resetDPLIF() {
        mDplEnabled.clear();
    }

    public synchronized boolean getDPLState() {
        return mDplState;
    }

    public synchronized void setDPLState(boolean on) {
        mDplState = on;
    }

    public synchronized LogState getLogState() {
        return mLogState;
    }

    public synchronized void startLog(int size) {
        mLogSize = size;
        mLogState = LogState.LOG_ON;
    }

    public synchronized void terminateLog() {
        mLogState = LogState.LOG_OFF;
    }

    private static String timeStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    /**
     * On the phone, /sdcard is the external storage.
     */
    private static File onDevice(String path) {
        if (path.startsWith("/sdcard/")) {
            return new File(Environment.getExternalStorageDirectory(), path.substring(8));
        }
        return new File(path);
    }

    /**
     * Writes the DM log to name plus a time stamp. With no modem, the log holds the mask in force.
     */
    public synchronized boolean commitLog(String name) {
        if (mLogState != LogState.LOG_ON) {
            return false;
        }
        File file = onDevice(name + timeStamp());
        file.getParentFile().mkdirs();
        try {
            FileWriter out = new FileWriter(file);
            out.write("config " + mConfigFile + "\n");
            for (short code : mLogCodes) {
                out.write(String.format("log 0x%04x %s\n", code, getNameOfLogCode(code)));
            }
            for (short id : mEventIDs) {
                out.write("event " + id + " " + getNameOfEventID(id) + "\n");
            }
            for (MessageLevel ml : mMessages) {
                out.write(String.format("msg %d 0x%x %s\n", ml.getSSID(), ml.getMask(),
                        getNameOfMessage(ml.getSSID())));
            }
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized int getLogSize() {
        return mLogSize;
    }

    public synchronized void setLogSize(int size) {
        mLogSize = size;
    }

    public String[] getAdbCategoryName() {
        return ADB_BUFFERS.clone();
    }

    public synchronized int[] getAdbCategories() {
        return mAdbApplied.clone();
    }

    public synchronized void addAdbCategory(int index) {
        mAdbChoice[index] = 1;
    }

    public synchronized void removeAdbCategory(int index) {
        mAdbChoice[index] = 0;
    }

    public synchronized void setAdbCategories() {
        System.arraycopy(mAdbChoice, 0, mAdbApplied, 0, mAdbApplied.length);
    }

    public SizeRange getAdbLogSizeRange() {
        return new SizeRange(mAdbSizeRange.min, mAdbSizeRange.max);
    }

    public synchronized int getAdbLogSize() {
        int sum = 0;
        for (int size : mAdbSizes) {
            sum += size;
        }
        return sum;
    }

    public synchronized int getAdbLogSize(int index) {
        return mAdbSizes[index];
    }

    public synchronized void setAdbLogSize(int index, int size) {
        mAdbSizes[index] = Math.max(mAdbSizeRange.min, Math.min(mAdbSizeRange.max, size));
    }

    public synchronized LogState getAdbLogState() {
        return mAdbLogState;
    }

    public synchronized void startAdbLog(int size) {
        mAdbLogState = LogState.LOG_ON;
    }

    public synchronized void terminateAdbLog() {
        mAdbLogState = LogState.LOG_OFF;
    }

    /**
     * Dumps each chosen buffer with "logcat -d -b BUFFER" into external storage's syslog/ folder.
     */
    public synchronized boolean commitAdbLog() {
        if (mAdbLogState != LogState.LOG_ON) {
            return false;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "syslog");
        dir.mkdirs();
        String stamp = timeStamp();
        boolean ok = true;
        for (int i = 0; i < ADB_BUFFERS.length; i++) {
            if (mAdbApplied[i] != 1) {
                continue;
            }
            File out = new File(dir, "adblog_" + ADB_BUFFERS[i] + "_" + stamp + ".txt");
            ok &= run(new ProcessBuilder("logcat", "-d", "-b", ADB_BUFFERS[i])
                    .redirectOutput(out));
        }
        return ok;
    }

    private static boolean run(ProcessBuilder pb) {
        try {
            return pb.start().waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return false;
    }

    public synchronized String getConfigFile() {
        return mConfigFile;
    }

    public synchronized void setConfigFile(String name) {
        mConfigFile = name;
    }

    public synchronized String getPhantomState() {
        return mPhantomState;
    }

    public synchronized void setPhantomState(String state) {
        mPhantomState = state;
    }

    /**
     * Runs the command after its "@@#" marker with sh -c; true when it exits 0.
     */
    public boolean sendSystemCommand(String command) {
        if (command.startsWith("@@#")) {
            command = command.substring(3);
        }
        return run(new ProcessBuilder("sh", "-c", command));
    }
}
