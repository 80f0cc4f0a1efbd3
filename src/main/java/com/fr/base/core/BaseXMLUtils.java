package com.fr.base.core;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * XML text helpers, and the element of an object named by its class.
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

	/**
	 * Writes &lt;tag class="..."&gt;, what the object writes, and &lt;/tag&gt;; nothing for null.
	 */
	public static void writeXMLable(PrintWriter writer, XMLable obj, String tag) {
		if(obj == null) {
			return;
		}
		writer.print("<" + tag + " class=\"" + obj.getClass().getName() + "\">");
		obj.writeXML(writer);
		writer.println("</" + tag + ">");
	}

	/**
	 * Makes the object of the element's class attribute and lets it read the element; null when the
	 * class cannot be made.
	 */
	public static XMLable readXMLable(Element element) {
		try {
			XMLable obj = (XMLable)FRCoreContext.classForName(BaseUtils.getAttrValue(element, "class")).newInstance();
			obj.readXML(element);
			return obj;
		} catch(Exception e) {
			FRCoreContext.log(e);
			return null;
		}
	}
}
