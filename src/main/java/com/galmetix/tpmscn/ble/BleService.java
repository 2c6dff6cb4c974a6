/*
 * Finds the four tyre sensors by their advertisements and keeps, for each wheel slot, the
 * addresses heard and the latest raw advertisement of each in App's shared lists. A caller binds
 * through LocalBinder, calls initialize to get the adapter, then starts a timed scan with
 * startBleScan. The scan callback hands each matching record to the main thread, where
 * addTpmsRecord files it and passes a record from the paired sensor to DataOperator_TPMS. A timer
 * on the same main-thread handler ends the scan and tells the caller's handler, and stopping early
 * cancels that timer.
 */
package com.galmetix.tpmscn.ble;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.ui.MainHandler;
import com.galmetix.tpmscn.util.DataOperator_TPMS;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Scans the ML_TPMS_1 to ML_TPMS_4 tyre sensors by their advertisements; no GATT connection is
 * made. Each scan runs SCAN_PERIOD and then tells the UI MSG_BT_SCAN_FINISHED.
 */
public class BleService extends Service
{
	private static final String LOGTAG = BleService.class.getSimpleName();

	public static final int REQUEST_ENABLE_BT = 10010;// checked by MainUI_TPMS_CN.onActivityResult
	private static final long SCAN_PERIOD = 3000;// milliseconds of one scan
	private static final String TPMS_NAME_PREFIX = "ML_TPMS_";

	public interface BleServiceCallback
	{
		void displayGATTServices();

		void displayData(String str);

		void setConnectionStatue(boolean connectStatus);

		void setBtIcon(boolean btEnabled);

		void flashBtIcon(boolean startFlash);

		void notifyConnectedGATT();

		void notifyDisconnectedGATT();

		void displayRssi(int rssi);
	}

	public class LocalBinder extends Binder
	{
		public BleService getService()
		{
			return BleService.this;
		}
	}

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Main-looper handler that runs both the scan timer and the hand-off of scan results, so this
	 * class changes App's lists only on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private BleServiceCallback mBleServiceCallback;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * True from startLeScan until the timer or a stop runs; it keeps a second start from queueing
	 * a second timer.
	 */
	private boolean mScanning = false;

	/**
	 * Called on a binder thread; the lists are handled on the main thread, where the UI reads them.
	 */
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord)
		{
			final String name = device.getName();
			// The name must be the prefix followed by one digit from 1 to 4, e.g. ML_TPMS_3.
			// Unnamed devices, ML_TPMS_5 and ML_TPMS_12 are dropped, which is what lets
			// addTpmsRecord read a single digit.
			if (name == null || !name.matches(TPMS_NAME_PREFIX + "[1-4]"))
				return;

			mHandler.post(new Runnable()
			{
				public void run()
				{
					addTpmsRecord(name, device.getAddress(), scanRecord);
				}
			});
		}
	};

	/**
	 * The MAC goes once into gArrayList_TPMS_n and the record, as upper-case hex bytes joined by
	 * spaces, into gArrayList_TPMS_n_raw_data at the same position. A record from the sensor paired
	 * to the current vehicle is put on the screen.
	 */
	private void addTpmsRecord(String name, String mac, byte[] scanRecord)
	{
		// The digit after the prefix as a number: for ML_TPMS_3, charAt(8) is '3', and '3' - '0'
		// gives 3.
		int which = name.charAt(TPMS_NAME_PREFIX.length()) - '0';
		VehicleInfo info = App.gCurrent_vehicle_info;
		ArrayList<String> macs;
		ArrayList<String> raws;
		String paired_mac;
		switch (which)
		{
		case 1:
			macs = App.gArrayList_TPMS_1;
			raws = App.gArrayList_TPMS_1_raw_data;
			// With no current vehicle the paired address is null, so the check at the end never
			// matches.
			paired_mac = info == null ? null : info.getVehicle_mac_1();
			break;
		case 2:
			macs = App.gArrayList_TPMS_2;
			raws = App.gArrayList_TPMS_2_raw_data;
			paired_mac = info == null ? null : info.getVehicle_mac_2();
			break;
		case 3:
			macs = App.gArrayList_TPMS_3;
			raws = App.gArrayList_TPMS_3_raw_data;
			paired_mac = info == null ? null : info.getVehicle_mac_3();
			break;
		// After the name filter only 4 can reach this branch.
		default:
			macs = App.gArrayList_TPMS_4;
			raws = App.gArrayList_TPMS_4_raw_data;
			paired_mac = info == null ? null : info.getVehicle_mac_4();
			break;
		}

		StringBuilder raw = new StringBuilder();
		for (byte b : scanRecord)
		{
			if (raw.length() > 0)
				raw.append(' ');
			// Masking with 0xFF keeps a negative byte to two digits, so -1 becomes FF rather than
			// FFFFFFFF; the bytes 0x01 and 0x4A give "01 4A".
			raw.append(String.format("%02X", b & 0xFF));
		}

		// A MAC already heard keeps its place and only its record is replaced, so the two lists
		// stay the same length and index-aligned. This lookup is case-sensitive.
		int index = macs.indexOf(mac);
		if (index < 0)
		{
			macs.add(mac);
			raws.add(raw.toString());
		}
		else
			raws.set(index, raw.toString());

		// equalsIgnoreCase returns false for a null paired address. It ignores case, so a paired
		// MAC stored in lower case still matches.
		if (mac.equalsIgnoreCase(paired_mac))
			DataOperator_TPMS.processTMPSData_only_broadcast(raw.toString(), name);
	}

	public void setBleServiceCallback(BleServiceCallback callback)
	{
		mBleServiceCallback = callback;
	}

	/**
	 * Must run before the scan methods, which use mBluetoothAdapter without a null check; the
	 * adapter stays null when the system has no Bluetooth manager.
	 */
	public void initialize()
	{
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (bluetoothManager != null)
			mBluetoothAdapter = bluetoothManager.getAdapter();
	}

	public boolean isBleSupported()
	{
		// Needs both the LE feature and an adapter, and the adapter part is known only after
		// initialize.
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
				&& mBluetoothAdapter != null;
	}

	public boolean isBtEnabled()
	{
		return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}

	/**
	 * The answer comes to the activity's onActivityResult with request code REQUEST_ENABLE_BT.
	 */
	public void enableBt(Activity activity)
	{
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
	}

	/**
	 * With enable true a scan starts, unless one runs already, and stops after SCAN_PERIOD, when
	 * handler gets MSG_BT_SCAN_FINISHED. With enable false the running scan stops.
	 */
	public void startBleScan(final Handler handler, boolean enable, UUID[] serviceUuids)
	{
		if (enable)
		{
			if (mScanning)
				return;

			// The stop timer is queued before the scan starts. It is what clears mScanning and
			// sends the finish message, and it stops the same callback object that was started.
			mHandler.postDelayed(new Runnable()
			{
				public void run()
				{
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					App.sendMsg2UI(handler, MainHandler.MSG_BT_SCAN_FINISHED, -1, -1, null);
				}
			}, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(serviceUuids, mLeScanCallback);
		}
		else
		{
			// Cancels the pending stop timer, and with it any scan result still waiting in
			// mHandler's queue, so no MSG_BT_SCAN_FINISHED follows a manual stop.
			mHandler.removeCallbacksAndMessages(null);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind gets the same LocalBinder, whatever the intent.
		return mBinder;
	}
}
