package com.android.dmlogging.call_log_enabler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <code> check privated variable of calllog and remember data using UserSharedPreference</code>
 * <code> UserSharedPreference: mapping in the form of a key-value between shared preferences</code>
 * <code>                       anywhere keyword</code>
 */
public class UserSharedPreference {
    /**
     * Static, so every instance shares one handle and each new instance replaces it; the methods
     * below throw NullPointerException if no instance has been built yet.
     */
    public static SharedPreferences mPrefs = null;
    /**
     * Each string is the stored key. Renaming a constant is harmless, but changing its text
     * orphans the value already saved under the old key.
     */
    public static final String pref_CALLLOG_ONGOING="sip_IsCallLog_ongoing";
    public static final String pref_IS_FIELDTEST_MODE="sip_IsFieldtest_mode";
    public static final String pref_DDMS_CHECKED="sip_IsDDMS_checked";
    public static final String pref_REMOVE_BUFFER_CHECKED="sip_IsRemoveBuffer_checked";
    public static final String pref_PCAP_CHECKED="sip_IsPCAP_checked";
    public static final String pref_UDP_CHECKED="sip_IsUDP_checked";
    public static final String pref_USE_APPLOG_IN_USERMODE="sip_IsUseApplogInUsermode";
    public static final String pref_RADIO_CHECKED="sip_IsRADIO_checked";

    public static final String pref_PCAP_CUT_TIMER="sip_pcap_Cut_Timer";
    public static final String pref_DDMS_CUT_TIMER="sip_ddms_Cut_Timer";

    public static final String pref_USE_GPS_CHECKED="sip_IsUse_GPS_checked";
    public static final String pref_USE_NETWORK_LOCATION_CHECKED="sip_IsUse_Network_Location_checked";

    public static final String pref_LOCATION_REFRESHING_TIME="sip_Location_Refreshing_Time";
    /**
     * The value is in the same unit the readers of pref_LOCATION_REFRESHING_TIME expect.
     */
    public static final int default_LOCATION_REFRESHING_TIME=180;

    public static final String pref_IS_BUSYBOX_CHECKED="sip_IsBUSYBOX_checked";
    public static final String pref_IS_BUSYBOX_EXIST="sip_IsBUSYBOX_exist";

    /**
     * <code>public UserSharedPreference</code>
     * <code>get Preferences objects</code>
     * <code>MODE_PRIVATE : create a preference that can only be accessed by this application</code>
     * @param context
     */
    public UserSharedPreference(Context context)
    {
        // Every value is kept in a file under this exact name, so changing the spelling starts
        // from an empty file.
        mPrefs = context.getSharedPreferences("LogAppPerference", Context.MODE_PRIVATE);
    }
    
    /**
     * <code>getIsCallLog_ongoing</code>
     * <code>getBoolean to convert the mPrefs method as a Boolean value</code>
     * @return
     */
    public boolean getIsCallLog_ongoing()
    {
        // Same result as getBoolean_pref(pref_CALLLOG_ONGOING), which is false until something
        // stores a value.
        return mPrefs.getBoolean(pref_CALLLOG_ONGOING, getDefaultBoolean_pref(pref_CALLLOG_ONGOING));
    }
    
    /**
     * <code>getBoolean_pref</code>
     * @param pref_string
     * <code>return mPrefs.getBoolean(pref_string, default_boolean)</code>
     * <code>boolean default_boolean = getDefaultBoolean_pref(pref_string)</code>
     * @return
     */
    public boolean getBoolean_pref(final String pref_string)
    {
        boolean default_boolean = getDefaultBoolean_pref(pref_string);
        // The default applies only when the key was never stored; a stored false is returned as
        // false.
        return mPrefs.getBoolean(pref_string, default_boolean);
    }
    
    /**
     * <code>first，get SharedPreferences.Editor ed=mPrefs.edit()</code>
     * <code>then，ed.putBoolean(pref_string, _v)</code>
     * <code>finally，ed.commit()</code>
     * @param pref_string
     * @param _v
     */
    public void setBoolean_pref(final String pref_string, final boolean _v)
    {
        SharedPreferences.Editor ed=mPrefs.edit();
        ed.putBoolean(pref_string, _v);
        // Commit writes synchronously before returning, so a following read or process exit sees
        // the value; the success flag is not used.
        ed.commit();
    }
    
