package com.fr.report.script.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Helpers shared by the formula functions.
 */
public class FunctionHelper {
	// the date texts the functions read: 2006-12-12, then 2006/1/1
	public static final DateFormat Date_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat Date_FORMAT1 = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * A whole number that fits an int becomes an Integer, anything else a Double.
	 */
	public static Object parsePrimitiveDouble(double d) {
		if(d == Math.floor(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
			return new Integer((int)d);
		}
		return new Double(d);
	}
}
