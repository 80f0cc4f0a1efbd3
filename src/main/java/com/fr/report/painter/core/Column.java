package com.fr.report.painter.core;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.core.BaseXMLUtils;

/**
 * A column of a table data, by name, or by 0-based index when it has no name. Its XML is the
 * attributes columnName=".." or columnIndex=".." of the element of its owner.
 */
public class Column implements Serializable, Cloneable {
	private String columnName;
	private int columnIndex;

	public Column(String columnName) {
		this.columnName = columnName;
		this.columnIndex = -1;
	}

	public Column(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public String getColumnName() {
		return columnName;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	/**
	 * Writes the attributes of the column, each with a space before it; nothing for null.
	 */
	public static void writeXML(PrintWriter writer, Column column) {
		if(column == null) {
			return;
		}
		if(column.columnName != null) {
			writer.print(" columnName=\"" + BaseXMLUtils.xmlAttrEncode(column.columnName) + "\"");
		} else {
			writer.print(" columnIndex=\"" + column.columnIndex + "\"");
		}
	}

	/**
	 * The column of the element's attributes; null when it has none.
	 */
	public static Column readXML(Element element) {
		String tmpVal;
		if((tmpVal = BaseUtils.getAttrValue(element, "columnName")) != null) {
			return new Column(tmpVal);
		}
		if((tmpVal = BaseUtils.getAttrValue(element, "columnIndex")) != null) {
			return new Column(Integer.parseInt(tmpVal));
		}
		return null;
	}

	public boolean equals(Object obj) {
		return obj instanceof Column && columnIndex == ((Column)obj).columnIndex
			&& (columnName == null ? ((Column)obj).columnName == null : columnName.equals(((Column)obj).columnName));
	}

	public int hashCode() {
		return columnName == null ? columnIndex : columnName.hashCode();
	}

	public String toString() {
		return columnName != null ? columnName : "#" + columnIndex;
	}
}
