package com.milatec.pf.reportcy.summary.util;

import com.milatec.pf.reportcy.common.ifun.io.IXMLAble;
import com.milatec.pf.reportcy.common.util.Log;
import com.fr.base.BaseUtils;
import com.fr.base.core.FRCoreContext;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportIO {
	/**
	 * Creates one element for each childTag child, by its class attribute, and lets it read that
	 * child. A child without a class, or one that fails to load, is logged and left out. The
	 * length attribute also counts null slots, which were not written: they come back at the end.
	 * A null element gives null.
	 */
	public static IXMLAble[] readXMLAbleArray(Element element, String childTag) {
		if (element == null) {
			return null;
		}
		List list = new ArrayList();
		NodeList nodeList = element.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			if (node instanceof Element && childTag.equals(node.getNodeName())) {
				Element child = (Element)node;
				String className = BaseUtils.getAttrValue(child, "class");
				if (className == null) {
					continue;
				}
				try {
					Object value = FRCoreContext.classForName(className).newInstance();
					if (value instanceof IXMLAble) {
						((IXMLAble)value).readXML(child);
						list.add(value);
					}
				} catch (Exception e) {
					Log.logger.error("", e);
				}
			}
		}

		int length = list.size();
		String lengthText = BaseUtils.getAttrValue(element, "length");
		if (lengthText != null) {
			try {
				length = Math.max(length, Integer.parseInt(lengthText));
			} catch (NumberFormatException e) {
				Log.logger.error("", e);
			}
		}
		IXMLAble[] array = new IXMLAble[length];
		for (int i = 0; i < list.size(); i++) {
			array[i] = (IXMLAble)list.get(i);
		}
		return array;
	}
}
