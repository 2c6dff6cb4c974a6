/*
 * Forwards the adapter's settled on and off states to the main UI handler as MSG_BT_ON and
 * MSG_BT_OFF.
 */
package com.galmetix.tpmscn.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.ui.MainHandler;

/**
 * Tells the UI when the adapter is switched on or off. The other actions App registers it for are
 * left alone.
 */
public class BtReceiver extends BroadcastReceiver
{
	private static final String LOGTAG = BtReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()))
		{
			// A missing extra reads as ERROR, and the turning-on and turning-off states match
			// neither branch, so only the settled states reach the UI.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			if (state == BluetoothAdapter.STATE_ON)
				App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_BT_ON, -1, -1, null);
			else if (state == BluetoothAdapter.STATE_OFF)
				App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_BT_OFF, -1, -1, null);
		}
	}
}
