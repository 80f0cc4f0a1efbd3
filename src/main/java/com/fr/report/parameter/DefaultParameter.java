/*
 * Keeps a parameter's name and value together with whether the parameter form asks for it and the
 * editor the form uses.
 */
package com.fr.report.parameter;

import com.fr.report.cellElement.CellEditorDef;

/**
 * A parameter holding its name and its current value.
 */
public class DefaultParameter implements Parameter {
	private String name;
	private Object value;
	/**
	 * New parameters are asked for in the form until setPopup(false) is called.
	 */
	private boolean popup = true;
	private CellEditorDef cellEditorDef = null;

	public DefaultParameter() {
		this(null, null);
	}

	public DefaultParameter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isPopup() {
		return popup;
	}

	public void setPopup(boolean popup) {
		this.popup = popup;
	}

	public CellEditorDef getCellEditorDef() {
		return cellEditorDef;
	}

	public void setCellEditorDef(CellEditorDef cellEditorDef) {
		this.cellEditorDef = cellEditorDef;
	}

	/**
	 * The shallow clone shares the value object and the CellEditorDef with the original.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String toString() {
		// Prints as $name; Calculator.resolveName matches a name with or without the $.
		return "$" + name;
	}
}
