package com.fr.web.core;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * The user and password given to the SMTP server.
 */
public class MailAuthenticator extends Authenticator {
	private String user;
	private String password;

	public MailAuthenticator(String user, String password) {
		this.user = user;
		this.password = password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password);
	}
}
