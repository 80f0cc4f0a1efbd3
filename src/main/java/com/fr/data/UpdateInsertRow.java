package com.fr.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a row to write back and the value of each. The key columns find the row to
 * update; a row they find nowhere, or a row without key columns, is inserted.
 */
public class UpdateInsertRow implements Serializable {
	private List columnNameList = new ArrayList();
	private List columnValueList = new ArrayList();
	private List keyList = new ArrayList();

	public void addColumnNameValue(String columnName, Object columnValue) {
		addColumnNameValue(columnName, columnValue, false);
	}

	public void addColumnNameValue(String columnName, Object columnValue, boolean key) {
		columnNameList.add(columnName);
		columnValueList.add(columnValue);
		keyList.add(Boolean.valueOf(key));
	}

	public boolean isKey(int index) {
		return ((Boolean) keyList.get(index)).booleanValue();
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
