/*
 * Commits the DM log and the adb log when telephony trouble shows up, through three separate
 * triggers: the service state leaving in-service, a call ending with one of a set of failure
 * causes, or one of several broadcast actions. Each trigger gets the DMMONInterface singleton and
 * commits only the logs whose state is LOG_ON. Disconnects travel from CallManager as
 * PHONE_STATE_DISCONNECTED messages through mHandler to handleCallStateChange and then
 * onDisconnect. onStartCommand sets up all three triggers and onDestroy removes them. The
 * isInService flag is shared between onStartCommand and the state listener.
 */
package com.android.dmlogging;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncResult;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.DisconnectCause;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.CallManager;
import com.android.internal.telephony.Connection;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.android.qdminterface.DMMONInterface;
import com.android.qdminterface.QDMInterface;

public class ReceiverService extends Service {

    /**
     * Message code for call disconnect events
     */
    public static final int PHONE_STATE_DISCONNECTED = 100;
    private Phone phone = null;
    /**
     * Set in onStartCommand before registerCallEvent runs, and both call-event methods use it.
     */
    private CallManager mCM;
    private static final String TAG = "ReceiverService";
    private TelephonyManager telManager;
    /**
     * The path handed to commitLog by every commit site in this class.
     */
    private static final String fileName = "/sdcard/syslog/dmlog";

    /**
     * Lets the state listener commit once per loss of service: IN_SERVICE sets it true, a
     * following OUT_OF_SERVICE commits and clears it, and a second OUT_OF_SERVICE then only leaves
     * it false, with no commit.
     */
    boolean isInService = false;

    /**
     * Handled by mReceiver with a toast, so a sender can check that the service is running and
     * registered.
     */
    private static final String SERVICE_ISALIVE_ACTION = "com.android.dmlogging.isAlive";

