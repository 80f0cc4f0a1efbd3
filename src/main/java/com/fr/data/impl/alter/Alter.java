package com.fr.data.impl.alter;

import com.fr.data.TableData;

/**
 * Table data that reshapes another table data (its rows, columns or order).
 */
public interface Alter extends TableData {
	public TableData getOriginalTableData();

	public void setBaseTableData(TableData tableData);
}
