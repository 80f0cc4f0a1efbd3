package com.fr.report.script;

import java.io.Serializable;

/**
 * The special values a formula may give: the error values and null.
 */
public final class Primitive implements Serializable {
	public static final Primitive ERROR_NAME = new Primitive("#NAME?");
	public static final Primitive ERROR_VALUE = new Primitive("#VALUE!");
	public static final Primitive NULL = new Primitive("");

	private String text;

	private Primitive(String text) {
		this.text = text;
	}

	private Object readResolve() {
		return ERROR_NAME.text.equals(text) ? ERROR_NAME : (ERROR_VALUE.text.equals(text) ? ERROR_VALUE : NULL);
	}

	public String toString() {
		return text;
	}
}
