package com.fr.base.core.serializable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares values for sorting and conditions: null first, numbers (and a number against numeric
 * text) by value, other values of one Comparable class by compareTo, the rest as text with the
 * locale's collator. Serializable: the collator is made again after reading.
 */
public class SerialableLocalCollator implements Comparator, Serializable {
	private Locale locale;
	private transient Collator collator;

	public SerialableLocalCollator(Locale locale) {
		this.locale = locale;
	}

	public int compare(Object o1, Object o2) {
		if(o1 == null || o2 == null) {
			return o1 == null ? (o2 == null ? 0 : -1) : 1;
		}
		if(o1 instanceof Number || o2 instanceof Number) {
			BigDecimal d1 = toBigDecimal(o1);
			BigDecimal d2 = toBigDecimal(o2);
			if(d1 != null && d2 != null) {
				return d1.compareTo(d2);
			}
		} else if(o1 instanceof Comparable && !(o1 instanceof String) && o1.getClass() == o2.getClass()) {
			return ((Comparable) o1).compareTo(o2);
		}
		if(collator == null) {
			collator = Collator.getInstance(locale == null ? Locale.getDefault() : locale);
		}
		return collator.compare(o1.toString(), o2.toString());
	}

	/**
	 * The value as a BigDecimal, or null when it is neither a number nor numeric text.
	 */
	private static BigDecimal toBigDecimal(Object o) {
		try {
			if(o instanceof BigDecimal) {
				return (BigDecimal) o;
			}
			return new BigDecimal(o.toString().trim());
		} catch(NumberFormatException e) {
			return null;
		}
	}
}
