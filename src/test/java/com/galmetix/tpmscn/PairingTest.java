/*
 * Tests pairing a wheel by typing the last four hex digits of a heard sensor's MAC into that
 * wheel's dialog. They also check that tapping a paired wheel's reading opens a re-pair prompt.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.stubs.TpmsSensor;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PairingTest extends TpmsTestBase
{
	/**
	 * Taps the wheel's icon, types the code into the dialog that opens, confirms it and returns
	 * the toast shown in reply.
	 */
	private String enterCode(int wheelViewId, String code)
	{
		main.findViewById(wheelViewId).performClick();
		AlertDialog asked = dialog();
		((EditText) asked.findViewById(R.id.editText_dialog_paircode)).setText(code);
		press(asked, DialogInterface.BUTTON_POSITIVE);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void lastFourHexDigitsOfAHeardMacPairTheWheel()
	{
		launch();
		// Two sensors are heard in slot 2, one with an address ending EE01 and one ending EE02.
		hear(new TpmsSensor("ML_TPMS_2", MAC_1, 30.0, 25, 90), new TpmsSensor("ML_TPMS_2", MAC_2, 32.0, 25, 90));

		// Three characters are refused for length, EE03 ends neither heard MAC, and ee02 matches
		// MAC_2 despite the lower case.
		assertEquals("\u8bf7\u8f93\u51654\u4f4d\u914d\u5bf9\u7801", enterCode(R.id.imgView_bt_icon_2, "EE0"));
		assertEquals("\u914d\u5bf9\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u68c0\u67e5", enterCode(R.id.imgView_bt_icon_2, "EE03"));
		assertEquals("\u914d\u5bf9\u6210\u529f", enterCode(R.id.imgView_bt_icon_2, "ee02"));
		// After idling, MAC_2 is stored for wheel 2 and its 32 psi record shows as 2.25 Kg/cm².
		idle();
		assertEquals(MAC_2, App.gDbOperator.getAllVehicleInfoFromDb().get(0).getVehicle_mac_2());
		assertEquals("2.25 Kg/c\u33a1", text(R.id.textView_psi_2));
		assertEquals(View.GONE, main.findViewById(R.id.imgView_bt_icon_2).getVisibility());

		// Takes the latest dialog before the tap; the tap must open a different one, the re-pair
		// question.
		AlertDialog paired = dialog();
		main.findViewById(R.id.textView_psi_2).performClick();
		assertNotSame(paired, dialog());
		assertEquals("\u662f\u5426\u91cd\u65b0\u914d\u5bf9\uff1f", message(dialog()));
	}
}
