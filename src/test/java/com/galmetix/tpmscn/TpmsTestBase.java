/*
 * Shared Robolectric setup and helpers for the app tests. Before each test it clears App's static
 * state and prepares the host. launch then builds MainUI_TPMS_CN, which binds the prepared
 * BleService, and the helpers read views, dialogs and toasts or drive the main looper. Time is
 * fake: scans, pauses and posted messages run only when idle or advance is called, so every check
 * after an action idles first.
 */
package com.galmetix.tpmscn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.tpmscn.ble.BleService;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.stubs.TpmsSensor;
import com.galmetix.tpmscn.ui.MainUI_TPMS_CN;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Does the host's part, as Android would: Bluetooth LE present and on, BleService created and its binder
 * handed to MainUI_TPMS_CN's bindService, voice files known to the media player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TpmsTestBase
{
	/**
	 * Two sensor addresses that differ only in their last byte, EE01 and EE02, so that pairing
	 * codes can tell them apart.
	 */
	protected static final String MAC_1 = "C4:7C:8D:6A:EE:01";
	protected static final String MAC_2 = "C4:7C:8D:6A:EE:02";

	protected App app;
	protected ActivityController<MainUI_TPMS_CN> controller;
	protected MainUI_TPMS_CN main;

	@Before
	public void setUpHost()
	{
		app = (App) RuntimeEnvironment.getApplication();
		// App's statics outlive a test in Robolectric's sandbox, as they would outlive an activity
		App.clearTPMS_Lists();
		App.isWarningNow = false;
		App.isInWarningCycle = false;
		App.HOW_MANY_SCANNING_TIMES = 0;
		Arrays.fill(App.gArray_tpms_alive, false);
		App.gBleService = null;
		App.gMainHandler = null;
		App.gCurrent_vehicle_info = null;

		// Gives every audio source a 600 ms length, so that playing a voice file doesn't fail.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// onBind ignores its intent, so App.gIntent_ble only needs to exist.
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(App.gIntent_ble));
	}

	protected MainUI_TPMS_CN launch()
	{
		// setup runs the activity through create, start and resume, and the idle after it lets the
		// activity's posted startup work run.
		controller = Robolectric.buildActivity(MainUI_TPMS_CN.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	protected static void idle()
	{
		// Runs everything due now on the main looper without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void advance(long millis)
	{
		// Moves the fake clock forward, running timers such as BleService's scan stop as they fall
		// due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected String text(int id)
	{
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	protected int drawableOf(int imageViewId)
	{
		// Returns the resource the current drawable was loaded from, so icons can be compared by
		// id.
		return shadowOf(((ImageView) main.findViewById(imageViewId)).getDrawable()).getCreatedFromResId();
	}

	protected static AlertDialog dialog()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog dialog)
	{
		return shadowOf(dialog).getMessage().toString();
	}

	protected static void press(AlertDialog dialog, int which)
	{
		dialog.getButton(which).performClick();
		idle();
	}

	/** Picks an item of a popup the way a tap on it would. */
	protected static void clickPopupItem(PopupMenu popup, MenuItem item)
	{
		// Calls the popup's listener directly instead of simulating a touch.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
		idle();
	}

	protected static void hear(TpmsSensor... sensors)
	{
		for (TpmsSensor sensor : sensors)
			sensor.advertise();
		idle();
	}
}
