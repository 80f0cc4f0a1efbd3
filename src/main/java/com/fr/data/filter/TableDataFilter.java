package com.fr.data.filter;

import com.fr.data.TableData;

/**
 * Makes the table data that a report uses out of the original one.
 */
public interface TableDataFilter {
	public TableData createTableData(TableData tableData);
}
