package com.android.qdminterface;

/**
 * Stand-in (stubs/): the phone's DM port interface, which the device supplies. Only the members
 * that the app calls are here; DMMONInterface implements them in memory.
 */
public interface QDMInterface {

    public enum LogState {
        LOG_ON, LOG_OFF
    }

    public static class SizeRange {
        public int min;
        public int max;

        public SizeRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    public static class DplIfInfo {
        public short id;
        public String name;

        public DplIfInfo(short id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public static class MessageLevel {
        private short mSSID;
        private int mMask;

        public short getSSID() {
            return mSSID;
        }

        public void setSSID(short ssid) {
            mSSID = ssid;
        }

        public int getMask() {
            return mMask;
        }

        public void setMask(int mask) {
            mMask = mask;
        }
    }

    void loadNameDB();

    String getNameOfLogCode(short code);

    String getNameOfEventID(short id);

    String getNameOfMessage(short ssid);

    short[] getLogCodes();

    void addLogCode(short code);

    void removeLogCode(short code);

    short[] getEventIDs();

    void addEventID(short id);

    void removeEventID(short id);

    MessageLevel[] getMessageLevels();

    void addMessage(MessageLevel level);

    void removeMessage(short ssid);

    DplIfInfo[] getDPLAllIFList();

    short[] getDPLEnabledIFList();

    void setDPLIF(byte id);

    void resetDPLIF();

    boolean getDPLState();

    void setDPLState(boolean on);

    LogState getLogState();

    void startLog(int size);

    void terminateLog();

    boolean commitLog(String name);

    int getLogSize();

    void setLogSize(int size);

    String[] getAdbCategoryName();

    int[] getAdbCategories();

    void addAdbCategory(int index);

    void removeAdbCategory(int index);

    void setAdbCategories();

    SizeRange getAdbLogSizeRange();

    int getAdbLogSize();

    int getAdbLogSize(int index);

    void setAdbLogSize(int index, int size);

    LogState getAdbLogState();

    void startAdbLog(int size);

    void terminateAdbLog();

    boolean commitAdbLog();

    String getConfigFile();

    void setConfigFile(String name);

    String getPhantomState();

    void setPhantomState(String state);

    boolean sendSystemCommand(String command);
}
