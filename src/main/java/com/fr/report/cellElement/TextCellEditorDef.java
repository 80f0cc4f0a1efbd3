/*
 * Adds a validation pattern, an error message and a blank flag to a cell editor definition.
 * writeAttributes writes them as attributes, and readAttributes reads them back.
 */
package com.fr.report.cellElement;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

/**
 * A text field: a regular expression the text must match, its error message, and whether it may be
 * left blank.
 */
public class TextCellEditorDef extends CellEditorDef {
	private String regex = "";
	private String errorMessage = "";
	private boolean allowBlank = true;

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public boolean isAllowBlank() {
		return allowBlank;
	}

	public void setAllowBlank(boolean allowBlank) {
		this.allowBlank = allowBlank;
	}

	protected void writeAttributes(PrintWriter writer) {
		// Both text attributes pass through xmlAttrEncode; the boolean is written bare as true or
		// false.
		writer.print(" regex=\"" + BaseXMLUtils.xmlAttrEncode(regex) + "\" errorMessage=\"" + BaseXMLUtils.xmlAttrEncode(errorMessage)
			+ "\" allowBlank=\"" + allowBlank + "\"");
	}

	protected void readAttributes(Element element) {
		// Missing attributes reset to the class defaults (empty regex and message, blank allowed),
		// not to the values held before.
		regex = BaseUtils.getAttrValue(element, "regex", "");
		errorMessage = BaseUtils.getAttrValue(element, "errorMessage", "");
		allowBlank = BaseUtils.getAttrValue(element, "allowBlank", true);
	}
}
