/*
 * Tests how a reading becomes screen text: unit conversion and rounding of pressure, Fahrenheit
 * temperature and the battery icon bands. They also cover the warnings for low or high pressure,
 * low battery and a lost sensor. A reading arrives either as an advertisement heard from a paired
 * sensor or as a MSG_TPMS_PSI_RESULT or MSG_TPMS_TEMP_RESULT message sent straight to
 * App.gMainHandler.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.stubs.TpmsSensor;
import com.galmetix.tpmscn.ui.MainHandler;
import com.galmetix.tpmscn.util.DataOperator_TPMS;

import java.util.Locale;

import org.junit.Test;

public class ReadingsTest extends TpmsTestBase
{
	private static final String KGCM2 = "Kg/c\u33a1";
	private static final String C = "\u2103";
	private static final String F = "\u2109";

	/**
	 * Pairs slot 1 to MAC_1 first, so BleService passes the sensor's records on to the display.
	 */
	private TpmsSensor pairedSensor(double psi, int tempC, int battery)
	{
		App.gCurrent_vehicle_info.setVehicle_mac_1(MAC_1);
		return new TpmsSensor("ML_TPMS_1", MAC_1, psi, tempC, battery);
	}

	/** What the screen shows for a psi reading in the given unit. */
	private String shown(String unit, String psi)
	{
		// arg1 is the slot and arg2 the battery level, here 90 so that no battery warning
		// interferes; the pressure comes as a psi string.
		App.gCurrent_vehicle_info.setPressure_unit(unit);
		App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_PSI_RESULT, 1, 90, psi);
		idle();
		return text(R.id.textView_psi_1);
	}

	private String shownTemp(String unit, int tempC)
	{
		App.gCurrent_vehicle_info.setTemperature_unit(unit);
		App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_TEMP_RESULT, 1, -1, String.valueOf(tempC));
		idle();
		return text(R.id.textView_temp_1);
	}

	private int psiColor()
	{
		return ((TextView) main.findViewById(R.id.textView_psi_1)).getCurrentTextColor();
	}

	private void endWarningCycle()
	{
		App.isWarningNow = false;
		App.isInWarningCycle = false;
	}

	@Test
	public void pairedSensorShowsPressureTemperatureAndBatteryInTheVehiclesUnits()
	{
		launch();
		TpmsSensor sensor = pairedSensor(32.0, 25, 90);
		hear(sensor);
		// 32 psi is about 2.2497 Kg/cm², shown to two places as 2.25, and a 90 percent battery
		// gives the full icon.
		assertEquals("2.25 " + KGCM2, text(R.id.textView_psi_1));
		assertEquals("25 " + C, text(R.id.textView_temp_1));
		assertEquals(View.VISIBLE, main.findViewById(R.id.imgView_battery_1).getVisibility());
		assertEquals(R.drawable.battery_100, drawableOf(R.id.imgView_battery_1));

		App.gCurrent_vehicle_info.setPressure_unit("PSI");
		App.gCurrent_vehicle_info.setTemperature_unit(F);
		hear(sensor);
		assertEquals("32.0 PSI", text(R.id.textView_psi_1));
		// 25 ℃ is 77 ℉, and the PSI unit shows one decimal place.
		assertEquals("77 " + F, text(R.id.textView_temp_1));
	}

	@Test
	public void lowPressureTurnsRedAndWarnsOncePerCycle()
	{
		launch();
		hear(pairedSensor(28.0, 25, 90));
		// 28 psi is about 1.97 Kg/cm², shown as 1.95. That is below 2.00, so the text turns red
		// and a warning opens.
		assertEquals("1.95 " + KGCM2, text(R.id.textView_psi_1));
		assertEquals(Color.RED, psiColor());
		AlertDialog warning = dialog();
		assertTrue(warning.isShowing());
		assertEquals("\u8f6e\u80ce\u6c14\u538b\u8fc7\u4f4e\uff0c\u8bf7\u68c0\u67e5\u8f6e\u80ce", message(warning));
		press(warning, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(warning.isShowing());
		assertFalse(App.isWarningNow);

		// A second low reading in the same warning cycle brings no new dialog: the latest one is
		// still the dismissed one.
		hear(pairedSensor(27.0, 25, 90));
		assertSame(warning, dialog());
		assertFalse(warning.isShowing());
	}

	@Test
	public void lostSensorIsBlankedAndWarns()
	{
		launch();
		hear(pairedSensor(32.0, 25, 90));
		assertEquals("2.25 " + KGCM2, text(R.id.textView_psi_1));
		// Three scans and the two pauses between them, 13000 ms, reach the end of the third scan,
		// where the alive check finds MAC_1 missing.
		advance(3 * 3000 + 2 * 2000);
		assertEquals("...", text(R.id.textView_psi_1));
		assertEquals("...", text(R.id.textView_temp_1));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imgView_battery_1).getVisibility());
		assertTrue(dialog().isShowing());
		assertEquals("TPMS\u8bbe\u5907\u672a\u8fde\u63a5", message(dialog()));
	}

	@Test
	public void otherCallersReadingReachesTheScreen()
	{
		launch();
		// A reading handed to DataOperator_TPMS directly, not heard by the scanner, still reaches
		// slot 2's views once the looper runs.
		DataOperator_TPMS.processTPMSData("01 45 19", "ML_TPMS_2");
		idle();
		assertEquals("2.30 " + KGCM2, text(R.id.textView_psi_2));
		assertEquals("25 " + C, text(R.id.textView_temp_2));
	}

	@Test
	public void broadcastPressureRoundsToHalvesAfterTheTemperatureOffset()
	{
		launch();
		App.gCurrent_vehicle_info.setPressure_unit("PSI");
		// Each row gives psi, ℃ and the expected text. Pressure goes to the nearest 0.5 psi, 32.0
		// psi at 34 ℃ shows as 31.5, and 4.9 psi shows as 0.
		String[][] cases = {{"32.1", "25", "32.0 PSI"}, {"32.3", "25", "32.5 PSI"}, {"32.8", "25", "33.0 PSI"},
				{"32.0", "34", "31.5 PSI"}, {"4.9", "25", "0 PSI"}};
		for (String[] c : cases)
		{
			hear(pairedSensor(Double.parseDouble(c[0]), Integer.parseInt(c[1]), 90));
			assertEquals(c[0] + " psi at " + c[1], c[2], text(R.id.textView_psi_1));
		}
		// Temperatures below zero are shown with their sign.
		hear(pairedSensor(30.0, -5, 90));
		assertEquals("-5 " + C, text(R.id.textView_temp_1));

		// These plain records are expected to round the same way, to 32.0, 32.5, 33.0 and 0 PSI.
		String[][] plain = {{"01 41 19", "32.0 PSI"}, {"01 43 19", "32.5 PSI"}, {"01 48 19", "33.0 PSI"}, {"00 31 19", "0 PSI"}};
		for (String[] c : plain)
		{
			DataOperator_TPMS.processTPMSData(c[0], "ML_TPMS_1");
			idle();
			assertEquals(c[0], c[1], text(R.id.textView_psi_1));
		}
	}

	@Test
	public void psiIsConvertedAndSnappedForEachUnit()
	{
		launch();
		// 32 psi is about 2.206 bar, shown as 2.20; 34 psi (about 2.344) gives 2.35 and 36 psi
		// (about 2.482) gives 2.50. 32 psi is about 220.6 kPa, shown whole as 221.
		assertEquals("2.20 Bar", shown("Bar", "32"));
		assertEquals("2.35 Bar", shown("Bar", "34"));
		assertEquals("2.50 Bar", shown("Bar", "36"));
		assertEquals("221 Kpa", shown("Kpa", "32"));
		assertEquals("2.10 " + KGCM2, shown(KGCM2, "30"));
		assertEquals("2.25 " + KGCM2, shown(KGCM2, "32"));
		// 32.5 psi is about 2.285 Kg/cm², which rounds up to 2.30.
		assertEquals("2.30 " + KGCM2, shown(KGCM2, "32.5"));
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);// a comma is its decimal separator
		try
		{
			assertEquals("2.20 Bar", shown("Bar", "32"));
			assertEquals("2.25 " + KGCM2, shown(KGCM2, "32"));
		}
		finally
		{
			Locale.setDefault(before);
		}
		// 21 ℃ is 69.8 ℉, shown as 70, and -5 ℃ is 23 ℉.
		assertEquals("77 " + F, shownTemp(F, 25));
		assertEquals("70 " + F, shownTemp(F, 21));
		assertEquals("23 " + F, shownTemp(F, -5));
	}

	@Test
	public void onlyKgcm2ReadingsOutsideTwoToTwoPointEightWarn()
	{
		launch();
		int blue = app.getColor(R.color.data_blue);
		// 28.5 psi gives 2.00 and 40 psi gives 2.80, and both ends of the range stay blue; the PSI
		// reading of 10 is not range-checked.
		assertEquals("2.00 " + KGCM2, shown(KGCM2, "28.5"));
		assertEquals(blue, psiColor());
		assertEquals("2.80 " + KGCM2, shown(KGCM2, "40"));
		assertEquals(blue, psiColor());
		assertEquals("10 PSI", shown("PSI", "10"));
		assertEquals(blue, psiColor());
		assertFalse(App.isInWarningCycle);

		// 41 psi is about 2.88 Kg/cm², shown as 2.90, above the range, so it turns red and the
		// high-pressure warning opens.
		assertEquals("2.90 " + KGCM2, shown(KGCM2, "41"));
		assertEquals(Color.RED, psiColor());
		assertEquals("\u8f6e\u80ce\u6c14\u538b\u8fc7\u9ad8\uff0c\u8bf7\u68c0\u67e5\u8f6e\u80ce", message(dialog()));
	}

	@Test
	public void batteryIconFollowsItsBandAndTwentyOrLessWarns()
	{
		launch();
		// Each pair is a battery level and the icon it should get: 21–40, 41–60, 61–80 and 81 up,
		// checked at both edges of each band.
		int[][] bands = {{21, R.drawable.battery_40}, {40, R.drawable.battery_40}, {41, R.drawable.battery_60},
				{60, R.drawable.battery_60}, {61, R.drawable.battery_80}, {80, R.drawable.battery_80},
				{81, R.drawable.battery_100}};
		for (int[] band : bands)
		{
			App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_PSI_RESULT, 1, band[0], "32");
			idle();
			assertEquals("battery " + band[0], band[1], drawableOf(R.id.imgView_battery_1));
		}
		assertFalse(App.isInWarningCycle);

		// A level of 20 or less shows the lowest icon and opens the low-battery warning.
		App.sendMsg2UI(App.gMainHandler, MainHandler.MSG_TPMS_PSI_RESULT, 1, 20, "32");
		idle();
		assertEquals(R.drawable.battery_20, drawableOf(R.id.imgView_battery_1));
		assertEquals("TPMS\u7535\u91cf\u8fc7\u4f4e", message(dialog()));
	}
}
