/*
 * Shows up to ten checkbox preferences, keyed "category0" to "category9", each titled and checked
 * from the category names and on/off states that the shared interface in DMLoggingActivity
 * reports. Each click on a box is passed to that interface as an add or a remove by index, and
 * leaving the screen commits the changes gathered so far. The name and state arrays are read once,
 * when the activity is created, so the layout and the click handler agree on which slots exist.
 */
package com.android.dmlogging;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.util.Log;

/**
 * Preference screen for switching ADB log categories; each click is passed to
 * DMLoggingActivity.qif, and setAdbCategories() is called on every pause once qif is there.
 */
public class AdbCategoryFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    private static final String TAG = "DMLogger";

    private static final String LOG_CATEGORY = "category";

    /**
     * These stay empty until the interface supplies them, so with no interface every slot is
     * removed and clicks match nothing.
     */
    private String[] mCatsName = new String[0];
    private int[] mCatsState = new int[0];
    /**
     * The array has a fixed ten slots, and the XML resource must define one checkbox per key,
     * since each findPreference result is cast and used directly.
     */
    CheckBoxPreference[] mCategory = new CheckBoxPreference[10];

    public static AdbCategoryFragment newInstance() {
        return new AdbCategoryFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        addPreferencesFromResource(R.xml.adbcatsetting);

        Log.d(TAG, "AdbCategoryFragment onActivityCreated()");

        if(DMLoggingActivity.qif != null){
            mCatsName = DMLoggingActivity.qif.getAdbCategoryName();
            mCatsState = DMLoggingActivity.qif.getAdbCategories();
        }

        // A slot with no reported name or state is removed from the screen, so only categories the
        // interface lists are shown; without the interface none are.
        for(int i=0; i<mCategory.length; i++){
            mCategory[i] = (CheckBoxPreference)findPreference(LOG_CATEGORY+Integer.toString(i));
                if (i < mCatsName.length && i < mCatsState.length){
                    mCategory[i].setTitle(mCatsName[i]);
                    mCategory[i].setEnabled(true);
                    // A state of 1 means on; any other value shows the box unchecked.
                    mCategory[i].setChecked(mCatsState[i]==1);
                }else{
                    getPreferenceScreen().removePreference(mCategory[i]);
                }
        }
    }

    @Override
    public void onPause()
    {
        // Pushes the categories chosen by earlier clicks to the device before the screen stops
        // being visible.
        if(DMLoggingActivity.qif != null){
            DMLoggingActivity.qif.setAdbCategories();
        }
        super.onPause();
    }

    @Override
    public void onResume() 
    {
        super.onResume();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false would reject any change passed through this listener.
        return false;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {

        // Matches the clicked key to its index: for example, key "category3" selects index 3, and
        // the box's current checked state picks add or remove for that index.
        for(int i=0; i<mCatsName.length; i++){
            String key = LOG_CATEGORY + Integer.toString(i);
            if(key.equals(preference.getKey())){
                if(mCategory[i].isChecked()){
                    DMLoggingActivity.qif.addAdbCategory(i);
                }else{
                    DMLoggingActivity.qif.removeAdbCategory(i);
                }
            }
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


}
