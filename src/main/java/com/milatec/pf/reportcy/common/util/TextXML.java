package com.milatec.pf.reportcy.common.util;

import java.io.PrintWriter;

public class TextXML {
	/**
	 * Prints the class attribute, leading space included, as AsXMLUtil.appendClass does.
	 */
	public static void appendClass(PrintWriter writer, String className) {
		writer.print(" class=\"" + className + "\"");
	}
}
