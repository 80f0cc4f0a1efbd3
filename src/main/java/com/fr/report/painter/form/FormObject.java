/*
 * Keeps the name, text and numeric type of a form control and stores them as a single FormObject
 * child of the value element. Subclasses expose the text under their own name through the
 * protected getFormText and setFormText, so a label and a field's text share one field and one XML
 * attribute. readXML leaves all three values unchanged when there is no FormObject child, and
 * otherwise falls back, one attribute at a time, to empty text or type 0.
 */
package com.fr.report.painter.form;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

/**
 * A form control shown in a cell of the page: its name, its text and its type. XML inside the value
 * element: &lt;FormObject name=".." text=".." type=".."/&gt;.
 */
public abstract class FormObject implements XMLable, java.io.Serializable {
	private String name = "";
	private String text = "";
	private int type = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	protected String getFormText() {
		return text;
	}

	protected void setFormText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "FormObject");
		if(child != null) {
			name = BaseUtils.getAttrValue(child, "name", "");
			text = BaseUtils.getAttrValue(child, "text", "");
			// A missing type gives 0, the plain variant in both subclasses.
			type = BaseUtils.getAttrValue(child, "type", 0);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<FormObject name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\" text=\"" + BaseXMLUtils.xmlAttrEncode(text)
			+ "\" type=\"" + type + "\"/>");
	}

	/**
	 * The clone holds only two Strings and an int, so changing its fields does not affect the
	 * original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/**
	 * Shows the text, which is a button's label or a text field's content.
	 */
	public String toString() {
		return text;
	}
}
