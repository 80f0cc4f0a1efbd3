package com.fr.base.core;

/**
 * XML text helpers.
 */
public class BaseXMLUtils {
	private BaseXMLUtils() {
	}

	/**
	 * Escapes the text for an attribute value.
	 */
	public static String xmlAttrEncode(String text) {
		if(text == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch(c) {
				case '&':
					sb.append("&amp;");
					break;
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\n':
					sb.append("&#10;");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
