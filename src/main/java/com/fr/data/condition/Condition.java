package com.fr.data.condition;

import java.io.Serializable;

import com.fr.data.TableData;
import com.fr.report.script.Calculator;

/**
 * A test on one row of table data.
 */
public interface Condition extends Serializable {
	/**
	 * Whether the row passes. tableData (the row's source) and calculator may be null.
	 */
	public boolean eval(TableData tableData, Object[] rowValues, Calculator calculator);
}
