/*
 * Builds a javax.mail Session whose authenticator is this object, so every login the session makes
 * asks getPasswordAuthentication for the stored account and password.
 */
package com.galmetix.tpmscn.util;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;

/**
 * Holds a mail Session for the account's SMTP server (SSL on port 465) that logs in with the
 * account and password given. Nothing connects until a message is sent through the session.
 */
public class GmailSender extends Authenticator
{
	private static final String MAIL_HOST = "smtp.gmail.com";

	private String user;
	private String password;
	private Session session;

	public GmailSender(String user, String password)
	{
		this.user = user;
		this.password = password;

		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", MAIL_HOST);
		props.setProperty("mail.smtp.port", "465");
		props.setProperty("mail.smtp.auth", "true");
		// Port 465 expects SSL from the first byte, so SSL is enabled outright rather than
		// upgraded by STARTTLS.
		props.setProperty("mail.smtp.ssl.enable", "true");

		session = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		// Gives a new credential object on each request, built from the constructor's values.
		return new PasswordAuthentication(user, password);
	}
}
