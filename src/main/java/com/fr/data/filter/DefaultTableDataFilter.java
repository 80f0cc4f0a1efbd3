/*
 * Builds a reshaped view of a table data in two wrapping steps: rows are first narrowed by the
 * condition through LiteConditionAlter, and that result is then cut to the chosen columns through
 * SelectedColumnAlter. Because the column step wraps the row step, the condition is applied to the
 * unselected data.
 */
package com.fr.data.filter;

import java.io.Serializable;

import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.data.core.define.SelectionColumn;
import com.fr.data.impl.alter.LiteConditionAlter;
import com.fr.data.impl.alter.SelectedColumnAlter;

/**
 * Keeps the rows that pass the condition, then shows only the selection columns; a null
 * condition or selection leaves that step out.
 */
public class DefaultTableDataFilter implements TableDataFilter, Serializable {
	private Condition condition;
	private SelectionColumn[] selectionColumnArray;

	public DefaultTableDataFilter(Condition condition, SelectionColumn[] selectionColumnArray) {
		this.condition = condition;
		this.selectionColumnArray = selectionColumnArray;
	}

	public SelectionColumn[] getSelectionColumnArray() {
		return selectionColumnArray;
	}

	public TableData createTableData(TableData tableData) {
		if(condition != null) {
			tableData = new LiteConditionAlter(tableData, condition);
		}
		if(selectionColumnArray != null) {
			// Indexes are copied in array order; for example, selections at indexes 3 and 0 give
			// {3, 0}.
			int[] columnIndexArray = new int[selectionColumnArray.length];
			for(int i = 0; i < columnIndexArray.length; i++) {
				columnIndexArray[i] = selectionColumnArray[i].getColumnIndex();
			}
			tableData = new SelectedColumnAlter(tableData, columnIndexArray);
		}
		return tableData;
	}
}
