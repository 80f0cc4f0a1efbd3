package com.fr.report.core.headerfooter;

/**
 * The time of printing, in the pattern its text gives.
 */
public class TimeHFElement extends HFElement {
	public TimeHFElement() {
		setText("HH:mm:ss");
	}
}