    // Receiver Service PhoneState Listener
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        public void onServiceStateChanged(ServiceState serviceState) {
            Log.e(TAG, "onServiceStateChanged");

            // A commit happens only when a non-in-service state arrives while isInService is set;
            // otherwise the flag follows the state.
            if (serviceState.getState() != ServiceState.STATE_IN_SERVICE && isInService) {
                // Here the adb log is committed before the main log, the reverse of the order in
                // onDisconnect and mReceiver.
                QDMInterface qif = DMMONInterface.getDMMONInterfaceInstance();
                if (qif.getAdbLogState() == QDMInterface.LogState.LOG_ON) {
                    qif.commitAdbLog();
                }

                if (qif.getLogState() == QDMInterface.LogState.LOG_ON) {
                    qif.commitLog(fileName);
                }

                isInService = false;
            } else {
                isInService = serviceState.getState() == ServiceState.STATE_IN_SERVICE;
            }
        }
    };

    /**
     * CallManager will post PHONE_STATE_DISCONNECTED to mHandler, and onDisconnect reads the
     * message object as an AsyncResult holding the Connection that ended.
     */
    private void registerCallEvent() {
        mCM.registerForDisconnect(mHandler, PHONE_STATE_DISCONNECTED, null);
    }

    private void unregisterCallEvent() {
        mCM.unregisterForDisconnect(mHandler);
    }

    /**
     * Dispatches on msg.what, and only PHONE_STATE_DISCONNECTED leads to any work.
     */
    private void handleCallStateChange(Message msg) {
        mCM.getActiveFgCallState();
        switch (msg.what) {
                case PHONE_STATE_DISCONNECTED:
                onDisconnect((AsyncResult) msg.obj);
                break;

                default:
                break;
        }
    }

    /**
     * Commits only for the causes listed below. For example, INCOMING_MISSED or LOST_SIGNAL
     * commits, while any cause not listed, such as NORMAL, only gets logged.
     */
    private void onDisconnect(AsyncResult r) {
        Connection conn = (Connection) r.result;
        int cause = conn.getDisconnectCause();
        Log.e(TAG, "onDisconnect: connection '" + conn + "', cause = " + cause);

        if (cause == DisconnectCause.INCOMING_MISSED ||
            cause == DisconnectCause.CONGESTION ||
            cause == DisconnectCause.NUMBER_UNREACHABLE ||
            cause == DisconnectCause.SERVER_UNREACHABLE ||
            cause == DisconnectCause.INVALID_CREDENTIALS ||
            cause == DisconnectCause.OUT_OF_NETWORK ||
            cause == DisconnectCause.SERVER_ERROR ||
            cause == DisconnectCause.TIMED_OUT ||
            cause == DisconnectCause.LOST_SIGNAL ||
            cause == DisconnectCause.LIMIT_EXCEEDED ||
            cause == DisconnectCause.OUT_OF_SERVICE ||
            cause == DisconnectCause.ICC_ERROR ||
            cause == DisconnectCause.CALL_BARRED ||
            cause == DisconnectCause.CS_RESTRICTED ||
            cause == DisconnectCause.CS_RESTRICTED_NORMAL ||
            cause == DisconnectCause.CS_RESTRICTED_EMERGENCY)
        {
            QDMInterface qif = DMMONInterface.getDMMONInterfaceInstance();
            if (qif.getLogState() == QDMInterface.LogState.LOG_ON)
                qif.commitLog(fileName);
            if(qif.getAdbLogState() == QDMInterface.LogState.LOG_ON)
                qif.commitAdbLog();
        }
    }

    /**
     * Built with the no-argument Handler, so it is bound to the looper of the thread that creates
     * the service, and disconnect handling runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PHONE_STATE_DISCONNECTED:                
                handleCallStateChange(msg); 
                break;

                default:
                break;
            }
        }
    };   

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The order is the state listener, then the broadcast receiver, then CallManager. START_STICKY
     * asks the system to restart the service after it is killed, which can pass a null intent, and
     * this method never reads the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Service Start", Toast.LENGTH_SHORT).show();
        // Phone State Listener
        telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

        // isInService is set here only when this new ServiceState reports IN_SERVICE. Otherwise it
        // keeps its value until the listener's first callback.
        ServiceState serviceState = new ServiceState();
        if (serviceState.getState() == ServiceState.STATE_IN_SERVICE) {
            isInService = true;
        }

        IntentFilter filter = new IntentFilter();

        filter.addAction(SERVICE_ISALIVE_ACTION);

        // add DATA_CONNECTION_FAILED action
        filter.addAction("android.intent.action.DATA_CONNECTION_FAILED");

        filter.addAction("android.sky.intent.action.SKY_CARD_REMOVED");
        filter.addAction("android.sky.intent.action.SKY_CS_CALL_REJ_CAUSE_DISPLAY");
        filter.addAction("android.sky.intent.action.SKY_PS_CALL_REJ_CAUSE_DISPLAY");

	
        // mReceiver now gets the alive check and the four actions that commit logs.
        registerReceiver(mReceiver, filter);

        phone = PhoneFactory.getDefaultPhone();

        // The default phone is registered before registerCallEvent so that its disconnects reach
        // CallManager and then mHandler.
        mCM = CallManager.getInstance();
        mCM.registerPhone(phone);
        registerCallEvent();

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        Toast.makeText(this, "Service Stop", Toast.LENGTH_SHORT).show();

        // Unregistering a receiver that is no longer registered throws IllegalArgumentException,
        // which this catch absorbs.
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // LISTEN_NONE stops the service-state callbacks that could otherwise still commit logs
        // after the service is destroyed.
        telManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        unregisterCallEvent();
    }

    //Receiver Service Broadcast Receiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
         // The alive action only shows a toast. Each of the other four actions commits the main
         // log and then the adb log, each only if it is on.
         @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(SERVICE_ISALIVE_ACTION)) {
                Toast.makeText(context, "Service Alive!",Toast.LENGTH_SHORT).show();
            } else if (action.equals("android.sky.intent.action.SKY_CARD_REMOVED") ||
                       action.equals("android.sky.intent.action.SKY_CS_CALL_REJ_CAUSE_DISPLAY") ||
                       action.equals("android.sky.intent.action.SKY_PS_CALL_REJ_CAUSE_DISPLAY") ||
                       action.equals("android.intent.action.DATA_CONNECTION_FAILED")) {
                QDMInterface qif = DMMONInterface.getDMMONInterfaceInstance();
                if(qif.getLogState() == QDMInterface.LogState.LOG_ON)
                    qif.commitLog(fileName);
                if (qif.getAdbLogState() == QDMInterface.LogState.LOG_ON) {
                    qif.commitAdbLog();
                }
            }

        }
    };
}
