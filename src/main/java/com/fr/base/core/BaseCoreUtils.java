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
}
