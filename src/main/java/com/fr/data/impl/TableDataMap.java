package com.fr.data.impl;

import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLable;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;

/**
 * A dictionary read from the rows of a named table data: the key column's value maps to the
 * value column's value, in row order (a repeated key keeps its last value). The rows come from
 * the inner table data when one is set, otherwise from a clone of the named one.
 */
public class TableDataMap extends AbstractMap implements XMLable, java.io.Serializable {
	private String tableDataName;
	private int keyColumnIndex;
	private int valueColumnIndex;
	private TableData innerTableData = null;

	public TableDataMap() {
	}

	public TableDataMap(String tableDataName, int keyColumnIndex, int valueColumnIndex) {
		this.tableDataName = tableDataName;
		this.keyColumnIndex = keyColumnIndex;
		this.valueColumnIndex = valueColumnIndex;
	}

	public String getTableDataName() {
		return tableDataName;
	}

	public void setInnerTableData(TableData tableData) {
		this.innerTableData = tableData;
	}

	public Set entrySet() {
		Map map = new LinkedHashMap();
		TableData tableData = innerTableData;
		if(tableData == null) {
			try {
				tableData = DataUtils.getClonedTableData(FRContext.getFRContext().getDatasourceManager(), tableDataName);
			} catch(Exception e) {
				FRCoreContext.log(e);
			}
		}
		for(int row = 0; tableData != null && tableData.hasRow(row); row++) {
			map.put(tableData.getValueAt(row, keyColumnIndex), tableData.getValueAt(row, valueColumnIndex));
		}
		return map.entrySet();
	}

	public void readXML(Element element) {
		tableDataName = BaseUtils.getAttrValue(element, "tableData");
		keyColumnIndex = Integer.parseInt(BaseUtils.getAttrValue(element, "keyColumn"));
		valueColumnIndex = Integer.parseInt(BaseUtils.getAttrValue(element, "valueColumn"));
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<TableDataMap tableData=\"" + BaseXMLUtils.xmlAttrEncode(tableDataName)
				+ "\" keyColumn=\"" + keyColumnIndex + "\" valueColumn=\"" + valueColumnIndex + "\"/>");
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
