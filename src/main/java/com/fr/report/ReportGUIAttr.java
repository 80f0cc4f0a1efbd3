package com.fr.report;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;

/**
 * How the report behaves in the browser: whether its cells may be edited when they do not say.
 * XML: &lt;ReportGUIAttr editable="true"/&gt;.
 */
public class ReportGUIAttr implements XMLable, java.io.Serializable {
	private boolean editable = true;

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void readXML(Element element) {
		editable = BaseUtils.getAttrValue(element, "editable", true);
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<ReportGUIAttr editable=\"" + editable + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
