package com.fr.data;

import java.io.Serializable;

import com.fr.base.XMLable;
import com.fr.report.parameter.Parameter;

/**
 * Rows of values under named columns. Row and column indexes start at 0.
 */
public interface TableData extends XMLable, Serializable {
	public int getColumnCount();

	public String getColumnName(int columnIndex);

	/**
	 * Whether the row exists; lets a caller walk the rows without counting them first.
	 */
	public boolean hasRow(int rowIndex);

	public int getRowCount();

	public Object getValueAt(int rowIndex, int columnIndex);

	/**
	 * The parameters whose values the data depends on.
	 */
	public Parameter[] getParameters();

	/**
	 * Frees what the data holds (loaded rows); it is read again when next used.
	 */
	public void release() throws Exception;
}
