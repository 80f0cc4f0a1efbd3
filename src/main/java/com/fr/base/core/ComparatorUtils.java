/*
 * Null-safe equality: a null first argument equals only null, otherwise its equals decides.
 */
package com.fr.base.core;

/**
 * Null-safe comparisons.
 */
public class ComparatorUtils {
	private ComparatorUtils() {
	}

	public static boolean equals(Object obj1, Object obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}
}
