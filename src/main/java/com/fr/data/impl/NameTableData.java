package com.fr.data.impl;

import java.io.PrintWriter;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.AbstractTableData;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.report.parameter.Parameter;

/**
 * Stands for the DatasourceManager's table data of that name: on first use it takes a clone of
 * it and answers from the clone; an unknown name gives no columns and no rows.
 */
public class NameTableData extends AbstractTableData {
	private String name;
	private TableData tableData = null;
	private boolean resolved = false;

	public NameTableData() {
	}

	public NameTableData(String name) {
		this.name = name;
	}

	/**
	 * XML: &lt;NameTableData name=".."/&gt;.
	 */
	public void readXML(Element element) {
		name = BaseUtils.getAttrValue(element, "name");
	}

	public void writeXML(PrintWriter writer) {
		writer.print("<NameTableData name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\"/>");
	}

	public String getName() {
		return name;
	}

	private TableData getTableData() {
		if(!resolved) {
			resolved = true;
			try {
				tableData = DataUtils.getClonedTableData(FRContext.getFRContext().getDatasourceManager(), name);
			} catch(Exception e) {
				FRCoreContext.log(e);
			}
		}
		return tableData;
	}

	public int getColumnCount() {
		return getTableData() == null ? 0 : tableData.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return getTableData() == null ? null : tableData.getColumnName(columnIndex);
	}

	public boolean hasRow(int rowIndex) {
		return getTableData() != null && tableData.hasRow(rowIndex);
	}

	public int getRowCount() {
		return getTableData() == null ? 0 : tableData.getRowCount();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return getTableData() == null ? null : tableData.getValueAt(rowIndex, columnIndex);
	}

	public Parameter[] getParameters() {
		return getTableData() == null ? new Parameter[0] : tableData.getParameters();
	}

	public void release() throws Exception {
		if(tableData != null) {
			tableData.release();
		}
	}

	/**
	 * The clone takes its own clone of the named data.
	 */
	public Object clone() throws CloneNotSupportedException {
		NameTableData cloned = (NameTableData) super.clone();
		cloned.tableData = null;
		cloned.resolved = false;
		return cloned;
	}
}
