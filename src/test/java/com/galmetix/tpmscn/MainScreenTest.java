/*
 * Tests of the main screen's vehicle handling and navigation: which vehicle shows at start,
 * switching vehicles from the name popup, the settings and about screens, and the two-press exit.
 * The exit saves the current vehicle and tears down the service and the receiver. The wheel layout
 * is told apart by the pressure views: a fourth one means four wheels, a third without a fourth
 * means three, and no third means two.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.tpmscn.ble.BleService;
import com.galmetix.tpmscn.ble.BtReceiver;
import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.ui.AboutActivitySingleCN;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends TpmsTestBase
{
	/**
	 * Stores a vehicle in the database and reloads App's list. The new row is taken to be the last
	 * in that list, and its id is returned.
	 */
	private int addVehicle(String name, int type)
	{
		VehicleInfo info = new VehicleInfo();
		info.setVehicle_name(name);
		info.setVehicle_type(type);
		info.setPressure_unit("PSI");
		info.setTemperature_unit("\u2103");
		assertTrue(App.gDbOperator.insertVehicleInfo2Db(info));
		App.refresh_gArrayList_vehicle_info();
		return App.gArraylist_vehicle_info.get(App.gArraylist_vehicle_info.size() - 1).getId();
	}

	@Test
	public void firstStartShowsDefaultVehicleAndLaterStartRestoresTheLastOne()
	{
		// The database and the BleService start come from App itself, before any activity is
		// launched.
		assertTrue(app.getDatabasePath("tpms.db").exists());
		assertEquals(BleService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		launch();
		TextView title = (TextView) main.getWindow().getDecorView().findViewById(R.id.textView_app_title);
		assertEquals(app.getString(R.string.app_name), title.getText().toString());
		assertEquals("USER_CN", text(R.id.textView_vehicle_name));
		assertNotNull(main.findViewById(R.id.textView_psi_4));
		// The default row saved on first start has type 1 and the units checked here.
		VehicleInfo stored = App.gDbOperator.getAllVehicleInfoFromDb().get(0);
		assertEquals(1, stored.getVehicle_type());
		assertEquals("Kg/c\u33a1", stored.getPressure_unit());
		assertEquals("\u2103", stored.getTemperature_unit());

		int bike = addVehicle("BIKE", App.VEHICLE_TYPE_2_WHEELS_BICYCLE);
		// Saving the bike's id as the last vehicle makes the next launch open it, in the layout
		// without a third pressure view.
		App.gSharedPreferences.edit().putInt(App.KEY_LAST_VEHICLE_ID, bike).commit();
		launch();
		assertEquals("BIKE", text(R.id.textView_vehicle_name));
		assertNull(main.findViewById(R.id.textView_psi_3));

		// With the saved id gone from the database, the launch falls back to the default vehicle,
		// both on screen and in App.gCurrent_vehicle_info.
		assertTrue(App.gDbOperator.deleteVehicleInfo(bike));
		App.refresh_gArrayList_vehicle_info();
		launch();
		assertEquals("USER_CN", text(R.id.textView_vehicle_name));
		assertEquals("USER_CN", App.gCurrent_vehicle_info.getVehicle_name());
	}

	@Test
	public void vehicleNamePopupSwitchesToThatVehiclesLayout()
	{
		launch();
		addVehicle("TRIKE", App.VEHICLE_TYPE_3_WHEELS_V);
		main.findViewById(R.id.textView_vehicle_name).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Item 0 is disabled, while item 1, the TRIKE just added, can be picked; picking it
		// rebuilds the screen in the three-wheel layout.
		assertFalse(popup.getMenu().getItem(0).isEnabled());

		clickPopupItem(popup, popup.getMenu().getItem(1));
		assertEquals("TRIKE", text(R.id.textView_vehicle_name));
		assertNotNull(main.findViewById(R.id.textView_psi_3));
		assertNull(main.findViewById(R.id.textView_psi_4));
	}

	@Test
	public void settingsPopupShowsSettingsAndAboutAndAboutShowsTheVersion()
	{
		launch();
		main.getWindow().getDecorView().findViewById(R.id.imageBtn_user_settings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		Menu menu = popup.getMenu();
		assertTrue(shadowOf(popup).isShowing());
		// The settings popup hides its first item, and item 2 is About.
		assertFalse(menu.getItem(0).isVisible());
		assertTrue(menu.findItem(R.id.action_settings).isVisible());
		assertTrue(menu.findItem(R.id.action_about).isVisible());

		clickPopupItem(popup, menu.getItem(2));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivitySingleCN.class.getName(), started.getComponent().getClassName());
		// The started intent is replayed to build the About screen, whose version line is the
		// app_version label followed by 1.0.
		AboutActivitySingleCN about = Robolectric.buildActivity(AboutActivitySingleCN.class, started).setup().get();
		assertEquals(app.getString(R.string.app_version) + " 1.0",
				((TextView) about.findViewById(R.id.textView_about_version)).getText().toString());
		about.getWindow().getDecorView().findViewById(R.id.imgBtn_app_back).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void secondBackWithinTwoSecondsSavesTheVehicleAndQuits()
	{
		launch();
		String quitHint = app.getString(R.string.twice_on_back_to_quit);
		main.onBackPressed();
		assertEquals(quitHint, ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// 2100 ms lets the two-second window lapse, so the next back press counts as a new first
		// one.
		advance(2100);
		main.onBackPressed();
		assertFalse(main.isFinishing());

		// This press falls within the window, so the activity finishes and saves the current
		// vehicle's id as the last one.
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(App.gCurrent_vehicle_info.getId(), App.gSharedPreferences.getInt(App.KEY_LAST_VEHICLE_ID, -1));
		// Destroying the activity stops BleService and leaves no BtReceiver registered.
		controller.destroy();
		assertEquals(BleService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			assertFalse(wrapper.getBroadcastReceiver() instanceof BtReceiver);
	}
}
