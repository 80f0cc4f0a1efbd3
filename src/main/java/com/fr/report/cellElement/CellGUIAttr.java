/*
 * Holds a cell's browser behaviour and round-trips it through XML. readXML fills the fields from
 * an element and its CellEditorDef child, and writeXML emits the same attribute names and child
 * tag, so written output reads back the same. clone also copies the editor definition, so a clone
 * never shares it with the original.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;

/**
 * How a cell behaves in the browser: editable state (0 as the report, 1 editable, 2 not), its
 * tooltip and its editor. XML: &lt;CellGUIAttr editableState=".." tooltip=".."&gt; with a
 * &lt;CellEditorDef class=".."&gt; child.
 */
public class CellGUIAttr implements XMLable, java.io.Serializable {
	/**
	 * One shared instance: its setters are public, so changing it changes it for every holder.
	 */
	public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr();

	private int editableState = 0;
	private String tooltipText = null;
	private CellEditorDef cellEditorDef = null;

	public int getEditableState() {
		return editableState;
	}

	public void setEditableState(int editableState) {
		this.editableState = editableState;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public void setTooltipText(String tooltipText) {
		this.tooltipText = tooltipText;
	}

	public CellEditorDef getCellEditorDef() {
		return cellEditorDef;
	}

	public void setCellEditorDef(CellEditorDef cellEditorDef) {
		this.cellEditorDef = cellEditorDef;
	}

	public void readXML(Element element) {
		// A missing editableState attribute reads as 0, the same as the field default.
		editableState = BaseUtils.getAttrValue(element, "editableState", 0);
		tooltipText = BaseUtils.getAttrValue(element, "tooltip");
		Element child = BaseUtils.getChildElement(element, "CellEditorDef");
		// Without a CellEditorDef child the editor already held is kept, not cleared.
		if(child != null) {
			cellEditorDef = (CellEditorDef)BaseXMLUtils.readXMLable(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<CellGUIAttr editableState=\"" + editableState + "\"");
		// The tooltip attribute is left out entirely when the text is null.
		if(tooltipText != null) {
			writer.print(" tooltip=\"" + BaseXMLUtils.xmlAttrEncode(tooltipText) + "\"");
		}
		writer.print(">");
		BaseXMLUtils.writeXMLable(writer, cellEditorDef, "CellEditorDef");
		writer.println("</CellGUIAttr>");
	}

	public Object clone() throws CloneNotSupportedException {
		CellGUIAttr attr = (CellGUIAttr)super.clone();
		// super.clone copies the fields shallowly, so the editor is cloned as well to keep edits
		// to the copy's editor away from this one.
		if(cellEditorDef != null) {
			attr.cellEditorDef = (CellEditorDef)cellEditorDef.clone();
		}
		return attr;
	}
}
