/*
 * Holds the server's default date-time pattern; each call returns the same Format instance.
 */
package com.fr.base;

import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * The server's default formats.
 */
public class DefaultValues {
	private Format dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public Format getDateTimeFormat() {
		return dateTimeFormat;
	}
}
