package com.fr.base;

import org.w3c.dom.Element;

public class BaseUtils {
	/**
	 * The attribute's value, or null when the element lacks it.
	 */
	public static String getAttrValue(Element element, String name) {
		if (element == null || !element.hasAttribute(name)) {
			return null;
		}
		return element.getAttribute(name);
	}
}
