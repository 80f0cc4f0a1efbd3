/*
 * Adapts an Enumeration to the Iterator interface by forwarding hasNext to hasMoreElements and
 * next to nextElement, so it is single-pass like the enumeration it wraps.
 */
package com.fr.report.core;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * An Enumeration read as an Iterator; remove is not supported.
 */
public class EnumerationToIterator implements Iterator {
	private Enumeration enumeration;

	public EnumerationToIterator(Enumeration enumeration) {
		this.enumeration = enumeration;
	}

	public boolean hasNext() {
		return enumeration.hasMoreElements();
	}

	public Object next() {
		// Past the end this throws whatever nextElement throws.
		return enumeration.nextElement();
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}
