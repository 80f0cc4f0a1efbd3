package com.fr.report.parameter;

import java.io.Serializable;

import com.fr.report.cellElement.CellEditorDef;

/**
 * A named value that a report, a table data or a condition takes from its user.
 */
public interface Parameter extends Cloneable, Serializable {
	public String getName();

	public Object getValue();

	public void setValue(Object value);

	/**
	 * Whether the parameter is asked for in the parameter form.
	 */
	public boolean isPopup();

	/**
	 * The editor the parameter form asks with; null for a text field.
	 */
	public CellEditorDef getCellEditorDef();

	public Object clone() throws CloneNotSupportedException;
}
