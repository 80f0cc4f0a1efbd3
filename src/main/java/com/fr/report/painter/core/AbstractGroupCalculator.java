package com.fr.report.painter.core;

import java.io.Serializable;

import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * Says which groups a row of a data column belongs to. By default a row belongs to the group of its
 * own value.
 */
public abstract class AbstractGroupCalculator implements Serializable, Cloneable {
	/**
	 * The group values of the row (one for each group it belongs to).
	 */
	public Object[] owner(TableData tableData, int rowIndex, int columnIndex, Calculator calculator) {
		return new Object[] {tableData.getValueAt(rowIndex, columnIndex)};
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
