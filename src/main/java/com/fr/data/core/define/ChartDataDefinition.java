/*
 * Names the table data a chart reads and the three of its columns that give the category, series
 * and value of each row. readXML sets the three names from attributes and reads the table data
 * only when a TableData child is present. writeXML prints just the names that are set, then the
 * table data if there is any.
 */
package com.fr.data.core.define;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * Where a chart takes its data: a table data and its columns of categories (the x axis), of series
 * (none for one series, named after the value column) and of values. XML:
 * &lt;ChartDataDefinition category=".." series=".." value=".."&gt; with &lt;TableData class=".."&gt;.
 */
public class ChartDataDefinition implements XMLable, java.io.Serializable {
	/**
	 * Without table data, or without category and value columns matching its names, a Chart draws
	 * no data.
	 */
	private TableData tableData = null;
	private String categoryColumnName = null;
	private String seriesColumnName = null;
	private String valueColumnName = null;

	public TableData getTableData() {
		return tableData;
	}

	public void setTableData(TableData tableData) {
		this.tableData = tableData;
	}

	public String getCategoryColumnName() {
		return categoryColumnName;
	}

	public void setCategoryColumnName(String categoryColumnName) {
		this.categoryColumnName = categoryColumnName;
	}

	public String getSeriesColumnName() {
		return seriesColumnName;
	}

	public void setSeriesColumnName(String seriesColumnName) {
		this.seriesColumnName = seriesColumnName;
	}

	public String getValueColumnName() {
		return valueColumnName;
	}

	public void setValueColumnName(String valueColumnName) {
		this.valueColumnName = valueColumnName;
	}

	public void readXML(Element element) {
		categoryColumnName = BaseUtils.getAttrValue(element, "category");
		seriesColumnName = BaseUtils.getAttrValue(element, "series");
		valueColumnName = BaseUtils.getAttrValue(element, "value");
		Element child = BaseUtils.getChildElement(element, "TableData");
		// Without a TableData child, the current table data is kept.
		if(child != null) {
			tableData = ReportXMLUtils.readTableData(child);
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<ChartDataDefinition");
		String[] names = {"category", "series", "value"};
		String[] values = {categoryColumnName, seriesColumnName, valueColumnName};
		for(int i = 0; i < names.length; i++) {
			// Category, series and value are written in that order, and unset names write nothing.
			if(values[i] != null) {
				writer.print(" " + names[i] + "=\"" + BaseXMLUtils.xmlAttrEncode(values[i]) + "\"");
			}
		}
		writer.print(">");
		if(tableData != null) {
			ReportXMLUtils.writeTableData(writer, null, tableData);
		}
		writer.print("</ChartDataDefinition>");
	}

	/**
	 * This is a shallow copy: the clone shares the table data with the original, and the names are
	 * immutable strings.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
