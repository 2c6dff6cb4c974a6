/*
 * Stand-in for an ML_TPMS_n tyre sensor, which is a device: it builds the scan record that
 * DataOperator_TPMS.processTMPSData_only_broadcast reads and hands it to every LeScanCallback
 * registered with the Bluetooth adapter, as the radio would.
 */
package com.galmetix.tpmscn.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothDevice;

public class TpmsSensor
{
	private static final int RECORD_LENGTH = 62;// advertisement and scan response

	public final String name;
	public final String mac;
	public double psi;
	public int tempC;
	public int battery;

	public TpmsSensor(String name, String mac, double psi, int tempC, int battery)
	{
		this.name = name;
		this.mac = mac;
		this.psi = psi;
		this.tempC = tempC;
		this.battery = battery;
	}

	/**
	 * "name,mac,psi,tempC,battery" entries joined by ';'.
	 */
	public static List<TpmsSensor> parse(String spec)
	{
		List<TpmsSensor> sensors = new ArrayList<TpmsSensor>();
		for (String entry : spec.split(";"))
		{
			String[] f = entry.trim().split(",");
			sensors.add(new TpmsSensor(f[0].trim(), f[1].trim(), Double.parseDouble(f[2]),
					Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim())));
		}
		return sensors;
	}

	/**
	 * Bytes 41 and 42: pressure in tenths of psi; 43 and 44: temperature in ℃, 0x80 in byte 43
	 * for minus; 45: battery level.
	 */
	public byte[] scanRecord()
	{
		byte[] record = new byte[RECORD_LENGTH];
		int tenths = (int) Math.round(psi * 10);
		record[41] = (byte) (tenths >> 8);
		record[42] = (byte) tenths;
		record[43] = (byte) (tempC < 0 ? 0x80 : 0);
		record[44] = (byte) Math.abs(tempC);
		record[45] = (byte) battery;
		return record;
	}

	public void advertise()
	{
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(device).setName(name);
		// The signal strength is always -60 here, whereas a real radio reports the RSSI it
		// measured for each packet.
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			callback.onLeScan(device, -60, scanRecord());
	}
}
