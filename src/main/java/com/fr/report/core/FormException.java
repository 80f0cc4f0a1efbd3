/*
 * Checked exception that carries only a message, with no cause attached.
 */
package com.fr.report.core;

public class FormException extends Exception {
	public FormException(String message) {
		super(message);
	}
}
