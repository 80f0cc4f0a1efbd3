package com.fr.report.cellElement;

import java.io.PrintWriter;
import java.util.Map;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * The editor of a cell or a parameter in the browser. Its XML, inside &lt;CellEditorDef class=".."&gt;,
 * is &lt;Attr .../&gt; with the kind's attributes and, for the kinds with a list of items, a &lt;Map&gt;.
 */
public abstract class CellEditorDef implements XMLable, java.io.Serializable {
	// the items (value to text) of the combo box, check box and radio kinds
	private Map map = null;

	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	protected void writeAttributes(PrintWriter writer) {
	}

	protected void readAttributes(Element element) {
	}

	public void readXML(Element element) {
		Element child = BaseUtils.getChildElement(element, "Attr");
		if(child != null) {
			readAttributes(child);
		}
		if((child = BaseUtils.getChildElement(element, "Map")) != null) {
			map = ReportXMLUtils.readMap(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<Attr");
		writeAttributes(writer);
		writer.print("/>");
		if(map != null) {
			ReportXMLUtils.writeMap(writer, map);
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
