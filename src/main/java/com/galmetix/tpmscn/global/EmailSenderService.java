/*
 * IntentService that handles each queued Intent on its worker thread, reading the sender's account
 * and password from extras. Before sending, it shows a short toast through the main looper. It
 * then builds a GmailSender with those credentials and logs any exception.
 */
package com.galmetix.tpmscn.global;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galmetix.tpmscn.util.GmailSender;

public class EmailSenderService extends IntentService
{
	private static final String LOGTAG = EmailSenderService.class.getSimpleName();
	private static final String EMAIL_BODY_CONTENT_TEMP = "temperature: ";
	private static final String EMAIL_BODY_CONTENT_TEMP_HIGH = "temperature is high,";
	private static final String EMAIL_BODY_CONTENT_TEMP_LOW = "temperature is low,";
	private static final String EMAIL_BODY_CONTENT_VOLT = "battery voltage: ";
	private static final String EMAIL_BODY_CONTENT_VOLT_HIGH = "battery voltage is high,";
	private static final String EMAIL_BODY_CONTENT_VOLT_LOW = "battery voltage is low,";
	private static final String EMAIL_SUBJECT_TITLE = "Battery Monitor Warning";
	
	/**
	 * The name passed to super is used for the IntentService's worker thread.
	 */
	public EmailSenderService()
	{
		super(LOGTAG);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// getStringExtra returns null when the extra is missing; the value goes to GmailSender
		// unchecked.
		String sender_account = intent.getStringExtra("email_acount");
		String sender_pwd = intent.getStringExtra("email_pwd");
		intent.getStringExtra("email_addr");
	
		// toasts must be shown from the main thread, not the worker thread
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Toast.makeText(App.getApplication(),
						"Sending warning email", Toast.LENGTH_SHORT).show();
			}
		});
		try
		{
			// Any exception thrown while constructing the sender is caught below and logged, so a
			// failure never ends the service.
			new GmailSender(
					sender_account,
					sender_pwd);
		} 
		catch (Exception e) 
		{   
			Log.e("onHandleIntent,SendMail", e.getMessage(), e);   
		}  
	}
}
