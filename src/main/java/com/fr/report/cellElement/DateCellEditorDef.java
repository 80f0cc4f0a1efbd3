/*
 * Adds a date pattern to a cell editor definition, written as a format attribute by
 * writeAttributes and read back by readAttributes.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

/**
 * A date field with the pattern of the date it shows.
 */
public class DateCellEditorDef extends CellEditorDef {
	private String formatText = "yyyy-MM-dd";

	public String getFormatText() {
		return formatText;
	}

	public void setFormatText(String formatText) {
		this.formatText = formatText;
	}

	protected void writeAttributes(PrintWriter writer) {
		writer.print(" format=\"" + BaseXMLUtils.xmlAttrEncode(formatText) + "\"");
	}

	protected void readAttributes(Element element) {
		// A missing format attribute keeps the pattern already held rather than resetting to
		// yyyy-MM-dd.
		formatText = BaseUtils.getAttrValue(element, "format", formatText);
	}
}
