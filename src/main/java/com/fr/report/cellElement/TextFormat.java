package com.fr.report.cellElement;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * The format of a cell whose value is shown as text just as it is: a singleton, compared by ==.
 */
public class TextFormat extends Format {
	private static final TextFormat INSTANCE = new TextFormat();

	private TextFormat() {
	}

	public static TextFormat getInstance() {
		return INSTANCE;
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		return toAppendTo.append(obj == null ? "" : obj.toString());
	}

	public Object parseObject(String source, ParsePosition pos) {
		String text = source.substring(pos.getIndex());
		pos.setIndex(source.length());
		return text;
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
