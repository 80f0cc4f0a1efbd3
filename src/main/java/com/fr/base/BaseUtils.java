package com.fr.base;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base helpers: XML attribute and text reading.
 */
public class BaseUtils {
	private BaseUtils() {
	}

	/**
	 * The attribute's value, or null when the element does not have it.
	 */
	public static String getAttrValue(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	/**
	 * The text and CDATA inside the element.
	 */
	public static String getElementValue(Element element) {
		StringBuffer sb = new StringBuffer();
		NodeList nodeList = element.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if(node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(node.getNodeValue());
			}
		}
		return sb.toString();
	}
}
