package com.milatec.pf.reportcy.summary.util;

public class AsXMLUtil {
	public static StringBuffer createStringBuffer(int capacity) {
		return new StringBuffer(capacity);
	}

	/**
	 * Appends the number as a quoted attribute value, so asXML writes length="3" as writeXML does.
	 */
	public static StringBuffer append(StringBuffer buffer, int value) {
		return buffer.append('"').append(value).append('"');
	}

	/**
	 * Appends the class attribute, leading space included, that the readers create the part from.
	 */
	public static StringBuffer appendClass(StringBuffer buffer, String className) {
		return buffer.append(" class=\"").append(className).append('"');
	}
}
