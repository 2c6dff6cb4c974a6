/*
 * Tests of parts reached outside the scan path: the e-mail sender service, vehicle deletion in the
 * database, the title bar's right-hand controls and the e-mail address check.
 */
package com.galmetix.tpmscn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.galmetix.tpmscn.global.App;
import com.galmetix.tpmscn.global.EmailSenderService;
import com.galmetix.tpmscn.ui.AppTitleLayout;
import com.galmetix.tpmscn.util.DataOperator_TPMS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class OtherCallsTest extends TpmsTestBase
{
	@Test
	public void emailSenderServiceToastsAndBuildsTheSender() throws Exception
	{
		// getServiceInfo throws NameNotFoundException when the service isn't declared in the
		// manifest, so this line fails the test in that case.
		app.getPackageManager().getServiceInfo(new ComponentName(app, EmailSenderService.class), 0);
		Intent intent = new Intent(app, EmailSenderService.class)
				.putExtra("email_acount", "driver@gmail.com").putExtra("email_pwd", "secret");
		Robolectric.buildIntentService(EmailSenderService.class, intent).create().handleIntent();
		idle();
		assertEquals("Sending warning email", ShadowToast.getTextOfLatestToast());
		// Handling the intent must log nothing under this tag.
		assertTrue(ShadowLog.getLogsForTag("onHandleIntent,SendMail").isEmpty());
	}

	@Test
	public void deleteVehicleInfoRemovesTheRowAndReportsAMissingOne()
	{
		launch();
		int id = App.gCurrent_vehicle_info.getId();
		assertTrue(App.gDbOperator.deleteVehicleInfo(id));
		assertTrue(App.gDbOperator.getAllVehicleInfoFromDb().isEmpty());
		// Deleting the same id a second time reports false instead of throwing.
		assertFalse(App.gDbOperator.deleteVehicleInfo(id));
	}

	@Test
	public void titleBarRightHandControlsWork()
	{
		launch();
		AppTitleLayout title = new AppTitleLayout(main, null);
		View image = title.findViewById(R.id.imageBtn_user_settings);
		title.setRightImgBtn(R.drawable.app_back);
		assertEquals(View.VISIBLE, image.getVisibility());
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		title.hideRightImgBtn();
		assertEquals(View.INVISIBLE, image.getVisibility());
		assertSame(title.findViewById(R.id.btn_app_title_right), title.getRightBtn());
	}

	@Test
	public void emailAddressCheckAcceptsOnlyWellFormedAddresses()
	{
		// Dots and hyphens are accepted in both the local part and the domain.
		assertTrue(DataOperator_TPMS.chkEmailAddr("driver@mail.example.com"));
		assertTrue(DataOperator_TPMS.chkEmailAddr("first.last-x@example-mail.cn"));
		// Rejected cases: a domain without a dot, an empty local part, two dots in a row, and a
		// one-letter last label.
		assertFalse(DataOperator_TPMS.chkEmailAddr("driver@example"));
		assertFalse(DataOperator_TPMS.chkEmailAddr("@example.com"));
		assertFalse(DataOperator_TPMS.chkEmailAddr("a..b@example.com"));
		assertFalse(DataOperator_TPMS.chkEmailAddr("driver@example.c"));
	}
}
