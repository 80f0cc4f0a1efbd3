/*
 * Sorts cells by column and then by row; the only instance that can be reached is the shared
 * column-first one.
 */
package com.fr.report.core.util;

import java.io.Serializable;
import java.util.Comparator;

import com.fr.report.CellElement;

/**
 * Orders cells by place: column first (column, then row) or row first (row, then column).
 */
public class CellElementComparator implements Comparator, Serializable {
	private static final CellElementComparator COLUMN_FIRST = new CellElementComparator(true);

	private boolean columnFirst;

	private CellElementComparator(boolean columnFirst) {
		this.columnFirst = columnFirst;
	}

	public static Comparator getColumnFirstComparator() {
		return COLUMN_FIRST;
	}

	public int compare(Object o1, Object o2) {
		CellElement ce1 = (CellElement)o1;
		CellElement ce2 = (CellElement)o2;
		// For example, column 2 row 5 against column 2 row 1 gives first = 0, then 5 - 1 = 4, so
		// row 1 sorts first.
		int first = columnFirst ? ce1.getColumn() - ce2.getColumn() : ce1.getRow() - ce2.getRow();
		if(first != 0) {
			return first;
		}
		return columnFirst ? ce1.getRow() - ce2.getRow() : ce1.getColumn() - ce2.getColumn();
	}
}
