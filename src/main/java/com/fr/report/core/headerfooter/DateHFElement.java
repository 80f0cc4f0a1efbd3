package com.fr.report.core.headerfooter;

/**
 * The date of printing, in the pattern its text gives.
 */
public class DateHFElement extends HFElement {
	public DateHFElement() {
		setText("yyyy-MM-dd");
	}
}
