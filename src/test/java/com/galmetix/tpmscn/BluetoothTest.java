/*
 * Robolectric tests of the scan cycle and of Bluetooth state handling. They cover which
 * advertisements reach the per-slot lists, how a 3000 ms scan and a 2000 ms pause repeat, the
 * enable-Bluetooth request and its refusal, the adapter on and off toasts, and App.isTpmsAlive's
 * matching of heard MACs against the vehicle. Each test relies on TpmsTestBase to reset App's
 * statics and to step fake time on the main looper.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.stubs.TpmsSensor;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class BluetoothTest extends TpmsTestBase
{
	/**
	 * Mirrors BleService.SCAN_PERIOD and the pause the app waits before scanning again; advance
	 * uses these values to step the fake clock.
	 */
	private static final long SCAN_PERIOD = 3000;
	private static final long PAUSE = 2000;

	/**
	 * Counts the LE scan callbacks registered on the shadow adapter: 1 while a scan runs, 0
	 * between scans.
	 */
	private static int scanners()
	{
		return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size();
	}

	@Test
	public void scanFillsSlotListsThenFinishesRestartsAndChecksAliveEveryThirdTime()
	{
		launch();
		// Pausing and resuming must leave exactly one scan registered, not two.
		controller.pause().resume();
		assertEquals(1, scanners());
		TpmsSensor first = new TpmsSensor("ML_TPMS_1", MAC_1, 32.0, 25, 90);
		// The OTHER device fails BleService's name filter, so slots 2 and 4 stay empty below.
		hear(first, new TpmsSensor("ML_TPMS_3", MAC_2, 30.0, 20, 80), new TpmsSensor("OTHER", "00:11:22:33:44:55", 30, 20, 80));
		first.psi = 33.0;
		// Hearing the same sensor again must replace its record in place, not add a second MAC.
		hear(first);
		assertEquals(Collections.singletonList(MAC_1), App.gArrayList_TPMS_1);
		String[] raw = App.gArrayList_TPMS_1_raw_data.get(0).split(" ");
		assertEquals(1, App.gArrayList_TPMS_1_raw_data.size());
		assertEquals(62, raw.length);
		assertEquals("014A", raw[41] + raw[42]);
		assertEquals(Collections.singletonList(MAC_2), App.gArrayList_TPMS_3);
		assertTrue(App.gArrayList_TPMS_2.isEmpty() && App.gArrayList_TPMS_4.isEmpty());

		// At the end of the first scan the callback is removed and the scan counter is 1.
		advance(SCAN_PERIOD);
		assertEquals(0, scanners());
		assertEquals(1, App.HOW_MANY_SCANNING_TIMES);
		// After the pause the slot lists are cleared and a new scan starts.
		advance(PAUSE);
		assertTrue(App.gArrayList_TPMS_1.isEmpty());
		assertEquals(1, scanners());

		App.gCurrent_vehicle_info.setVehicle_mac_1(MAC_1);
		// Runs the second scan and its pause, so the counter reaches 2 and the third scan starts
		// before the sensor is heard.
		advance(SCAN_PERIOD + PAUSE);
		hear(first);
		// The end of the third scan resets the counter to 0 and runs the alive check, which finds
		// the paired MAC_1 in slot 1.
		advance(SCAN_PERIOD);
		assertEquals(0, App.HOW_MANY_SCANNING_TIMES);
		assertTrue(App.gArray_tpms_alive[0]);
	}

	@Test
	public void withoutBleOnlyAToastShows()
	{
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		launch();
		assertEquals("This device does not support the BluetoothLE", ShadowToast.getTextOfLatestToast());
		assertEquals(0, scanners());
	}

	@Test
	public void bluetoothOffAsksToEnableItAndRefusingClosesTheApp()
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		// 10010 is BleService.REQUEST_ENABLE_BT.
		assertEquals(10010, request.requestCode);
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void adapterTurningOffAndOnShowsTwoToasts()
	{
		launch();
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
		// The receiver's message is posted to the main looper, so the toast shows only after
		// idling.
		idle();
		assertEquals("Bluetooth is disabled", ShadowToast.getTextOfLatestToast());
		app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		idle();
		assertEquals("Bluetooth is enabled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aliveCheckMatchesEachSlotsMacIgnoringCase()
	{
		VehicleInfo vehicle = new VehicleInfo();
		vehicle.setVehicle_mac_1("AA:00");
		vehicle.setVehicle_mac_3("CC:00");
		vehicle.setVehicle_mac_4("DD:00");
		App.gCurrent_vehicle_info = vehicle;
		// Slot 1 holds the paired MAC only in lower case and behind another MAC. Slot 2 holds a
		// MAC although none is paired there, slot 4 holds the MAC paired to slot 3, and slot 3 is
		// empty, so only slot 1 counts.
		App.gArrayList_TPMS_1.addAll(Arrays.asList("BB:00", "aa:00"));
		App.gArrayList_TPMS_2.add("AA:00");
		App.gArrayList_TPMS_4.add("CC:00");
		App.isTpmsAlive();
		assertArrayEquals(new boolean[] {true, false, false, false}, App.gArray_tpms_alive);

		// The order within the list doesn't matter, and slot 3 turns alive once its own paired MAC
		// is heard.
		Collections.reverse(App.gArrayList_TPMS_1);
		App.gArrayList_TPMS_3.add("CC:00");
		App.isTpmsAlive();
		assertArrayEquals(new boolean[] {true, false, true, false}, App.gArray_tpms_alive);
	}
}