    /**
     * <code>set different Boolean value based on parameters</code>
     * @param pref_string
     * <code>boolean default_boolean = false</code>
     * @return
     */
    public boolean getDefaultBoolean_pref(String pref_string)
    {
        // Only the four keys below default to true; any other key, including an unknown one, gives
        // false. A null key throws here.
        boolean default_boolean = false;
        if(pref_string.equals(pref_DDMS_CHECKED))
            default_boolean = true;
        else if(pref_string.equals(pref_PCAP_CHECKED))
            default_boolean = true;
        else if(pref_string.equals(pref_REMOVE_BUFFER_CHECKED))
            default_boolean = true;
        else if(pref_string.equals(pref_RADIO_CHECKED))
            default_boolean = true;
        return default_boolean;
        // if pref_string is one using the above method, set default_boolean as true,
        // otherwise false
    }
    
    /**
     * <code>setDefault_pref</code>
     * <code>reset every preference to its default value</code>
     */
    public void setDefault_pref()
    {
        // Each call commits on its own, so the reset is not atomic: if it stops partway, the
        // earlier keys are reset and the later ones keep their values.
        setBoolean_pref(pref_CALLLOG_ONGOING, getDefaultBoolean_pref(pref_CALLLOG_ONGOING));
        setBoolean_pref(pref_UDP_CHECKED, getDefaultBoolean_pref(pref_UDP_CHECKED));
        setBoolean_pref(pref_DDMS_CHECKED, getDefaultBoolean_pref(pref_DDMS_CHECKED));
        setBoolean_pref(pref_PCAP_CHECKED, getDefaultBoolean_pref(pref_PCAP_CHECKED));
        setBoolean_pref(pref_RADIO_CHECKED, getDefaultBoolean_pref(pref_RADIO_CHECKED));
        setBoolean_pref(pref_REMOVE_BUFFER_CHECKED, getDefaultBoolean_pref(pref_REMOVE_BUFFER_CHECKED));
        
        setBoolean_pref(pref_USE_APPLOG_IN_USERMODE, getDefaultBoolean_pref(pref_USE_APPLOG_IN_USERMODE));
        
        setBoolean_pref(pref_USE_GPS_CHECKED, getDefaultBoolean_pref(pref_USE_GPS_CHECKED));
        setBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED, getDefaultBoolean_pref(pref_USE_NETWORK_LOCATION_CHECKED));
        setInt_pref(pref_LOCATION_REFRESHING_TIME, getDefaultInt_pref(pref_LOCATION_REFRESHING_TIME));
        
        setBoolean_pref(pref_IS_BUSYBOX_CHECKED, getDefaultBoolean_pref(pref_IS_BUSYBOX_CHECKED));
        setBoolean_pref(pref_IS_BUSYBOX_EXIST, getDefaultBoolean_pref(pref_IS_BUSYBOX_EXIST));
        setBoolean_pref(pref_IS_FIELDTEST_MODE, getDefaultBoolean_pref(pref_IS_FIELDTEST_MODE));
        
        // This key has no case in getDefaultInt_pref, so it resets to 0.
        setInt_pref(pref_PCAP_CUT_TIMER, getDefaultInt_pref(pref_PCAP_CUT_TIMER));
        setInt_pref(pref_DDMS_CUT_TIMER, getDefaultInt_pref(pref_DDMS_CUT_TIMER));
    }
    
    /**
     * <code>getInt_pref</code>
     * <code>get the current preferences of setting</code>
     * @param pref_string
     * <code>return mPrefs.getInt(pref_string, default_int)</code>
     * <code>int default_int=getDefaultInt_pref(pref_string)</code>
     * @return
     */
    public int getInt_pref(String pref_string)
    {
        int default_int=getDefaultInt_pref(pref_string);
        // Read only keys stored as ints here; SharedPreferences throws ClassCastException for a
        // key stored as a boolean.
        return mPrefs.getInt(pref_string, default_int);
    }
    
    /**
     * <code>first,get SharedPreferences.Editor ed=mPrefs.edit()</code>
     * <code>then，ed.putInt(pref_string, _v)</code>
     * <code>finally，ed.commit()</code>
     * @param pref_string
     * @param _v
     */
    public void setInt_pref(String pref_string, int _v)
    {
        SharedPreferences.Editor ed=mPrefs.edit();
        ed.putInt(pref_string, _v);
        ed.commit();
    }
    
    /**
     * <code>default int value setting</code>
     * @param pref_string
     * <code>int default_int=0</code>
     * @return
     */
    public int getDefaultInt_pref(final String pref_string)
    {
        // pref_LOCATION_REFRESHING_TIME gives 180, pref_DDMS_CUT_TIMER gives 70, and every other
        // key gives 0.
        int default_int=0;
        if(pref_string.equals(pref_LOCATION_REFRESHING_TIME))
            default_int=default_LOCATION_REFRESHING_TIME;
        else if(pref_string.equals(pref_DDMS_CUT_TIMER))
            default_int=70;
        return default_int;
    }
}
