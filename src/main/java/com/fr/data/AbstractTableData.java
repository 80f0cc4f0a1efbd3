package com.fr.data;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.report.parameter.Parameter;

/**
 * The base of table data: no parameters, nothing to release and nothing kept in XML unless a
 * subclass says otherwise.
 */
public abstract class AbstractTableData implements TableData {

	public boolean hasRow(int rowIndex) {
		return rowIndex >= 0 && rowIndex < getRowCount();
	}

	public Parameter[] getParameters() {
		return new Parameter[0];
	}

	public void release() throws Exception {
	}

	public void readXML(Element element) {
	}

	public void writeXML(PrintWriter writer) {
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
