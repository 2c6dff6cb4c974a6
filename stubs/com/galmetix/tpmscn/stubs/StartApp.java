/*
 * The start example: does what Android and the tyre sensors would do, and no more. Robolectric
 * is the host: it boots global.App from the manifest and launches the launcher activity; the
 * ML_TPMS_n sensors are TpmsSensor stand-ins. Run it with the README's start command; name the
 * sensors with -Dsensors="name,mac,psi,tempC,battery;...".
 */
package com.galmetix.tpmscn.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galmetix.tpmscn.R;
import com.galmetix.tpmscn.ble.BleService;
import com.galmetix.tpmscn.global.App;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	private static final String DEFAULT_SENSORS = "ML_TPMS_1,C4:7C:8D:6A:00:01,32.5,24,90;"
			+ "ML_TPMS_2,C4:7C:8D:6A:00:02,33.0,25,70;"
			+ "ML_TPMS_3,C4:7C:8D:6A:00:03,31.5,23,50;"
			+ "ML_TPMS_4,C4:7C:8D:6A:00:04,32.0,-2,30";
	private static final int SCAN_CYCLES = 3;

	@Test
	public void start() throws Exception
	{
		App app = (App) RuntimeEnvironment.getApplication();
		List<TpmsSensor> sensors = TpmsSensor.parse(System.getProperty("sensors", DEFAULT_SENSORS));

		// the device: Bluetooth LE present and on, and voice files of 600 ms
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Every data source reports 600 ms and no preparation delay here, whereas Android's
		// MediaPlayer reads the real length of each voice file.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600, 0));

		// Android creates the service that App started and hands its binder to bindService
		BleService service = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BleService.class), service.onBind(App.gIntent_ble));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity main = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		// scan, finish, pause 2 s, a cycle a 5 s: the sensors advertise every second
		for (int second = 0; second < SCAN_CYCLES * 5 + 1; second++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (TpmsSensor sensor : sensors)
				sensor.advertise();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		System.out.println("vehicle: " + text(main, R.id.textView_vehicle_name));
		int[][] wheels = {{R.id.textView_psi_1, R.id.textView_temp_1}, {R.id.textView_psi_2, R.id.textView_temp_2},
				{R.id.textView_psi_3, R.id.textView_temp_3}, {R.id.textView_psi_4, R.id.textView_temp_4}};
		for (int i = 0; i < wheels.length; i++)
			if (main.findViewById(wheels[i][0]) != null)
				System.out.println("wheel " + (i + 1) + ": " + text(main, wheels[i][0]) + ", " + text(main, wheels[i][1]));
		System.out.println("heard: TPMS1 " + App.gArrayList_TPMS_1 + ", TPMS2 " + App.gArrayList_TPMS_2
				+ ", TPMS3 " + App.gArrayList_TPMS_3 + ", TPMS4 " + App.gArrayList_TPMS_4);

		View root = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/main_screen.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	private static CharSequence text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText();
	}
}
