/*
 * Holds one display text and one condition and carries them through a CG element. readXML looks
 * for CG as a child of the element it is given, while writeXML writes the CG element itself, so
 * the caller must supply the enclosing element on both sides.
 */
package com.fr.report.painter.core;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A named group of a data column: the rows its condition passes. XML, inside
 * &lt;ConditionListGroup&gt;: &lt;CG display=".."&gt; with the &lt;Condition&gt;.
 */
public class ConditionGroup implements Serializable, Cloneable {
	/**
	 * Starts as empty text, so a group made with the no-argument constructor writes display="".
	 */
	private String display = "";
	private Condition condition = null;

	public ConditionGroup() {
	}

	public ConditionGroup(String display, Condition condition) {
		this.display = display;
		this.condition = condition;
	}

	public String getDisplay() {
		return display;
	}

	public Condition getCondition() {
		return condition;
	}

	public void readXML(Element element) {
		Element cg = BaseUtils.getChildElement(element, "CG");
		if(cg != null) {
			// A missing display attribute gives empty text, the same as the field's default.
			display = BaseUtils.getAttrValue(cg, "display", "");
			Element child = BaseUtils.getChildElement(cg, "Condition");
			if(child != null) {
				// Without a Condition child the condition keeps its earlier value, which is null
				// for a new group.
				condition = ReportXMLUtils.readCondition(child);
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<CG display=\"" + BaseXMLUtils.xmlAttrEncode(display) + "\">");
		ReportXMLUtils.writeCondition(writer, condition);
		writer.print("</CG>");
	}

	/**
	 * The shallow clone shares the same Condition object with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
