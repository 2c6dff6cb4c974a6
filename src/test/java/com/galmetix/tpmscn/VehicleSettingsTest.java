/*
 * Drives the vehicle settings screen under Robolectric as a user would. A click on the main
 * screen, or a popup item for editing, starts SettingActivity, which the test builds from the
 * captured intent, fills in and leaves with back. The tests then check the result code, dialogs,
 * toasts and database rows. Feeding the result back to main shows which vehicle and wheel views it
 * displays.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.galmetix.tpmscn.entity.VehicleInfo;
import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.ui.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class VehicleSettingsTest extends TpmsTestBase
{
	/**
	 * Both are set by openFromMain and replaced on each call, so field, click and resultCode
	 * always act on the newest settings screen.
	 */
	private Intent settingsIntent;
	private SettingActivity settings;

	/**
	 * A menuItemId of 0 means the click starts the screen directly; any other id is picked from
	 * the popup that the click opened.
	 */
	private void openFromMain(int viewId, int menuItemId)
	{
		main.getWindow().getDecorView().findViewById(viewId).performClick();
		if (menuItemId != 0)
		{
			PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
			clickPopupItem(popup, popup.getMenu().findItem(menuItemId));
		}
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call reads the
		// launch this click made; the same intent is later passed to receiveResult to route the
		// result back.
		settingsIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), settingsIntent.getComponent().getClassName());
		settings = Robolectric.buildActivity(SettingActivity.class, settingsIntent).setup().get();
	}

	private EditText field(int id)
	{
		return (EditText) settings.findViewById(id);
	}

	private void click(int id)
	{
		settings.findViewById(id).performClick();
	}

	private int resultCode()
	{
		return shadowOf(settings).getResultCode();
	}

	private VehicleInfo stored(int index)
	{
		// The index is the position in the database list: the tests take 0 as the starting USER_CN
		// vehicle and 1 as the first one added.
		return App.gDbOperator.getAllVehicleInfoFromDb().get(index);
	}

	@Test
	public void addedVehicleIsStoredWithItsChoicesAndSelectedOnReturn()
	{
		launch();
		openFromMain(R.id.textView_vehicle_add, 0);
		assertEquals(SettingActivity.REQUEST_CODE_ADD_VEHICLE, settingsIntent.getIntExtra(SettingActivity.KEY_REQUEST_CODE, 0));
		// The name must come back trimmed, as TRIKE.
		field(R.id.editText_vehicle_name).setText(" TRIKE ");
		click(R.id.imgView_3_wheels_a);
		click(R.id.textViewBtn_bar);
		click(R.id.textViewBtn_F);
		// The trailing dot is accepted while typing but saved without it, as 32.
		field(R.id.editText_tire1).setText("32.");
		click(R.id.chkBox_audio);
		field(R.id.editText_warning_setting_send_email_account).setText("driver@example.com");
		settings.onBackPressed();

		assertTrue(settings.isFinishing());
		assertEquals(SettingActivity.RESULT_CODE_OKAY_ADD_VEHICLE, resultCode());
		VehicleInfo trike = stored(1);
		assertEquals("TRIKE", trike.getVehicle_name());
		assertEquals(App.VEHICLE_TYPE_3_WHEELS_A, trike.getVehicle_type());
		assertEquals("Bar", trike.getPressure_unit());
		assertEquals("\u2109", trike.getTemperature_unit());
		assertEquals("32", trike.getGoal_pressure_tire_1());
		// Tyre 4 was never filled, so its goal stays null rather than an empty string.
		assertNull(trike.getGoal_pressure_tire_4());
		assertEquals(1, trike.getWarning_audio());
		assertEquals(0, trike.getWarning_vibration());
		assertEquals("driver@example.com", trike.getMailbox_account());

		// Hands main the result code SettingActivity set, matched through the request code in
		// settingsIntent, as Android does when the started screen finishes.
		shadowOf(main).receiveResult(settingsIntent, resultCode(), null);
		assertEquals("TRIKE", text(R.id.textView_vehicle_name));
		// The three-wheel layout has a third pressure view but no fourth.
		assertNotNull(main.findViewById(R.id.textView_psi_3));
		assertNull(main.findViewById(R.id.textView_psi_4));

		// the current vehicle is gone by the time settings return
		assertTrue(App.gDbOperator.deleteVehicleInfo(trike.getId()));
		// The global list is reloaded so main no longer sees the deleted vehicle; the same result
		// then falls back to USER_CN and its four-wheel layout.
		App.refresh_gArrayList_vehicle_info();
		shadowOf(main).receiveResult(settingsIntent, resultCode(), null);
		assertEquals("USER_CN", text(R.id.textView_vehicle_name));
		assertNotNull(main.findViewById(R.id.textView_psi_4));
	}

	@Test
	public void addingAsksBeforeLeavingWithABlankNameAndRefusesATakenOne()
	{
		launch();
		openFromMain(R.id.textView_vehicle_add, 0);
		// USER_CN is already stored, so adding it again is refused with a toast and the screen
		// stays open.
		field(R.id.editText_vehicle_name).setText("USER_CN");
		settings.onBackPressed();
		assertEquals("The name already exists", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());

		// A name of only spaces counts as blank and brings up a confirm dialog instead of a toast.
		field(R.id.editText_vehicle_name).setText("  ");
		settings.onBackPressed();
		AlertDialog asked = dialog();
		assertEquals("Vehicle name is empty,confirm to return without adding a vehicle?", message(asked));
		// No keeps the form open; a second back press asks again, and yes leaves with the cancel
		// code and adds no row.
		press(asked, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(settings.isFinishing());
		settings.onBackPressed();
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(settings.isFinishing());
		assertEquals(SettingActivity.RESULT_CODE_CANCEL_ADD_VEHICLE, resultCode());
		assertEquals(1, App.gDbOperator.getAllVehicleInfoFromDb().size());
	}

	@Test
	public void editingFillsTheFormAndYesSavesWhileNoKeepsTheVehicle()
	{
		launch();
		openFromMain(R.id.imageBtn_user_settings, R.id.action_settings);
		assertEquals(SettingActivity.REQUEST_CODE_SETTING, settingsIntent.getIntExtra(SettingActivity.KEY_REQUEST_CODE, 0));
		assertEquals("USER_CN", field(R.id.editText_vehicle_name).getText().toString());
		// Selected unit buttons are drawn in the app background colour: kgcm2 and C are selected
		// for USER_CN, so psi has another colour.
		int pressed = app.getColor(R.color.app_bg_color);
		assertEquals(pressed, ((TextView) settings.findViewById(R.id.textViewBtn_kgcm2)).getCurrentTextColor());
		assertEquals(pressed, ((TextView) settings.findViewById(R.id.textViewBtn_C)).getCurrentTextColor());
		assertFalse(pressed == ((TextView) settings.findViewById(R.id.textViewBtn_psi)).getCurrentTextColor());

		field(R.id.editText_vehicle_name).setText("OTHER");
		settings.onBackPressed();
		// No in the update dialog still sets the cancel code and leaves the stored name unchanged.
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(SettingActivity.RESULT_CODE_CANCEL_MOD_VEHICLE, resultCode());
		assertEquals("USER_CN", stored(0).getVehicle_name());

		// Reopening replaces settingsIntent and settings with a fresh form loaded from the
		// unchanged row.
		openFromMain(R.id.imageBtn_user_settings, R.id.action_settings);
		field(R.id.editText_vehicle_name).setText("FAMILY");
		click(R.id.imgView_2_wheels_moto);
		settings.onBackPressed();
		AlertDialog asked = dialog();
		assertEquals("Confirm to update the vehicle settings?", message(asked));
		press(asked, DialogInterface.BUTTON_POSITIVE);
		assertEquals(SettingActivity.RESULT_CODE_OKAY_MOD_VEHICLE, resultCode());
		assertEquals("FAMILY", stored(0).getVehicle_name());
		shadowOf(main).receiveResult(settingsIntent, resultCode(), null);
		assertEquals("FAMILY", text(R.id.textView_vehicle_name));
		assertNull(main.findViewById(R.id.textView_psi_3));
	}

	@Test
	public void editingRefusesABlankName()
	{
		launch();
		openFromMain(R.id.imageBtn_user_settings, R.id.action_settings);
		field(R.id.editText_vehicle_name).setText(" ");
		settings.onBackPressed();
		// Unlike adding, editing asks first and checks the blank name only after yes: the toast
		// appears, the screen stays open and the row keeps USER_CN.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("The vehicle name is required", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertEquals("USER_CN", stored(0).getVehicle_name());
	}

	@Test
	public void tyreInputDropsALeadingDotAndKeepsOneDecimal()
	{
		launch();
		openFromMain(R.id.textView_vehicle_add, 0);
		EditText tyre = field(R.id.editText_tire1);
		// Each pair is typed text and what the field keeps: the leading dot is dropped, 12.34
		// loses its second decimal, and the second dot in 1.2. is rejected.
		String[][] cases = {{".5", "5"}, {"12.34", "12.3"}, {"1.2.", "1.2"}, {"32.5", "32.5"}};
		for (String[] c : cases)
		{
			tyre.setText(c[0]);
			// The typed text is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], tyre.getText().toString());
		}
	}
}
