package com.fr.base.core;

import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Core helpers.
 */
public class BaseCoreUtils {
	private BaseCoreUtils() {
	}

	/**
	 * Reads an XML document from the stream in the given encoding.
	 */
	public static Document parseXML(InputStream in, String encoding) throws Exception {
		InputSource source = new InputSource(new InputStreamReader(in, encoding));
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	/**
	 * The column letters of a 1-based number: 1 gives "A", 27 gives "AA".
	 */
	public static String convertIntToABC(int number) {
		StringBuffer sb = new StringBuffer();
		while(number > 0) {
			number--;
			sb.insert(0, (char)('A' + number % 26));
			number /= 26;
		}
		return sb.toString();
	}

	/**
	 * The 1-based number of column letters: "A" gives 1, "aa" gives 27.
	 */
	public static int convertABCToInt(String text) {
		int number = 0;
		for(int i = 0; i < text.length(); i++) {
			number = number * 26 + Character.toUpperCase(text.charAt(i)) - 'A' + 1;
		}
		return number;
	}
}
