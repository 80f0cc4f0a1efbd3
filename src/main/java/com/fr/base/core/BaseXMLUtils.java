package com.fr.base.core;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.Registration;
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
	 * Undoes xmlAttrEncode: the entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos; and &amp;#n;.
	 */
	public static String xmlAttrDecode(String text) {
		if(text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			int end = c == '&' ? text.indexOf(';', i) : -1;
			if(end < 0) {
				sb.append(c);
				continue;
			}
			String entity = text.substring(i + 1, end);
			if("amp".equals(entity)) {
				sb.append('&');
			} else if("lt".equals(entity)) {
				sb.append('<');
			} else if("gt".equals(entity)) {
				sb.append('>');
			} else if("quot".equals(entity)) {
				sb.append('"');
			} else if("apos".equals(entity)) {
				sb.append('\'');
			} else if(entity.matches("#[0-9]{1,5}")) {
				sb.append((char)Integer.parseInt(entity.substring(1)));
			} else {
				sb.append(c);
				continue;
			}
			i = end;
		}
		return sb.toString();
	}

	/**
	 * The registration code for a text. It is made with the product key (secret.key), which does not
	 * ship with this server, so there is no code: always null, and no code equals it.
	 */
	public static String generateTextKey(String text) {
		return null;
	}

	/**
	 * Whether the registration holds the code made for its project, company, version and
	 * concurrency. Without a generated code (see generateTextKey) no registration is valid.
	 */
	public static boolean checkRegistration(Registration registration) {
		if(registration == null || registration.getRegistrationCode() == null) {
			return false;
		}
		String code = generateTextKey(registration.getProjectName() + "-" + registration.getCompanyName() + "-"
			+ registration.getVersion() + "-" + registration.getConcurrency());
		return code != null && code.equals(registration.getRegistrationCode());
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
