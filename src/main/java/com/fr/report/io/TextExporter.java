package com.fr.report.io;

import java.io.OutputStream;

/**
 * Writes the filled cells' text as CSVExporter does, values separated by tabs.
 */
public class TextExporter extends CSVExporter {

	public TextExporter() {
	}

	public TextExporter(OutputStream outputStream) {
		super(outputStream);
	}

	protected char getSeparator() {
		return '\t';
	}

	/**
	 * Tabs and line breaks inside a value would break the columns.
	 */
	protected String toText(String text) {
		return text == null ? "" : text.replace('\t', ' ').replace('\r', ' ').replace('\n', ' ');
	}
}
