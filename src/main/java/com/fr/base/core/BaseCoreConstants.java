/*
 * Constants shared across the code: an ordered table pairing paper names with PaperSize values,
 * and two shared date formats.
 */
package com.fr.base.core;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import com.fr.report.PaperSize;

/**
 * Shared constants: the named paper sizes and the date formats.
 */
public class BaseCoreConstants {
	private BaseCoreConstants() {
	}

	/**
	 * {name, PaperSize} pairs.
	 */
	public static final Object[][] PaperSizeNameSizeArray = {
		{"Letter", PaperSize.PAPERSIZE_LETTER},
		{"Legal", PaperSize.PAPERSIZE_LEGAL},
		{"A3", PaperSize.PAPERSIZE_A3},
		{"A4", PaperSize.PAPERSIZE_A4},
		{"A5", PaperSize.PAPERSIZE_A5},
		{"B4", PaperSize.PAPERSIZE_B4},
		{"B5", PaperSize.PAPERSIZE_B5}
	};

	/**
	 * Date only; dateTimeFormat adds 24-hour time to the second.
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}
