package com.fr.report.painter.core;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * Groups by value, or by the condition groups of its GroupAttr when it has one. XML: the &lt;GA&gt;
 * element of the GroupAttr.
 */
public class DefaultGroupCalculator extends AbstractGroupCalculator implements XMLable {
	private GroupAttr attr = null;

	public GroupAttr getAttr() {
		return attr;
	}

	public void setAttr(GroupAttr attr) {
		this.attr = attr;
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "GA");
		if(child != null) {
			attr = new GroupAttr();
			attr.readXML(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		if(attr != null) {
			attr.writeXML(writer);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		DefaultGroupCalculator calculator = (DefaultGroupCalculator)super.clone();
		calculator.attr = attr == null ? null : (GroupAttr)attr.clone();
		return calculator;
	}
}
