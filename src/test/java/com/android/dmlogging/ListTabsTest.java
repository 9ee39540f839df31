package com.android.dmlogging;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.graphics.Color;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.qdminterface.QDMInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Event, Log, Msg, Dpl and Category tabs, through their rows and menus. */
@RunWith(RobolectricTestRunner.class)
public class ListTabsTest {

    private DMLoggingActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = TestSupport.launch();
    }

    private ListView showTab(int position) {
        TestSupport.selectTab(activity, position);
        return ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.container))
                .getListView();
    }

    private void add(String first, String second) {
        shadowOf(activity).clickMenuItem(R.id.add);
        TestSupport.idle();
        if (second != null) {
            ((TextView) TestSupport.latestDialog().findViewById(R.id.editText2)).setText(second);
        }
        TestSupport.answerDialog(R.id.editText1, first);
    }

    /** The rows as shown: each row's text views joined by a space. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            int[] ids = { R.id.event_id, R.id.event_log_name, R.id.log_id, R.id.log_code_name,
                    R.id.message_ssid, R.id.message_mask, R.id.message_name };
            StringBuilder text = new StringBuilder();
            for (int id : ids) {
                TextView view = (TextView) row.findViewById(id);
                if (view != null) {
                    text.append(text.length() > 0 ? " " : "").append(view.getText());
                }
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    public void eventTabAddsAndRemovesEventIds() {
        ListView list = showTab(1);
        add("500", null);
        add("1234", null);
        add("12x", null);
        assertEquals("[256 Call setup, 421 Call release, 500 Registration accepted, 1234 ]",
                rows(list).toString());

        TestSupport.tapRow(list, 0);
        TestSupport.answerDialog(0, null);
        assertArrayEquals(new short[] { 421, 500, 1234 }, DMLoggingActivity.qif.getEventIDs());
        assertEquals("[421 Call release, 500 Registration accepted, 1234 ]", rows(list).toString());
    }

    @Test
    public void logTabAddsDecimalAndHexCodesAndRemovesThem() {
        ListView list = showTab(2);
        add("4660", null);
        add("0x1A2F", null);
        add("xyz", null);
        assertEquals("[0x1098 RLC uplink status, 0x10c7 Call manager phone event,"
                + " 0x1234 Serving cell measurement, 0x1a2f RRC signalling message]",
                rows(list).toString());

        TestSupport.tapRow(list, 1);
        TestSupport.answerDialog(0, null);
        assertEquals("[0x1098 RLC uplink status, 0x1234 Serving cell measurement,"
                + " 0x1a2f RRC signalling message]", rows(list).toString());
    }

    @Test
    public void msgTabAddsReplacesAndRemovesMessageLevels() {
        ListView list = showTab(3);
        add("21", "255");
        add("5", "3");
        add("40000", "1");
        assertEquals("[5 /0x3 Call manager, 21 /0xff Data services]", rows(list).toString());

        TestSupport.tapRow(list, 0);
        TestSupport.answerDialog(0, null);
        assertEquals(1, DMLoggingActivity.qif.getMessageLevels().length);
        assertEquals(1, rows(list).size());
    }

    @Test
    public void dplTabTogglesInterfacesSwitchesDplAndResets() {
        ListView list = showTab(4);
        TestSupport.tapRow(list, 1);
        assertArrayEquals(new short[] { 2 }, DMLoggingActivity.qif.getDPLEnabledIFList());
        assertEquals(Color.parseColor("#FFFFFF"), rowColor(list, 1));
        assertEquals(Color.parseColor("#696969"), rowColor(list, 0));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("DPL OFF", menu.findItem(R.id.dpl_switch).getTitle());
        shadowOf(activity).clickMenuItem(R.id.dpl_switch);
        assertTrue(DMLoggingActivity.qif.getDPLState());
        assertEquals("DPL ON", menu.findItem(R.id.dpl_switch).getTitle());
        assertTrue(logCodes().containsAll(Arrays.asList((short) 4587, (short) 5496, (short) 5497)));
        shadowOf(activity).clickMenuItem(R.id.dpl_switch);
        assertFalse(DMLoggingActivity.qif.getDPLState());
        assertFalse(logCodes().contains((short) 4587));
        assertFalse(logCodes().contains((short) 5497));

        shadowOf(activity).clickMenuItem(R.id.reset);
        TestSupport.answerDialog(0, null);
        assertEquals(0, DMLoggingActivity.qif.getDPLEnabledIFList().length);
        list = ((ListFragment) activity.getFragmentManager().findFragmentById(R.id.container))
                .getListView();
        assertEquals(Color.parseColor("#696969"), rowColor(list, 1));
    }

    private static int rowColor(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.dpl_id)).getCurrentTextColor();
    }

    private static List<Short> logCodes() {
        List<Short> codes = new ArrayList<Short>();
        for (short code : DMLoggingActivity.qif.getLogCodes()) {
            codes.add(code);
        }
        return codes;
    }

    @Test
    public void categoryTabAppliesTheChoiceOnPause() {
        // Shown again after a restart, before the loader thread has the interface: no rows.
        QDMInterface qif = DMLoggingActivity.qif;
        DMLoggingActivity.qif = null;
        TestSupport.selectTab(activity, 5);
        assertEquals(null, ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container)).findPreference("category0"));
        DMLoggingActivity.qif = qif;
        TestSupport.selectTab(activity, 4);

        TestSupport.selectTab(activity, 5);
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.container);
        assertEquals("events", fragment.findPreference("category2").getTitle());
        assertTrue(((CheckBoxPreference) fragment.findPreference("category0")).isChecked());
        assertEquals(null, fragment.findPreference("category4"));

        TestSupport.clickPreference(fragment, "category2");
        TestSupport.clickPreference(fragment, "category0");
        assertArrayEquals(new int[] { 1, 1, 0, 0 }, DMLoggingActivity.qif.getAdbCategories());
        TestSupport.selectTab(activity, 0);
        assertArrayEquals(new int[] { 0, 1, 1, 0 }, DMLoggingActivity.qif.getAdbCategories());
    }
}
