/*
 * Thrown when a reportlet cannot make its report, optionally with a cause.
 */
package com.fr.web;

public class ReportletException extends Exception {
	public ReportletException(String message) {
		super(message);
	}

	public ReportletException(String message, Throwable cause) {
		super(message, cause);
	}
}
