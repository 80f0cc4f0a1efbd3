package com.fr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a row to write back and the value of each.
 */
public class UpdateInsertRow implements Serializable {
	private List columnNameList = new ArrayList();
	private List columnValueList = new ArrayList();

	public void addColumnNameValue(String columnName, Object columnValue) {
		columnNameList.add(columnName);
		columnValueList.add(columnValue);
	}

	public int getColumnNameValueCount() {
		return columnNameList.size();
	}

	public String getColumnName(int index) {
		return (String) columnNameList.get(index);
	}

	/**
	 * A constant, or a Parameter whose value is taken when the row is written.
	 */
	public Object getColumnValue(int index) {
		return columnValueList.get(index);
	}
}
