/*
 * Holds a named highlight's condition and background and reads and writes them as XML children.
 * Nothing here tests the condition or paints; the fields only carry data for other code.
 */
package com.fr.report.highlight;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.background.Background;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.condition.Condition;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * A highlight that gives the cell a background when its condition holds. XML inside
 * &lt;Highlight class=".."&gt;: &lt;Attr name=".."/&gt;, the &lt;Condition&gt; and the &lt;Background&gt;.
 */
public class AbstractHighlight implements Highlight {
	private String name = "";
	private Condition condition = null;
	private Background background = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public Background getBackground() {
		return background;
	}

	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * A missing child leaves its field as it stood, so a fresh instance keeps the empty name and
	 * the null condition and background.
	 */
	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Attr");
		if(child != null) {
			name = BaseUtils.getAttrValue(child, "name", "");
		}
		if((child = BaseUtils.getChildElement(element, "Condition")) != null) {
			condition = ReportXMLUtils.readCondition(child);
		}
		if((child = BaseUtils.getChildElement(element, "Background")) != null) {
			background = Background.readXML(child);
		}
	}

	/**
	 * Attr and the condition are written every time; the Background element is written only when
	 * one is set.
	 */
	public void writeXML(PrintWriter writer) {
		writer.print("<Attr name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"/>");
		ReportXMLUtils.writeCondition(writer, condition);
		if(background != null) {
			background.writeXML(writer);
		}
	}

	/**
	 * Object.clone copies field values, so the clone shares the same Condition and Background
	 * objects.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
