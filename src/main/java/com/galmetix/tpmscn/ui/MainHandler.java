/*
 * Turns messages from the Bluetooth scan and TPMS parsing code into toasts, a repeating scan cycle
 * and updates on the main TPMS screen. A finished scan bumps the shared
 * App.HOW_MANY_SCANNING_TIMES counter, may run App.isTpmsAlive, and schedules the next scan after
 * TPMS_UPDATE_PERIOD. For TPMS results arg1 is the device number, arg2 a battery level or
 * ARG_NOTHING, and obj the value text. Message codes without a case here are ignored.
 */
package com.galmetix.tpmscn.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmetix.tpmscn.global.App;

import java.lang.ref.WeakReference;

public class MainHandler extends Handler {
    private static final String LOGTAG = MainHandler.class.getSimpleName();

    public static final int MSG_BT_OFF = 0;
    public static final int MSG_BT_ON = 1;
    public static final int MSG_BT_GOT_1ST_DEVICE = 2;
    public static final int MSG_BT_GOT_NEW_DEVICE = 3;
    public static final int MSG_BT_SCAN_FINISHED = 4;
    public static final int MSG_BT_SCAN_STOPPED_BY_USER = 5;
    public static final int MSG_BT_START_SCANNING = 6;
    public static final int MSG_BT_DEVICE_CONNECTED = 7;
    public static final int MSG_BT_DEVICE_DISCONNECTED = 8;
    public static final int MSG_BT_DEVICE_GOT_READ = 9;
    public static final int MSG_TPMS_PSI_RESULT = 10;
    public static final int MSG_TPMS_TEMP_RESULT = 11;
    public static final int MSG_TPMS_IS_ALIVE = 12;
    public static final int MSG_TPMS_BATTERY_LOW = 13;

    public static final int ARG_NOTHING = -1;

    /**
     * Delay in milliseconds between a finished scan and the start of the next one.
     */
    private static final int TPMS_UPDATE_PERIOD = 2000;

    private final WeakReference<MainUI_TPMS_CN> mMainUIActivity;

    public MainHandler(MainUI_TPMS_CN activity) {
	mMainUIActivity = new WeakReference<MainUI_TPMS_CN>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
	// The activity is looked up for each message, so the handler does not keep a destroyed one
	// alive; once it is gone, the UI updates below are dropped.
	MainUI_TPMS_CN mainuiActivity = mMainUIActivity.get();

	switch (msg.what) {
	case MSG_BT_OFF:
	    Toast.makeText(App.getApplication(), "Bluetooth is disabled",
		    Toast.LENGTH_LONG).show();
	    break;
	case MSG_BT_ON:
	    Toast.makeText(App.getApplication(), "Bluetooth is enabled",
		    Toast.LENGTH_LONG).show();
	    break;
	case MSG_BT_SCAN_FINISHED:
	    App.HOW_MANY_SCANNING_TIMES++;

	    // With SCANNING_TIMES_PERIOD_FOR_DETERMINE_TPMS of 3, a count of 3 triggers the check; the
	    // counter resets only when vehicle info exists, so without it the check repeats at 6, 9
	    // and so on.
	    if ((App.HOW_MANY_SCANNING_TIMES != 0)
		    && ((App.HOW_MANY_SCANNING_TIMES
			    % App.SCANNING_TIMES_PERIOD_FOR_DETERMINE_TPMS) == 0)) {
		if (App.gCurrent_vehicle_info != null) {
		    App.isTpmsAlive();
		    App.HOW_MANY_SCANNING_TIMES = 0;
		}
	    }

	    // The next scan is scheduled even when the activity is gone, and the TPMS lists are
	    // cleared just before it starts.
	    App.gMainHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    App.clearTPMS_Lists();
		    App.gBleService.startBleScan(App.gMainHandler, true, null);
		}
	    }, TPMS_UPDATE_PERIOD);
	    break;
	case MSG_TPMS_PSI_RESULT:
	    if (mainuiActivity != null)
		mainuiActivity.setPsiAndBatteryLevel(msg.obj.toString(), msg.arg1,
			msg.arg2);
	    break;
	case MSG_TPMS_TEMP_RESULT:
	    if (mainuiActivity != null)
		mainuiActivity.setTemp(msg.obj.toString(), msg.arg1);
	    break;
	case MSG_TPMS_IS_ALIVE:
	    if (mainuiActivity != null)
		mainuiActivity.setTpmsAliveUI();
	    break;
	}
    }
}
