package com.android.dmlogging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncResult;
import android.os.Environment;
import android.telephony.DisconnectCause;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.CallManager;
import com.android.internal.telephony.Connection;
import com.android.internal.telephony.GsmCdmaConnection;
import com.android.internal.telephony.RegistrantList;
import com.android.qdminterface.DMMONInterface;
import com.android.qdminterface.QDMInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** ReceiverService commits the logs that are on when the phone leaves service or a call fails. */
@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    private Application app;
    private QDMInterface qif;
    private ServiceController<ReceiverService> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDevice();
        app = RuntimeEnvironment.getApplication();
        qif = DMMONInterface.getDMMONInterfaceInstance();
        qif.startLog(qif.getLogSize());
        controller = Robolectric.buildService(ReceiverService.class).create().startCommand(0, 1);
        TestSupport.idle();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** The logs committed since the last call ("adblog_main", "dmlog"), then cleared. */
    private static List<String> committed() {
        List<String> kinds = new ArrayList<String>();
        File[] files = new File(Environment.getExternalStorageDirectory(), "syslog").listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            kinds.add(name.startsWith("dmlog") ? "dmlog" : name.substring(0, name.lastIndexOf('_', name.lastIndexOf('_') - 1)));
            file.delete();
        }
        Collections.sort(kinds);
        return kinds;
    }

    private void serviceState(int state) {
        ServiceState serviceState = new ServiceState();
        serviceState.setState(state);
        shadowOf((TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE))
                .setServiceState(serviceState);
        TestSupport.idle();
    }

    @Test
    public void leavingServiceCommitsTheLogsThatAreOn() {
        serviceState(ServiceState.STATE_IN_SERVICE);
        assertEquals("[]", committed().toString());
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertEquals("[dmlog]", committed().toString());

        qif.startAdbLog(qif.getAdbLogSize());
        serviceState(ServiceState.STATE_IN_SERVICE);
        serviceState(ServiceState.STATE_OUT_OF_SERVICE);
        assertEquals("[adblog_main, adblog_radio, dmlog]", committed().toString());
    }

    private static void disconnect(int cause) throws Exception {
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        Connection conn = (Connection) unsafe.getClass().getMethod("allocateInstance", Class.class)
                .invoke(unsafe, GsmCdmaConnection.class);
        Field causeField = Connection.class.getDeclaredField("mCause");
        causeField.setAccessible(true);
        causeField.setInt(conn, cause);
        Field registrants = CallManager.class.getDeclaredField("mDisconnectRegistrants");
        registrants.setAccessible(true);
        ((RegistrantList) registrants.get(CallManager.getInstance()))
                .notifyRegistrants(new AsyncResult(null, conn, null));
        TestSupport.idle();
    }

    @Test
    public void abnormalDisconnectCommitsAndNormalHangUpDoesNot() throws Exception {
        disconnect(DisconnectCause.NORMAL);
        assertEquals("[]", committed().toString());
        disconnect(DisconnectCause.CONGESTION);
        assertEquals("[dmlog]", committed().toString());
    }

    @Test
    public void failureBroadcastCommitsAndIsAliveAnswers() {
        app.sendBroadcast(new Intent("android.intent.action.DATA_CONNECTION_FAILED"));
        TestSupport.idle();
        assertEquals("[dmlog]", committed().toString());

        app.sendBroadcast(new Intent("com.android.dmlogging.isAlive"));
        TestSupport.idle();
        assertEquals("Service Alive!", ShadowToast.getTextOfLatestToast());
    }
}
